/*
 * Robolectric tests of ShareOnFacebookActivity using the Facebook SDK's Session API. Before each
 * test, captions are loaded, the location shadow is kept, and the SDK's active session and static
 * context are cleared. The Facebook domain is also set to an invalid one, so Graph requests fail
 * locally. Tests either leave no session, so posting or locating leads to the SDK LoginActivity,
 * or they open a session from a made-up token to reach the request paths, whose failures failed()
 * waits for. The location tests drive ShadowLocationManager to check the provider warning, waiting
 * for a fix, and handing off to PickPlaceActivity.
 */
package com.ralrinor.personallistening.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.LoginActivity;
import com.facebook.Session;
import com.facebook.Settings;
import com.facebook.model.GraphLocation;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphPlace;
import com.facebook.widget.PlacePickerFragment;
import com.ralrinor.personallistening.Hosted;
import com.ralrinor.personallistening.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

public class ShareOnFacebookTest extends Hosted {
	/**
	 * Shadow of the location service, used by the location tests to switch providers on and off
	 * and to set fixes.
	 */
	private ShadowLocationManager locations;

	@Before
	public void captionsAndFreshSdk() throws Exception {
		// Loads the caption table into app.caption, which supplies the screen texts and the
		// warning strings checked below.
		app.getLanguageCaption(app.getSharedPreferences("ListenWiFi", 0));
		locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		// Clearing the active session makes each test start logged out unless it opens a session
		// itself.
		Session.setActiveSession(null);
		// the SDK keeps the first Application it saw; each test here has a new one
		Field context = Session.class.getDeclaredField("staticContext");
		context.setAccessible(true);
		context.set(null, null);
		Settings.setFacebookDomain("invalid"); // Graph requests fail here without going out
	}

	@Test
	public void opensWithCaptionsAndPostHandsOffToTheSdkLogin() {
		ShareOnFacebookActivity share = open();
		assertEquals("Facebook", text(share, R.id.actionbar_title));
		assertEquals("Post", text(share, R.id.actionbar_post));
		assertEquals("Set location", text(share, R.id.location_view));
		assertEquals("Listening live with Personal Listening.", text(share, R.id.post_edit));

		((EditText) share.findViewById(R.id.post_edit)).setText("My words");
		share.findViewById(R.id.actionbar_post).performClick();
		// The latest dialog is the progress dialog shown while posting. It must close once the
		// login is backed out of.
		Dialog posting = ShadowDialog.getLatestDialog();
		assertTrue(posting.isShowing());
		// Pumping the main looper processes the SDK's start of its login activity.
		host.pump();
		assertTrue(host.top() instanceof LoginActivity);

		host.top().onBackPressed();
		host.pump();
		assertTrue(host.top() == share);
		assertFalse(posting.isShowing());
		assertEquals("My words", text(share, R.id.post_edit));
	}

	@Test
	public void failedRequestsEndInAMessageAndAGrantedPermissionPosts() throws Exception {
		// A session holding only public_profile makes Post go straight to requests instead of to
		// login.
		Session.openActiveSessionWithAccessToken(app, token("public_profile"), null);
		ShareOnFacebookActivity share = open();
		share.findViewById(R.id.actionbar_post).performClick(); // app info request fails
		// Passing null as the earlier dialog means any non-progress alert counts as the error.
		failed(null);

		share.share("logo"); // asks for publish_actions, which the user grants
		host.pump();
		assertTrue(host.top() instanceof LoginActivity);
		// finishAuthOrReauth is private. Calling it with a publish_actions token stands in for the
		// user granting the permission in LoginActivity, so the pending share continues and then
		// fails on the invalid domain.
		Method grant = Session.class.getDeclaredMethod("finishAuthOrReauth", AccessToken.class, Exception.class);
		grant.setAccessible(true);
		grant.invoke(Session.getActiveSession(), token("publish_actions"), null);
		// The returned dialog is passed to the next failed() call, so only a newer error satisfies
		// it.
		AlertDialog before = failed(ShadowAlertDialog.getLatestAlertDialog());

		share.share("logo"); // feed post fails
		failed(before);
		assertTrue(ShadowToast.getLatestToast() != null);
	}

