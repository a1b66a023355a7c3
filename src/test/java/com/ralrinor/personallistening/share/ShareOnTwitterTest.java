package com.ralrinor.personallistening.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.ralrinor.personallistening.Hosted;
import com.ralrinor.personallistening.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.Map;

import standin.TwitterServer;

public class ShareOnTwitterTest extends Hosted {
	/**
	 * The suffix that follows the typed text in each posted status, as the status assertion shows.
	 */
	private static final String LINK = "\nhttp://link.example/share";
	private TwitterServer server;

	@Before
	public void twitter() throws Exception {
		// Port 0 lets the system pick a free port; getPort then gives the real port used for the
		// properties.
		server = new TwitterServer(0);
		server.start();
		System.getProperties().putAll(TwitterServer.properties(server.getPort()));
		// Clearing the twitter preferences removes stored tokens, so each test starts logged out
		// unless it writes them.
		app.getSharedPreferences("twitter", 0).edit().clear().commit();
		app.getLanguageCaption(app.getSharedPreferences("ListenWiFi", 0));
	}

	@After
	public void stopTwitter() {
		server.close();
		// properties(0) is used only for its key set, so the same keys are removed whatever port
		// the server had.
		System.getProperties().keySet().removeAll(TwitterServer.properties(0).keySet());
	}

	@Test
	public void postsWithLocationAfterTheLoginScreenAndCloses() throws Exception {
		ShareOnTwitterActivity share = open();
		assertEquals("Listening live with Personal Listening.", text(share, R.id.post_edit));
		locate(fix(LocationManager.GPS_PROVIDER, 47.5, -122.25, 1000, 10), null);
		share.findViewById(R.id.set_location).performClick();
		// The location view shows the chosen fix as latitude and longitude separated by a comma.
		assertEquals("47.5,-122.25", text(share, R.id.location_view));
		post(share, "Hello venue");

		assertTrue(host.top() instanceof TwitterLoginActivity);
		WebView web = host.top().findViewById(R.id.twitter_webview);
		ShadowWebView shadowWeb = shadowOf(web);
		// Fetching the authorize URL directly, with no proxy and no redirect following, lets the
		// test read the Location header, which is the callback the web view would load.
		HttpURLConnection authorize = (HttpURLConnection) new URL(shadowWeb.getLastLoadedUrl()).openConnection(Proxy.NO_PROXY);
		authorize.setInstanceFollowRedirects(false);
		String callback = authorize.getHeaderField("Location");
		assertTrue(callback.contains("oauth_verifier="));
		// Handing the callback to the WebViewClient stands in for the web view's navigation. It
		// must return true, taking over that load so the login can complete.
		assertTrue(shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, callback));

		assertTrue(host.until(15000, () -> host.find(ShareOnTwitterActivity.class) == null));
		assertEquals("Your tweet posted successfully!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.statuses().size());
		Map<String, String> status = server.statuses().get(0);
		assertEquals("Hello venue" + LINK, status.get("status"));
		assertEquals(47.5, Double.parseDouble(status.get("lat")), 1e-9);
		assertEquals(-122.25, Double.parseDouble(status.get("long")), 1e-9);
	}

	@Test
	public void leavingTheLoginScreenKeepsTheTypedPostAndLocation() throws Exception {
		ShareOnTwitterActivity share = open();
		locate(fix(LocationManager.GPS_PROVIDER, 47.5, -122.25, 1000, 10), null);
		share.findViewById(R.id.set_location).performClick();
		post(share, "Hello venue");
		// Backing out of login returns to the same share screen with the typed post and the
		// location kept.
		host.top().onBackPressed();
		host.pump();
		assertTrue(host.top() == share);
		assertEquals("Hello venue", text(share, R.id.post_edit));
		assertEquals("47.5,-122.25", text(share, R.id.location_view));
	}

