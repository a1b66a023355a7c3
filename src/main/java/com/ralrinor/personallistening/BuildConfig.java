package com.ralrinor.personallistening;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
