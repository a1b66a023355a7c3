/*
 * Runs the whole start-up path with content and venue servers running: the splash shows its
 * English caption, the app reaches the tab screen on server 1, the content update stores both
 * update times, and the venue server counts exactly one exit.
 */
package com.ralrinor.personallistening;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.ralrinor.personallistening.main.ContainFragmentTab;

import org.junit.Test;

import standin.VenueServer;

public class StartTest extends Hosted {

	@Test
	public void splashShowsCaptionsStartsTheUpdateThenFindsTheVenue() throws Exception {
		content();
		VenueServer venue = venue(176, "One", "Two");
		SplashActivity splash = (SplashActivity) host.launch();
		assertEquals("Searching for the Personal Listening service...", text(splash, R.id.tvSplash_icon));
		assertTrue(reach(ContainFragmentTab.class, 15000) != null);
		assertEquals(1, app.mWhichServer);
		SharedPreferences prefs = app.getSharedPreferences("ListenWiFi", 0);
		assertTrue(host.until(15000, () -> prefs.contains("langaugeTime") && prefs.contains("cmsTime")));
		assertTrue(host.until(15000, () -> venue.getExits() == 1));
	}
}