	/** Waits for the error after the given one, with no progress dialog left up. */
	private AlertDialog failed(AlertDialog before) {
		// ProgressDialog extends AlertDialog, so it can be the latest alert while a request runs.
		// The wait therefore needs one that differs from before and is not a progress dialog, for
		// up to 15 seconds.
		assertTrue(host.until(15000, () -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Unable to share your content", String.valueOf(shadowOf(error).getMessage()));
		// Any progress dialog still showing would mean the failure path left its spinner up.
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d instanceof ProgressDialog && d.isShowing());
		return error;
	}

	/**
	 * The single permission chooses the path a share takes. publish_actions lets it post, while
	 * public_profile makes it ask for more.
	 */
	private static AccessToken token(String permission) {
		return AccessToken.createFromExistingAccessToken("token", null, null,
				AccessTokenSource.FACEBOOK_APPLICATION_WEB, Arrays.asList(permission));
	}

	@Test
	public void withACachedTokenTheLocationButtonPicksAPlaceAroundTheLastFix() {
		// With publish_actions already held and a GPS last fix, the location button opens the
		// place picker at once.
		Session.openActiveSessionWithAccessToken(app, token("publish_actions"), null);
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(47.5, -122.25));
		ShareOnFacebookActivity share = open();
		share.findViewById(R.id.set_location).performClick();
		host.pump();
		assertTrue(host.top() instanceof PickPlaceActivity);
		// The picker receives the last fix through the LOCATION_BUNDLE_KEY extra.
		Location asked = host.top().getIntent().getParcelableExtra(PlacePickerFragment.LOCATION_BUNDLE_KEY);
		assertEquals(47.5, asked.getLatitude(), 1e-9);
		assertEquals(-122.25, asked.getLongitude(), 1e-9);
		// The result of this wait is not asserted. It only gives the picker's request time to run.
		host.until(15000, () -> ShadowToast.getLatestToast() != null);

		GraphPlace place = GraphObject.Factory.create(GraphPlace.class);
		place.setId("77");
		place.setName("Concert Hall");
		GraphLocation where = GraphObject.Factory.create(GraphLocation.class);
		where.setLatitude(47.5);
		where.setLongitude(-122.25);
		place.setLocation(where);
		// Storing a place on the app and finishing the picker stands in for the user's choice. On
		// return, the share screen shows it as "- at" plus the place name.
		app.setSelectedPlace(place);
		host.top().finish();
		host.pump();
		assertTrue(host.top() == share);
		assertEquals("- at Concert Hall", text(share, R.id.location_view));
	}

	@Test
	public void locationButtonWarnsWithoutProvidersAndWaitsForAFix() {
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		ShareOnFacebookActivity share = open();
		share.findViewById(R.id.set_location).performClick();
		// With both providers off, the button shows the caption-based warning instead of opening
		// anything.
		ShadowAlertDialog warning = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(app.caption.get("XXGLOCATIONDISABLED").captionValue, String.valueOf(warning.getTitle()));
		assertEquals(app.caption.get("XXGLNEEDLOCATIONPLSTURNON").captionValue, String.valueOf(warning.getMessage()));

		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// An enabled network provider with no last fix leaves the share screen in place, waiting.
		locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
		share.findViewById(R.id.set_location).performClick();
		host.pump();
		assertTrue(host.top() == share);

		Location fresh = fix(1, 2);
		fresh.setProvider(LocationManager.NETWORK_PROVIDER);
		// Once a fix arrives through the simulated update, the next tap goes on to Facebook login,
		// since no session is open. Backing out then closes the login activity.
		locations.simulateLocation(fresh);
		host.pump();
		share.findViewById(R.id.set_location).performClick();
		host.pump();
		assertTrue(host.top() instanceof LoginActivity);
		host.top().onBackPressed();
		host.pump();
	}

	private ShareOnFacebookActivity open() {
		return (ShareOnFacebookActivity) host.start(new Intent(app, ShareOnFacebookActivity.class));
	}

	/**
	 * Every fix is tagged GPS at time 1000 unless the caller changes the provider, as the network
	 * case does.
	 */
	private static Location fix(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(1000);
		return l;
	}
}
