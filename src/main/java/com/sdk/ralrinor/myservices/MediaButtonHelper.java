/*
 * Static wrappers over the deprecated AudioManager calls for media button routing. Each passes its
 * arguments on unchanged, so an unregister call should name the same receiver component as its
 * register call.
 */
package com.sdk.ralrinor.myservices;

import android.content.ComponentName;
import android.media.AudioManager;

/**
 * Routes the media buttons to a receiver component and releases them again.
 */
@SuppressWarnings("deprecation")
public class MediaButtonHelper {

    public static void registerMediaButtonEventReceiverCompat(AudioManager audioManager,
                                                              ComponentName receiver) {
        // The given component receives media button presses until it is unregistered.
        audioManager.registerMediaButtonEventReceiver(receiver);
    }

    public static void unregisterMediaButtonEventReceiverCompat(AudioManager audioManager,
                                                                ComponentName receiver) {
        audioManager.unregisterMediaButtonEventReceiver(receiver);
    }
}
