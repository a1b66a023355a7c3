/*
 * Checks that ApplicationKillEvent.onTaskRemoved, called directly on the service instance the host
 * holds, stops playback, resets the app's playing fields and screen name, and removes the music
 * notification.
 */
package com.ralrinor.personallistening.servicess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ralrinor.personallistening.main.OnVenue;
import com.sdk.ralrinor.libListenWiFi;

import org.junit.Test;

public class ApplicationKillEventTest extends OnVenue {

	@Test
	public void removingTheTaskResetsPlaybackAndClosesTheLibrary() throws Exception {
		channels(176, "One", "Two");
		play(1);
		// The flag and screen are first set to values the reset must overwrite, so the assertions
		// below show that onTaskRemoved itself changed them.
		app.AppIsPlaying = false;
		app.screen = "About";
		host.services.get(ApplicationKillEvent.class.getName()).get().onTaskRemoved(new Intent());
		assertTrue(host.until(10000, () -> !playing()));
		assertTrue(app.AppIsPlaying);
		assertTrue(app.AppIsLoadFirstTime);
		assertEquals(-1, app.AppSelectedPlayingChannel);
		assertNull(app.AppSelectedPlayingPort);
		assertNull(app.AppSelectedChannelName);
		assertEquals("", app.screen);
		assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(libListenWiFi.MUSIC_NOTI));
	}
}
