/*
 * Callback for clicks on group and child rows, each passing a screen name and an id.
 */
package com.ralrinor.personallistening.listener;

public interface OnMyGroupClickListener {
	public void onGroupClick(String screen, String id);
	public void onChildClick(String screen, String id);
}