	@Test
	public void refusesEmptyPostsAndRepeatedPostsKeepingTheScreen() throws Exception {
		// Stored tokens skip the login screen, so the post goes directly to the server.
		app.getSharedPreferences("twitter", 0).edit().putString("access_token", "4242-acc").putString("access_token_secret", "s").commit();
		ShareOnTwitterActivity share = open();
		EditText field = share.findViewById(R.id.post_edit);
		// Whitespace-only text counts as empty: an error is set on the field and the screen stays.
		post(share, "   ");
		assertEquals("Empty post cannot update", String.valueOf(field.getError()));
		assertTrue(host.top() == share);

		post(share, "Once");
		assertTrue(host.until(15000, () -> host.find(ShareOnTwitterActivity.class) == null));
		assertEquals(1, server.statuses().size());
		// No location was set, so the status carries no lat field.
		assertNull(server.statuses().get(0).get("lat"));

		share = open();
		// The same text a second time is not stored. The app shows the duplicate toast and keeps
		// the screen, and the count stays at 1.
		post(share, "Once");
		assertTrue(host.until(15000, () -> "Tweet failed, may be duplicate tweet!".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(host.top() == share);
		assertEquals(1, server.statuses().size());
	}

	@Test
	public void locationNeedsAProviderAndPrefersTheNewerFix() throws Exception {
		ShareOnTwitterActivity share = open();
		ShadowLocationManager locations = locate(null, null);
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		share.findViewById(R.id.set_location).performClick();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(app.caption.get("XXGLOCATIONDISABLED").captionValue, String.valueOf(dialog.getTitle()));
		assertEquals(app.caption.get("XXGLNEEDLOCATIONPLSTURNON").captionValue, String.valueOf(dialog.getMessage()));

		// Tracing the rows: a GPS fix at time 100 against network at 200 chooses network; 300
		// against 200 chooses GPS; equal times of 200 choose GPS; an older GPS fix with accuracy
		// 10 against 20 still chooses GPS; and no GPS fix chooses network.
		Object[][] cases = { // gps, network, chosen
				{ fix(LocationManager.GPS_PROVIDER, 1, 1, 100, 50), fix(LocationManager.NETWORK_PROVIDER, 2, 2, 200, 20), "2.0,2.0" },
				{ fix(LocationManager.GPS_PROVIDER, 1, 1, 300, 50), fix(LocationManager.NETWORK_PROVIDER, 2, 2, 200, 20), "1.0,1.0" },
				{ fix(LocationManager.GPS_PROVIDER, 1, 1, 200, 50), fix(LocationManager.NETWORK_PROVIDER, 2, 2, 200, 20), "1.0,1.0" },
				{ fix(LocationManager.GPS_PROVIDER, 1, 1, 100, 10), fix(LocationManager.NETWORK_PROVIDER, 2, 2, 200, 20), "1.0,1.0" },
				{ null, fix(LocationManager.NETWORK_PROVIDER, 2, 2, 200, 20), "2.0,2.0" } };
		// Each case re-enables both providers and replaces both last fixes before tapping, so no
		// case depends on the previous one.
		for (Object[] c : cases) {
			locate((Location) c[0], (Location) c[1]);
			share.findViewById(R.id.set_location).performClick();
			assertEquals(c[2], text(share, R.id.location_view));
		}
	}

	private ShareOnTwitterActivity open() {
		return (ShareOnTwitterActivity) host.start(new Intent(app, ShareOnTwitterActivity.class));
	}

	private void post(ShareOnTwitterActivity share, String text) {
		((EditText) share.findViewById(R.id.post_edit)).setText(text);
		share.findViewById(R.id.actionbar_post).performClick();
		host.pump();
	}

	/**
	 * Builds a fix carrying the time and accuracy that the location choice compares.
	 */
	private static Location fix(String provider, double lat, double lon, long time, float accuracy) {
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(time);
		l.setAccuracy(accuracy);
		return l;
	}

	/**
	 * Enables both providers and sets their last fixes, where null means none. The shadow is
	 * returned so a test can switch providers off afterwards.
	 */
	private ShadowLocationManager locate(Location gps, Location network) {
		ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
		locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, network);
		return locations;
	}
}
