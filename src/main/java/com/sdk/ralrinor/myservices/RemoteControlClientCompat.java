/*
 * Wraps one platform RemoteControlClient built from a media-button PendingIntent and forwards
 * playback state, transport flags and metadata to it. The wrapped client is reachable only inside
 * this package, so RemoteControlHelper can register it with the AudioManager. Metadata changes go
 * through the inner editor: its put methods return the editor for chaining, and they take effect
 * together on apply.
 */
package com.sdk.ralrinor.myservices;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.media.RemoteControlClient;

/**
 * The lock-screen remote control client: playback state, transport keys and metadata.
 */
@SuppressWarnings("deprecation")
public class RemoteControlClientCompat {
    /**
     * Final, so each wrapper serves the same client for its whole life.
     */
    private final RemoteControlClient mActualRemoteControlClient;

    public RemoteControlClientCompat(PendingIntent pendingIntent) {
        mActualRemoteControlClient = new RemoteControlClient(pendingIntent);
    }

    public void setPlaybackState(int state) {
        mActualRemoteControlClient.setPlaybackState(state);
    }

    public void setTransportControlFlags(int transportControlFlags) {
        mActualRemoteControlClient.setTransportControlFlags(transportControlFlags);
    }

    /**
     * With startEmpty true, metadata set earlier is dropped; with false, the edit builds on it.
     * Each call wraps a new editor.
     */
    public MetadataEditorCompat editMetadata(boolean startEmpty) {
        return new MetadataEditorCompat(mActualRemoteControlClient.editMetadata(startEmpty));
    }

    /**
     * Package-private so that only helpers in this package handle the raw client.
     */
    RemoteControlClient getActualRemoteControlClientObject() {
        return mActualRemoteControlClient;
    }

    /** Chained metadata edits, applied together by apply(). */
    public class MetadataEditorCompat {
        private final RemoteControlClient.MetadataEditor mActualMetadataEditor;

        MetadataEditorCompat(RemoteControlClient.MetadataEditor actualMetadataEditor) {
            mActualMetadataEditor = actualMetadataEditor;
        }

        public MetadataEditorCompat putString(int key, String value) {
            mActualMetadataEditor.putString(key, value);
            return this;
        }

        public MetadataEditorCompat putLong(int key, long value) {
            mActualMetadataEditor.putLong(key, value);
            return this;
        }

        public MetadataEditorCompat putBitmap(int key, Bitmap bitmap) {
            mActualMetadataEditor.putBitmap(key, bitmap);
            return this;
        }

        /**
         * Values put before this call do not reach the client until it runs.
         */
        public void apply() {
            mActualMetadataEditor.apply();
        }
    }
}
