package com.ralrinor.personallistening.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import com.ralrinor.personallistening.PlHosted;
import com.ralrinor.personallistening.R;
import com.ralrinor.personallistening.fragmenttab.ChannelsFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowTelephonyManager;

import standin.PlServer;

public class PlayerPlTest extends PlHosted {

	@Test
	public void playsTheTappedChannelOnThePlServerWithWrapAround() throws Exception {
		PlServer server = pl("Alpha", "Beta", "Gamma");
		tap(plChannels(3), "Gamma");
		PlayerActivity player = reach(PlayerActivity.class, 5000);
		assertEquals("Gamma", text(player, R.id.tvChannelName));
		// The no-op action only waits for the PLAY sent when the player opened; Gamma is the third
		// of three names, so its index is 2.
		expect(server, "PLAY 2", () -> {});

		expect(server, "STOP", player.imgPlayStop::performClick);
		// Next from the last channel wraps to the first, Alpha. It is not wrapped in expect
		// because playback was stopped just before.
		player.imgNext.performClick();
		assertEquals("Alpha", text(player, R.id.tvChannelName));
		expect(server, "PLAY 0", player.imgPlayStop::performClick);
		// Previous from index 0 wraps to index 2. While playing, the command goes out at once.
		expect(server, "PLAY 2", player.imgPrev::performClick);
		assertEquals("Gamma", text(player, R.id.tvChannelName));
		expect(server, "PLAY 1", player.imgPrev::performClick);
	}

	@Test
	public void focusLossAndCallsStopThePlServerUntilTheyEnd() throws Exception {
		PlServer server = pl("Alpha", "Beta");
		tap(plChannels(2), "Beta");
		PlayerActivity player = reach(PlayerActivity.class, 5000);
		expect(server, "PLAY 1", () -> {});

		// The last focus request holds the listener that the test calls directly, standing in for
		// another app taking focus and giving it back.
		ShadowAudioManager.AudioFocusRequest focus = shadowOf((AudioManager) player.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest();
		assertEquals(AudioManager.AUDIOFOCUS_GAIN, focus.durationHint);
		expect(server, "STOP", () -> focus.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS));
		expect(server, "PLAY 1", () -> focus.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN));

		TelephonyManager phone = (TelephonyManager) player.getSystemService(Context.TELEPHONY_SERVICE);
		expect(server, "STOP", () -> shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING));
		// Going offhook is set without expect. Returning to idle then resumes the same channel,
		// index 1.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		expect(server, "PLAY 1", () -> shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE));
	}

	@Test
	public void aPlayerOpenedTwiceStopsOnceForACallAndNotAtAllOnceItIsGone() throws Exception {
		PlServer server = pl("Alpha", "Beta");
		ChannelsFragment channels = plChannels(2);
		tap(channels, "Beta");
		PlayerActivity player = reach(PlayerActivity.class, 5000);
		expect(server, "PLAY 1", () -> {});
		// Backing out and tapping the same channel again must bring back the same PlayerActivity
		// instance, as the assertion below checks. host.run gives the back navigation time to
		// finish.
		player.findViewById(R.id.ivActionBack).performClick();
		host.run(1500);
		tap(channels, "Beta");
		assertTrue(host.top() == player);

		ShadowTelephonyManager phone = shadowOf((TelephonyManager) player.getSystemService(Context.TELEPHONY_SERVICE));
		// Counting received commands before and after the ring checks that one call yields exactly
		// one STOP, even though the player was opened twice.
		int before = server.received().size();
		expect(server, "STOP", () -> phone.setCallState(TelephonyManager.CALL_STATE_RINGING));
		host.run(500);
		assertEquals(before + 1, server.received().size());
		expect(server, "PLAY 1", () -> phone.setCallState(TelephonyManager.CALL_STATE_IDLE));

		// Finishing the player sends STOP. After that, a ring must add nothing to what the server
		// received.
		expect(server, "STOP", player::finish);
		before = server.received().size();
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
		host.run(500);
		assertEquals(before, server.received().size());
	}
}
