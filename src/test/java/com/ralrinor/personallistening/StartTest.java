package com.ralrinor.personallistening;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralrinor.personallistening.main.ContainFragmentTab;

import org.junit.Test;

public class StartTest extends Hosted {

	@Test
	public void splashShowsCaptionsThenFindsTheVenue() throws Exception {
		venue(176, "One", "Two");
		SplashActivity splash = (SplashActivity) host.launch();
		assertEquals("Searching for the Personal Listening service...", text(splash, R.id.tvSplash_icon));
		ContainFragmentTab tabs = reach(ContainFragmentTab.class, 8000);
		assertTrue(tabs != null);
		assertEquals(1, app.mWhichServer);
	}
}
