/*
 * Exercises the channel list loaded from a venue server. The tests cover the tips dialog,
 * pull-to-refresh logging in again, opening the player, the no-network message, and a refresh that
 * fails. pull drags the list down with raw touch events.
 */
package com.ralrinor.personallistening.fragmenttab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralrinor.personallistening.R;
import com.ralrinor.personallistening.main.ContainFragmentTab;
import com.ralrinor.personallistening.main.OnVenue;
import com.ralrinor.personallistening.main.PlayerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class ChannelsVenueTest extends OnVenue {

	@Test
	public void listsTheVenueChannelsRefreshesAndOpensThePlayer() throws Exception {
		ContainFragmentTab tabs = channels(176, "One", "Two");
		Dialog tips = ShadowDialog.getLatestDialog();
		assertEquals("Continue", text(tips.getWindow().getDecorView(), R.id.dialogButtonCancel));
		// The tips dialog's other button stores isShowBluetoothMessage, which is checked next.
		tips(R.id.dialogButtonAgain);
		assertTrue(tabs.getSharedPreferences("ListenWiFi", 0).contains("isShowBluetoothMessage"));
		assertEquals("Test Venue", text(tabs, R.id.venueName));
		// Child 2 is the second channel, because row 0 is the pull-to-refresh header.
		assertEquals("Two", text(list(tabs).getChildAt(2), R.id.tvChannelName));

		PullToRefreshListView ptr = (PullToRefreshListView) tabs.findViewById(R.id.lstChannel);
		pull(tabs);
		assertTrue(ptr.isRefreshing());
		assertTrue(host.until(15000, () -> !ptr.isRefreshing()));
		// The refresh logs in to the venue a second time, after the login at start-up.
		assertEquals(2, venue.getLogins());
		assertEquals(Arrays.asList("One", "Two"), fragment(tabs).mListItems);

		tapChannel(tabs, 1);
		assertTrue(host.until(15000, () -> host.top() instanceof PlayerActivity && playing()));
		assertEquals("Two", text(host.top(), R.id.tvChannelName));
	}

	@Test
	public void withoutNetworkTappingOrPullingShowsTheMessage() throws Exception {
		ContainFragmentTab tabs = channels(176, "One", "Two");
		tips(R.id.dialogButtonCancel);
		offline(tabs);
		tapChannel(tabs, 0);
		assertEquals("Please go to Settings and turn on Wi-Fi.", message());
		assertTrue(host.top() == tabs);
		pull(tabs);
		assertEquals("Please go to Settings and turn on Wi-Fi.", message());
		// Without a network the list ends empty and no login is made, so the count stays at the
		// single start-up login.
		assertEquals(0, fragment(tabs).mListItems.size());
		assertEquals(1, venue.getLogins());
	}

	@Test
	public void aFailedRefreshEndsTheSpinner() throws Exception {
		ContainFragmentTab tabs = channels(176, "One", "Two");
		tips(R.id.dialogButtonCancel);
		// With the venue closed the refresh fails, yet the spinner must still stop and the list
		// must end empty.
		venue.close();
		PullToRefreshListView ptr = (PullToRefreshListView) tabs.findViewById(R.id.lstChannel);
		pull(tabs);
		assertTrue(host.until(15000, () -> !ptr.isRefreshing()));
		assertEquals(0, fragment(tabs).mListItems.size());
	}

	/**
	 * Simulates a pull-down: a press at y 10, then 118 moves from y 30 to 1200 in 10 px steps,
	 * then a release at 1200. This is far enough for the list to report that it is refreshing.
	 */
	private void pull(ContainFragmentTab tabs) {
		View view = tabs.findViewById(R.id.lstChannel);
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		// Every event shares the down time t, and each event time grows with y, so the events form
		// one drag.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (int y = 30; y <= 1200; y += 10)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, x, 1200, 0));
		host.pump();
	}
}
