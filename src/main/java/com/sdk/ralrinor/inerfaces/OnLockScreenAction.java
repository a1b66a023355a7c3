/*
 * Callback that receives a key event; MusicIntentReceiver forwards media button and notification
 * actions through it.
 */
package com.sdk.ralrinor.inerfaces;

import android.view.KeyEvent;

public interface OnLockScreenAction {
    void onActionChange(KeyEvent keyEvent);
}
