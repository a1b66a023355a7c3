/*
 * Callback that reports a channel's integer status together with its name and IP string.
 */
package com.sdk.ralrinor.inerfaces;

public interface OnChannelChange {
    void channelStatus(int status,String name,String ip);
}
