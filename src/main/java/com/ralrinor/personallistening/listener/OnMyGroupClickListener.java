package com.ralrinor.personallistening.listener;

public interface OnMyGroupClickListener {
	public void onGroupClick(String screen, String id);
	public void onChildClik(String screen, String id);
}
