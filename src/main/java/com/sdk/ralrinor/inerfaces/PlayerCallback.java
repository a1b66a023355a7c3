/*
 * Callback set for a PCM player: start and stop, the created AudioTrack, buffer fill and capacity
 * in milliseconds, thrown exceptions, and key/value metadata strings.
 */
package com.sdk.ralrinor.inerfaces;

import android.media.AudioTrack;

public interface PlayerCallback {
    void playerStarted();
    void playerStopped(int perf);
    void playerAudioTrackCreated(AudioTrack at);
    void playerPCMFeedBuffer(boolean isPlaying, int bufSizeMs, int bufCapcityMs);
    void playerException(Throwable t);
    void playerMetadata(String key, String value);
}
