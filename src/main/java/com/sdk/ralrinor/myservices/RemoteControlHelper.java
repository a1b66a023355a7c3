/*
 * Registers and unregisters a RemoteControlClientCompat with an AudioManager by passing on its
 * wrapped platform client. This works from within the package because the accessor is
 * package-private. Unregister the same wrapper that was registered.
 */
package com.sdk.ralrinor.myservices;

import android.media.AudioManager;

/**
 * Registers the remote control client with the AudioManager and removes it again.
 */
@SuppressWarnings("deprecation")
public class RemoteControlHelper {

    public static void registerRemoteControlClient(AudioManager audioManager,
                                                   RemoteControlClientCompat remoteControlClient) {
        audioManager.registerRemoteControlClient(
                remoteControlClient.getActualRemoteControlClientObject());
    }

    public static void unregisterRemoteControlClient(AudioManager audioManager,
                                                     RemoteControlClientCompat remoteControlClient) {
        audioManager.unregisterRemoteControlClient(
                remoteControlClient.getActualRemoteControlClientObject());
    }
}
