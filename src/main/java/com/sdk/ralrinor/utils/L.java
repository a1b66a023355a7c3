package com.sdk.ralrinor.utils;

import android.util.Log;

/**
 * Log shortcuts: the tag is the calling class and the message starts with the calling method,
 * so an empty message still marks where it was logged.
 */
public class L {

    public static void e(String msg) {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        Log.e(tag(caller), where(caller) + msg);
    }

    public static void v(String msg) {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        Log.v(tag(caller), where(caller) + msg);
    }

    private static String tag(StackTraceElement caller) {
        String name = caller.getClassName();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    private static String where(StackTraceElement caller) {
        return caller.getMethodName() + ":" + caller.getLineNumber() + " ";
    }
}
