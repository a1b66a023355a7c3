/*
 * Launches the splash with no server running and waits up to 25 s for the try-again panel. It then
 * starts a two-channel PL server and taps try again. The test expects the search panel back, the
 * tab screen reached through server 2, and the splash finishing.
 */
package com.ralrinor.personallistening;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ralrinor.personallistening.main.ContainFragmentTab;

import org.junit.Test;

public class FallbackTest extends PlHosted {

	@Test
	public void withNeitherServerOffersTryAgainWhichFindsThePlServer() throws Exception {
		SplashActivity splash = (SplashActivity) host.launch();
		View searching = splash.findViewById(R.id.rlSplashMsg);
		View tryAgain = splash.findViewById(R.id.rlSplashTryAgaing);
		assertTrue(host.until(25000, () -> tryAgain.getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, searching.getVisibility());
		assertEquals(SplashActivity.class, host.top().getClass());

		// The server starts only here, so the first search cannot find it.
		pl("Alpha", "Beta");
		splash.findViewById(R.id.tvTryAgain).performClick();
		assertEquals(View.VISIBLE, searching.getVisibility());
		assertEquals(View.GONE, tryAgain.getVisibility());
		reach(ContainFragmentTab.class, 25000);
		assertEquals(2, app.mWhichServer);
		assertTrue(splash.isFinishing());
	}
}
