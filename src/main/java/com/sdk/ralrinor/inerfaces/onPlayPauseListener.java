/*
 * Callback that receives a string message; MyService's read loop sends it ACTION_CLOSE when the
 * native frame read returns -2.
 */
package com.sdk.ralrinor.inerfaces;

public interface onPlayPauseListener {
    public void onPlayPause(String msg);
}
