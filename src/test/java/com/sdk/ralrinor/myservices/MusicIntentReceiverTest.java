/*
 * Robolectric test that drives playback of three channels from the notification's expanded
 * controls and from media-button broadcasts to MusicIntentReceiver. After each step it checks the
 * channel heard, the channel name shown and the playing flag. The click and key helpers each let
 * the host run for 300 ms, so the work an event starts settles before the next assertion.
 */
package com.sdk.ralrinor.myservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ralrinor.personallistening.R;
import com.ralrinor.personallistening.main.OnVenue;
import com.ralrinor.personallistening.main.PlayerActivity;
import com.sdk.ralrinor.libListenWiFi;

import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;

public class MusicIntentReceiverTest extends OnVenue {

	@Test
	public void notificationAndMediaButtonsDriveThePlayer() throws Exception {
		channels(176, "One", "Two", "Three");
		PlayerActivity player = play(0);
		ShadowNotificationManager notifications =
				shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// The expanded RemoteViews are applied into a real view so that their buttons can be
		// clicked.
		View controls = notifications.getNotification(libListenWiFi.MUSIC_NOTI).bigContentView
				.apply(app, new FrameLayout(app));

		click(controls, R.id.imgNext);
		assertTrue(hears(1));
		assertEquals("Two", text(player, R.id.tvChannelName));
		click(controls, R.id.imgPrev);
		assertTrue(hears(0));
		click(controls, R.id.imgPlayStop);
		assertTrue(host.until(10000, () -> !playing()));
		assertEquals(false, app.AppIsPlaying);

		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertTrue(host.until(10000, this::playing));
		assertEquals(true, app.AppIsPlaying);
		// A key-up must be ignored, so the channel stays One.
		key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT);
		assertEquals("One", text(player, R.id.tvChannelName));
		// Previous from the first channel wraps to the last one, index 2.
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		assertTrue(hears(2));
		assertEquals("Three", text(player, R.id.tvChannelName));

		// Close must end the activities, playback and the notification together.
		click(controls, R.id.notiClose);
		assertTrue(host.until(10000, () -> host.top() == null && !playing()));
		assertNull(notifications.getNotification(libListenWiFi.MUSIC_NOTI));
	}

	private void click(View controls, int id) {
		controls.findViewById(id).performClick();
		host.run(300);
	}

	private void key(int action, int code) {
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
				.setComponent(new ComponentName(app, MusicIntentReceiver.class))
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code)));
		host.run(300);
	}
}
