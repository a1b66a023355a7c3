/*
 * Turns AudioManager focus changes into calls on a MusicFocusable: a gain resumes it, and every
 * loss says whether ducking is allowed.
 */
package com.sdk.ralrinor.myservices;

import android.content.Context;
import android.media.AudioManager;

/**
 * Passes audio focus gains and losses on to a MusicFocusable.
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    MusicFocusable mFocusable;

    public AudioFocusHelper(Context ctx, MusicFocusable focusable) {
        // The context is not stored; only the focusable is kept.
        mFocusable = focusable;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // With a null focusable, every focus change is ignored.
        if (mFocusable == null)
            return;
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                mFocusable.onGainedAudioFocus();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            // A transient loss is handled like a full loss, so the focusable is not told it may
            // duck.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                mFocusable.onLostAudioFocus(false);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                mFocusable.onLostAudioFocus(true);
                // Codes other than these four match no case and do nothing.
                break;
        }
    }
}
