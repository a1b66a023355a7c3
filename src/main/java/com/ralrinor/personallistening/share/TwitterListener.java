package com.ralrinor.personallistening.share;

/**
 * Result of a tweet posted by TwitterHandler, delivered on the UI thread.
 */
public interface TwitterListener {

	void onTwittCompleted(boolean response);

}
