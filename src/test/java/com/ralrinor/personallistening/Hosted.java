/*
 * Base for app tests. Each test gets a new Host and the App instance. Servers started through
 * venue, pl or content are closed after the host, in the order they were started. reach and
 * tabScreen drive the app until a given screen is on top, and text reads a TextView's content by
 * id.
 */
package com.ralrinor.personallistening;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ralrinor.personallistening.fragmenttab.ChannelsFragment;
import com.ralrinor.personallistening.main.ContainFragmentTab;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.ContentServer;
import standin.Host;
import standin.FrameworkTabHost;
import standin.PlServer;
import standin.VenueServer;

/** Runs the app under Robolectric through the host stand-in, with stand-in servers on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { FrameworkTabHost.class, FrameworkTabHost.Spec.class })
public abstract class Hosted {
	protected Host host;
	protected App app;
	// Close actions for every server this test started; stopAll runs them after closing the host.
	private final List<AutoCloseable> servers = new ArrayList<>();

	@Before
	public void startHost() {
		host = new Host();
		app = App.getAppInstance();
	}

	@After
	public void stopAll() throws Exception {
		host.close();
		for (AutoCloseable server : servers)
			server.close();
	}

	protected VenueServer venue(int version, String... channels) throws Exception {
		VenueServer venue = new VenueServer("Test Venue", Arrays.asList(channels), version, 0, 42000, 42200);
		venue.start();
		servers.add(venue::close);
		return venue;
	}

	protected PlServer pl(String... channels) throws Exception {
		PlServer pl = new PlServer("Test PL", Arrays.asList(channels), 42100);
		pl.start();
		servers.add(pl::close);
		return pl;
	}

	protected ContentServer content() throws Exception {
		ContentServer content = new ContentServer(0);
		content.start();
		servers.add(content::close);
		// The port is read after start and set as the JVM's HTTP proxy, so the app's plain HTTP
		// requests reach this server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(content.getPort()));
		return content;
	}

	/** Launches the app against a two-channel venue, tips turned off, and waits for its channel list. */
	protected ContainFragmentTab tabScreen() throws Exception {
		// Two channels, matching the list size of 2 awaited below.
		venue(176, "A", "B");
		app.getSharedPreferences("ListenWiFi", 0).edit().putBoolean("isShowBluetoothMessage", true).commit();
		// Cleared so the wait below only passes for a fragment created by this launch, not one
		// left from an earlier test.
		ChannelsFragment.cInstance = null;
		ContainFragmentTab tabs = reach(ContainFragmentTab.class, 15000);
		assertTrue(host.until(15000, () -> ChannelsFragment.cInstance != null
				&& ChannelsFragment.cInstance.mListItems.size() == 2));
		return tabs;
	}

	/** Launches the app and waits until an activity of the given class is on top. */
	protected <T extends Activity> T reach(Class<T> type, long millis) {
		if (host.top() == null)
			host.launch();
		// The wait's result is ignored. On timeout the cast below throws if another activity is on
		// top, and returns null if none is.
		host.until(millis, () -> type.isInstance(host.top()));
		return type.cast(host.top());
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
