package com.ralrinor.personallistening.listener;

public interface AsyncTaskCompleteListener {
	/**
	 * Called when a task has completed.
	 */
	void onTaskCompleted(String result, boolean iserror, int requestCode);
	void onError();
}
