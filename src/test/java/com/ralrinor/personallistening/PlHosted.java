/*
 * Base for tests against the PL server. plChannels brings up the tab screen on server 2 directly,
 * and the helpers read, tap or pull its channel rows or wait for the server to receive a message.
 * The library opened by plChannels is closed after each test. JUnit runs this subclass @After
 * before Hosted's, so the close happens before the host and the servers shut down.
 */
package com.ralrinor.personallistening;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralrinor.personallistening.fragmenttab.ChannelsFragment;
import com.ralrinor.personallistening.main.ContainFragmentTab;
import com.sdk.ralrinor.libListenWiFi;

import org.junit.After;

import java.util.ArrayList;
import java.util.List;

import standin.PlServer;

/** Server 2 (the PL server through LibWadc): the splash's found path without its 5 s venue search. */
public abstract class PlHosted extends Hosted {

	@After
	public void closeLibrary() {
		if (App.mLibWadc != null)
			App.mLibWadc.ccnetClose();
	}

	/** What the splash leaves when LibWadc finds the PL server: the tab screen listing its channels. */
	protected ChannelsFragment plChannels(int count) {
		// Captions are loaded before the library is created and started.
		app.getLanguageCaption(app.getSharedPreferences("ListenWiFi", Context.MODE_PRIVATE));
		// Built only for the side effects of its constructor; the reference is not kept.
		new libListenWiFi(app);
		app.initLibrary();
		// Waits for the library to report the server before the screen opens.
		assertTrue(host.until(15000, App.mLibWadc::foundServer));
		// Set directly to choose server 2 before the tab screen starts.
		app.mWhichServer = 2;
		ContainFragmentTab tabs = (ContainFragmentTab) host.start(new Intent(app, ContainFragmentTab.class));
		// The fragment tagged "0" is the channels tab.
		ChannelsFragment channels = (ChannelsFragment) tabs.getSupportFragmentManager().findFragmentByTag("0");
		// Only rows on screen are counted, so count must fit in the visible list.
		assertTrue(host.until(10000, () -> rows(channels).size() == count));
		return channels;
	}

	protected static List<String> rows(ChannelsFragment channels) {
		List<String> names = new ArrayList<>();
		ListView list = list(channels);
		// Reads only attached child views, so rows scrolled out of view are missing; a child
		// without a channel name view is skipped.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.tvChannelName);
			if (name != null)
				names.add(name.getText().toString());
		}
		return names;
	}

	protected void tap(ChannelsFragment channels, String name) {
		ListView list = list(channels);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView text = (TextView) row.findViewById(R.id.tvChannelName);
			if (text != null && name.equals(text.getText().toString())) {
				// The position comes from the list because a child index and an adapter position
				// differ when the list has headers.
				int position = list.getPositionForView(row);
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
				host.pump();
				return;
			}
		}
		// Reached only when no row on screen has that name.
		fail("no row " + name);
	}

	/** Pulls the channel list down past its header and lets go, as a finger would. */
	protected void pull(ChannelsFragment channels) {
		View view = channels.getView().findViewById(R.id.lstChannel);
		long t = SystemClock.uptimeMillis();
		// The touch goes down at y 10, moves in 20 px steps to 800 and lifts there, with event
		// times up to 900 ms after the down.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 30; y <= 800; y += 20)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 50, 800, 0));
		host.pump();
	}

	/** Does the action and waits until the PL server's newest message is the expected one. */
	protected void expect(PlServer server, String message, Runnable action) {
		// Counted before the action, so only messages sent after it can end the wait.
		int before = server.received().size();
		action.run();
		// Waits for a new message that also matches. On timeout, the assertion below shows the
		// last message received.
		host.until(10000, () -> server.received().size() > before && message.equals(last(server)));
		assertEquals(message, last(server));
	}

	private static String last(PlServer server) {
		List<String> received = server.received();
		// null when the server has received nothing.
		return received.isEmpty() ? null : received.get(received.size() - 1);
	}

	private static ListView list(ChannelsFragment channels) {
		// lstChannel is the pull-to-refresh wrapper; the inner ListView holds the rows.
		return ((PullToRefreshListView) channels.getView().findViewById(R.id.lstChannel)).getRefreshableView();
	}
}
