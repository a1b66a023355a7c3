/*
 * Holds three fixed integer error codes, numbered 1001 to 1003, for callers to compare against.
 */
package com.sdk.ralrinor;

public class ErrorCode {
    public static final int NETWORK = 1001;
    public static final int SERVERNOTFOUND = 1002;
    public static final int SOCKETFAILED = 1003;
}
