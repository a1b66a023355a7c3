package com.ralrinor.personallistening.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.nativelib.NativeLib;
import com.ralrinor.personallistening.R;
import com.sdk.ralrinor.libListenWiFi;

import org.junit.Test;

import java.lang.reflect.Field;

import standin.VenueServer;

public class PlayerVenueTest extends OnVenue {

	@Test
	public void playsTheChosenChannelWithNotificationLogoAndControls() throws Exception {
		channels(176, "One", "Two", "Three");
		PlayerActivity player = play(0);
		assertTrue(hears(0));
		// A delta of 30 gives tolerance around the channel's tone frequency.
		assertEquals(VenueServer.frequency(0), pitch(), 30);
		assertEquals("One", text(player, R.id.tvChannelName));
		assertEquals("Test Venue", text(player, R.id.venueName));
		assertTrue(venue.getTcpLogos() > 0);
		assertEquals(0, venue.getHttpLogos());
		assertTrue(showsVenueLogo(player));
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(libListenWiFi.MUSIC_NOTI);
		// Applying the notification's RemoteViews into a FrameLayout lets its texts be read like
		// an ordinary view.
		View shown = n.contentView.apply(app, new FrameLayout(app));
		assertEquals("One", text(shown, R.id.tvSongName));
		assertEquals("Test Venue", text(shown, R.id.tvVenueName));

		tap(R.id.imgPlayStop);
		// Play and stop act asynchronously, so host.until polls for up to 10 seconds for the state
		// to change.
		assertTrue(host.until(10000, () -> !playing()));
		tap(R.id.imgPlayStop);
		assertTrue(host.until(10000, this::playing));
		assertTrue(hears(0));

		tap(R.id.imgNext);
		assertTrue(hears(1));
		assertEquals(VenueServer.frequency(1), pitch(), 30);
		assertEquals("Two", text(player, R.id.tvChannelName));

		tap(R.id.ivActionBack);
		// Right after back, the player is still on top. The channel tab screen appears only later,
		// which is why until waits for it.
		assertTrue(host.top() == player);
		assertTrue(host.until(10000, () -> host.top() instanceof ContainFragmentTab));
	}

	@Test
	public void olderVenueLogoComesByUrlAndNextPreviousWrapAround() throws Exception {
		channels(175, "One", "Two", "Three");
		PlayerActivity player = play(0);
		assertTrue(host.until(15000, () -> showsVenueLogo(player)));
		assertTrue(venue.getHttpLogos() > 0);
		assertEquals(0, venue.getTcpLogos());
		// Previous from channel 0 wraps to the last, index 2, and next from 2 wraps back to 0.
		tap(R.id.imgPrev);
		assertTrue(hears(2));
		assertEquals("Three", text(player, R.id.tvChannelName));
		tap(R.id.imgNext);
		assertTrue(hears(0));
		assertEquals("One", text(player, R.id.tvChannelName));

		// A 100 by 1000 bitmap must be fitted keeping its aspect, so width divided by height is
		// 100/1000 = 0.1, within 0.01.
		player.logoBitmap(Bitmap.createBitmap(100, 1000, Bitmap.Config.ARGB_8888));
		ViewGroup.LayoutParams fitted = player.imgLogo.getLayoutParams();
		assertEquals(0.1, (double) fitted.width / fitted.height, 0.01);
	}

	@Test
	public void tuningFieldsAreStoredAndTheServiceTakesTheQueue() throws Exception {
		channels(176, "One", "Two");
		PlayerActivity player = play(0);
		((EditText) player.findViewById(R.id.etQueue)).setText("7");
		((EditText) player.findViewById(R.id.etPayload)).setText("30");
		((EditText) player.findViewById(R.id.etFrequency)).setText("40");
		// Submit stores the three typed fields under the ListenWiFi preferences. bufferValue is
		// also checked as 10, though no field here sets it.
		tap(R.id.btnSubmit);
		SharedPreferences prefs = player.getSharedPreferences("ListenWiFi", 0);
		assertEquals(7, prefs.getInt("queue", 0));
		assertEquals(30, prefs.getInt("payload", 0));
		assertEquals(40, prefs.getInt("frequency", 0));
		assertEquals(10, prefs.getInt("bufferValue", 0));
		// Changing channel restarts playback. Then the private queueSize field of the NativeLib
		// singleton is read by reflection to see that the stored 7 was taken.
		tap(R.id.imgNext);
		assertTrue(hears(1));
		Field queue = NativeLib.class.getDeclaredField("queueSize");
		queue.setAccessible(true);
		assertEquals(7, queue.getInt(NativeLib.getInstance()));
	}

	@Test
	public void withoutNetworkTheControlsShowTheMessage() throws Exception {
		channels(176, "One", "Two");
		PlayerActivity player = play(0);
		// With the network off, taps on the player's controls give the Settings message, while
		// broadcasts give the shorter no-network message.
		offline(player);
		String settings = "Please go to Settings and turn on Wi-Fi.", none = "No network connection.";
		tap(R.id.imgNext);
		assertEquals(settings, message());
		tap(R.id.imgPrev);
		assertEquals(settings, message());
		broadcast("NEXT");
		assertEquals(none, message());
		// A PLAY broadcast while playing still stops playback offline and shows no message. The
		// next PLAY, which would start playback, shows the no-network message instead.
		broadcast("PLAY");
		assertTrue(host.until(10000, () -> !playing()));
		assertEquals(null, message());
		broadcast("PLAY");
		assertEquals(none, message());
		tap(R.id.imgPlayStop);
		assertEquals(settings, message());
		// Nothing plays and the channel name is still One, so the refused next and previous left
		// the selection unchanged.
		assertFalse(app.AppIsPlaying);
		assertFalse(playing());
		assertEquals("One", text(player, R.id.tvChannelName));
	}

	/**
	 * Only a bitmap drawable counts, and its pixel at (48,48) must equal the fixed colour the
	 * venue logo is expected to have.
	 */
	private static boolean showsVenueLogo(PlayerActivity player) {
		return player.imgLogo.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) player.imgLogo.getDrawable()).getBitmap().getPixel(48, 48) == Color.rgb(225, 106, 44);
	}

	/**
	 * Builds the action name from the suffix and runs the host for 300 ms, so receivers act before
	 * the caller checks message().
	 */
	private void broadcast(String action) {
		app.sendBroadcast(new Intent("com.ralrinor.personallistening.ACTION_" + action));
		host.run(300);
	}
}
