/*
 * Gives server-1 tests shared steps: starting against a venue and waiting for the channel list,
 * closing the tips dialog, tapping channels, telling whether playback runs, and reading what was
 * heard. A listener that channels() registers copies audio written to any shadowed AudioTrack into
 * one buffer, and stopListening() removes it after each test. pitch() therefore depends on
 * channels() having run first.
 */
package com.ralrinor.personallistening.main;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralrinor.personallistening.Hosted;
import com.ralrinor.personallistening.R;
import com.ralrinor.personallistening.fragmenttab.ChannelsFragment;
import com.sdk.ralrinor.myservices.MyService;

import org.junit.After;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import standin.VenueServer;

/** Steps shared by the server-1 tests: channel list, player, audio heard by the host. */
public abstract class OnVenue extends Hosted {
	/**
	 * Set by channels(), and read by tests for login, exit and ping counts.
	 */
	protected VenueServer venue;
	/**
	 * Room for 48000 four-byte frames, one second at 48 kHz.
	 */
	private final ByteBuffer heard = ByteBuffer.allocate(48000 * 4).order(ByteOrder.nativeOrder());
	/**
	 * Runs on the thread writing audio while pitch() reads from the test thread, hence the lock.
	 * When a write would not fit, the buffer restarts from 0, so it holds recent audio.
	 */
	private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
		synchronized (heard) {
			if (heard.remaining() < data.length)
				heard.clear();
			heard.put(data);
		}
	};

	@After
	public void stopListening() {
		ShadowAudioTrack.removeAudioDataListener(listener);
		// Clears shadow AudioTrack state so the next test starts fresh.
		ShadowAudioTrack.resetTest();
	}

	/** Launches the app against a venue and waits for its channel list behind the tips dialog. */
	protected ContainFragmentTab channels(int version, String... names) throws Exception {
		ShadowAudioTrack.addAudioDataListener(listener);
		venue = venue(version, names);
		ContainFragmentTab tabs = reach(ContainFragmentTab.class, 15000);
		// The wait's result is not checked: on a timeout tabs is still returned, and the caller's
		// assertions decide.
		host.until(15000, () -> fragment(tabs).mListItems.size() == names.length);
		return tabs;
	}

	protected static ChannelsFragment fragment(ContainFragmentTab tabs) {
		// Tag 0 is the channels tab's fragment; SettingsTest finds the Settings fragment under tag
		// 1.
		return (ChannelsFragment) tabs.getSupportFragmentManager().findFragmentByTag("0");
	}

	protected static ListView list(ContainFragmentTab tabs) {
		return ((PullToRefreshListView) tabs.findViewById(R.id.lstChannel)).getRefreshableView();
	}

	protected void tips(int button) {
		Dialog tips = ShadowDialog.getLatestDialog();
		tips.findViewById(button).performClick();
		host.pump();
		// Whichever button is clicked, the dialog must close.
		assertFalse(tips.isShowing());
	}

	/** Taps the channel's row (the pull-to-refresh header is row 0). */
	protected void tapChannel(ContainFragmentTab tabs, int channel) {
		ListView list = list(tabs);
		int row = channel + 1;
		// ListView children are only the visible rows, so the child index is the row minus the
		// first visible position. For example, channel 1 is row 2, which is child 2 when nothing
		// has scrolled.
		list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, 0);
		host.pump();
	}

	protected PlayerActivity play(int channel) throws Exception {
		ContainFragmentTab tabs = host.find(ContainFragmentTab.class);
		tips(R.id.dialogButtonCancel);
		tapChannel(tabs, channel);
		// The result is not checked, so the cast below fails if the player did not come up.
		host.until(15000, () -> playing() && host.top() instanceof PlayerActivity);
		return (PlayerActivity) host.top();
	}

	protected void tap(int id) {
		host.top().findViewById(id).performClick();
		host.pump();
	}

	protected boolean playing() {
		return host.services.containsKey(MyService.class.getName());
	}

	/** The venue gets keep-alive pings from the channel being received. */
	protected boolean hears(int channel) {
		int before = venue.getPings(channel);
		// More than 30 new pings within 15 s count as hearing the channel.
		return host.until(15000, () -> venue.getPings(channel) > before + 30);
	}

	/** The pitch (Hz) of the last quarter second written to the host's AudioTrack. */
	protected int pitch() {
		synchronized (heard) {
			// Cleared so that only audio written after this call is measured.
			heard.clear();
		}
		host.until(15000, () -> {
			synchronized (heard) {
				// Waits for more than 96000 bytes, half a second of new audio.
				return heard.position() > 48000 * 2;
			}
		});
		synchronized (heard) {
			int crossings = 0;
			// Walks the last 12000 frames, a quarter second, comparing the first sample of each
			// frame with that of the next frame; stopping 4 bytes early keeps i + 4 inside the
			// data.
			for (int i = heard.position() - 12000 * 4; i < heard.position() - 4; i += 4)
				if ((heard.getShort(i) < 0) != (heard.getShort(i + 4) < 0))
					crossings++;
			// Each cycle has two sign changes, and a quarter second holds a quarter of the cycles
			// per second, so the frequency is crossings / 2 * 4 = crossings * 2. For example, 220
			// crossings give 440 Hz.
			return crossings * 2;
		}
	}

	protected static void offline(Context context) {
		// A null active network makes the app see no connection.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
	}

	/** The message of the dialog shown last, which is then dismissed. */
	protected String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no dialog is showing; dismissing the dialog means the next call only
		// sees one shown later.
		if (dialog == null || !dialog.isShowing())
			return null;
		dialog.dismiss();
		return String.valueOf(shadowOf(dialog).getMessage());
	}
}
