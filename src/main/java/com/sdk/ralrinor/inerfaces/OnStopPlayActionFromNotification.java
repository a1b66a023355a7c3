/*
 * Callback with a single method that receives one boolean status flag.
 */
package com.sdk.ralrinor.inerfaces;

public interface OnStopPlayActionFromNotification {
    void onStopPlay(boolean status);
}
