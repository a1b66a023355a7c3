/*
 * Holds shared constants: numeric sizes and defaults, plus fixed action and key strings. The class
 * is abstract, so it is not instantiated directly, and its members are read statically.
 */
package com.sdk.ralrinor.utils;

public abstract class AppConstants {

    public static final int PL = 2;
    public static final int PLUTO = 1;
    /**
     * BUF_SIZE of 960 is 20 times FRAME, and FRAME of 48 equals RATE of 48000 divided by 1000.
     */
    public static final int BUF_SIZE = 960;
    public static final int RATE = 48000;
    public static final int BUFFER_TL = 8;
    public static final int FRAME = 48;
    /**
     * Unlike the other fields, CHANNEL is not final, so it is one shared static value that can be
     * reassigned at runtime. Final int constants are inlined into callers at compile time, but
     * this field is read each time it is used.
     */
    public static int CHANNEL = 2;

    public static final int DEFAULT_AD_DURATION = 5;
    public static final int DEFAULT_FREQUENCY = 10;
    public static final int DEFAULT_PAYLOAD = 32;
    public static final int DEFAULT_QUEUE_SIZE = 3200;
    public static final int DEFAULT_SIZE = 10;

    /**
     * The four action strings share one prefix and differ only in their last word.
     */
    public static final String ACTION_CLOSE = "com.ralrinor.personallistening.ACTION_CLOSE";
    public static final String ACTION_PLAY = "com.ralrinor.personallistening.ACTION_PLAY";
    public static final String ACTION_NEXT = "com.ralrinor.personallistening.ACTION_NEXT";
    public static final String ACTION_PREV = "com.ralrinor.personallistening.ACTION_PREV";
    public static final String BUFFERVALUE = "bufferValue";
    public static final String DELAY = "Delay";
    public static final String FREQUENCY = "frequency";
    public static final String LISTENWIFI = "ListenWiFi";
    public static final String PAYLOAD = "payload";
    public static final String QUEUE = "queue";
    public static final String VENUEIP = "venueIp";
    public static final String VENUEPORT = "venuePort";

} // CLASS END
