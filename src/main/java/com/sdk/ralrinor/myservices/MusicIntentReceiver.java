/*
 * Turns incoming broadcasts into KeyEvents passed to the libListenWiFi singleton through
 * OnLockScreenAction. A hardware media button intent passes on its own key event, but only on
 * key-down. The play, previous, next and close actions from AppConstants each get a synthesized
 * key-down event for play/pause, previous, next and stop. The audio-becoming-noisy broadcast is
 * matched but nothing is done with it.
 */
package com.sdk.ralrinor.myservices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.sdk.ralrinor.inerfaces.OnLockScreenAction;
import com.sdk.ralrinor.libListenWiFi;
import com.sdk.ralrinor.utils.AppConstants;
import com.sdk.ralrinor.utils.L;

/** Receives media button and notification control intents and forwards them
 * to the player as key events.
 */
public class MusicIntentReceiver extends BroadcastReceiver {
    /**
     * Reassigned from libListenWiFi.getInstance() on every dispatch, so no state is kept between
     * broadcasts.
     */
    OnLockScreenAction onChange;

    @Override
    public void onReceive(Context ctx, Intent intent) {
        L.v("OnReceive Event");
        // The intent must carry an action, because getAction() is dereferenced in each comparison;
        // these first two branches match exactly, while the AppConstants actions below ignore
        // case.
        if (intent.getAction().equals(
                android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {

        } else if (intent.getAction().equals(
                Intent.ACTION_MEDIA_BUTTON)) {
            // This branch expects extras holding EXTRA_KEY_EVENT; the event is cast straight to
            // KeyEvent.
            KeyEvent keyEvent = (KeyEvent) intent
                    .getExtras().get(Intent.EXTRA_KEY_EVENT);
            L.v("keyEvent.getKeyCode():::" + keyEvent.getKeyCode());
            // Only key-down is forwarded, so one press-and-release pair produces one action rather
            // than two.
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                L.v("keyEvent.getKeyCode():::" + keyEvent.getKeyCode());
                onChange = libListenWiFi.getInstance();
                onChange.onActionChange(keyEvent);
            }
        } else if (intent.getAction().equalsIgnoreCase(AppConstants.ACTION_PLAY)) {
            L.e(intent.getAction());
            onChange = libListenWiFi.getInstance();
            // A key-down event, matching the filter applied to real media button
            // events.
            KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
                    KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
            onChange.onActionChange(keyEvent);
        } else if (intent.getAction().equalsIgnoreCase(AppConstants.ACTION_PREV)) {
            L.e(intent.getAction());

            onChange = libListenWiFi.getInstance();
            KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
            onChange.onActionChange(keyEvent);
        } else if (intent.getAction().equalsIgnoreCase(AppConstants.ACTION_NEXT)) {
            L.e(intent.getAction());
            onChange = libListenWiFi.getInstance();
            KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT);
            onChange.onActionChange(keyEvent);
        } else if (intent.getAction().equalsIgnoreCase(AppConstants.ACTION_CLOSE)) {
            L.e(intent.getAction());
            onChange = libListenWiFi.getInstance();
            // Close is delivered as KEYCODE_MEDIA_STOP, so the listener handles it as a stop key.
            KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_STOP);
            onChange.onActionChange(keyEvent);
        }
    }
}
