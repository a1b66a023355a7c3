/*
 * Drives the left menu of the player screen. A channel is tapped to open PlayerActivity, and then,
 * for each menu item in turn, a swipe opens the menu and the item is clicked. Each click brings
 * the tab screen back on top and selects Settings, or Channels for null entries; for page items it
 * also places the expected fragment in ContainFragment. The now-playing button then returns to the
 * player. The second test opens the menu with no stored flag and after the player has been
 * recreated.
 */
package com.ralrinor.personallistening.fragmentmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralrinor.personallistening.BaseTabActivity;
import com.ralrinor.personallistening.Hosted;
import com.ralrinor.personallistening.R;
import com.ralrinor.personallistening.fragment.AboutFragment;
import com.ralrinor.personallistening.fragment.HelpFragment;
import com.ralrinor.personallistening.fragment.LanguageFragment;
import com.ralrinor.personallistening.fragment.PrivacyFragment;
import com.ralrinor.personallistening.fragment.TermsOfUseFragment;
import com.ralrinor.personallistening.fragmenttab.SettingsHomeFragment;
import com.ralrinor.personallistening.main.ContainFragmentTab;
import com.ralrinor.personallistening.main.PlayerActivity;
import com.sdk.ralrinor.myservices.MyService;

import org.junit.Test;

import standin.Host;

public class MenuLeftTest extends Hosted {
	// A page opens only when the settings tab is not already current, so Channels comes between.
	private static final Object[][] ITEMS = { { R.id.tvHelp, HelpFragment.class }, { R.id.tvChannel, null },
			{ R.id.tvTermsCondition, TermsOfUseFragment.class }, { R.id.tvChannel, null },
			{ R.id.tvPrivacy, PrivacyFragment.class }, { R.id.tvChannel, null }, { R.id.tvAbout, AboutFragment.class },
			{ R.id.tvChannel, null }, { R.id.tvLanguageName, LanguageFragment.class }, { R.id.tvChannel, null },
			{ R.id.tvSettings, SettingsHomeFragment.class }, { R.id.tvContactus, SettingsHomeFragment.class } };

	@Test
	public void swipeOpensTheMenuWhoseItemsOpenTheirTabAndPage() throws Exception {
		ContainFragmentTab tabs = tabScreen();
		ListView channels = ((PullToRefreshListView) tabs.findViewById(R.id.lstChannel)).getRefreshableView();
		host.run(200);
		// Row 1 is the first channel, since the pull-to-refresh header is row 0.
		channels.performItemClick(channels.getChildAt(1), 1, 0);
		// Playback counts as started once the service is running; the player is then expected on
		// top.
		assertTrue(host.until(15000, () -> host.services.containsKey(MyService.class.getName())));
		PlayerActivity player = (PlayerActivity) host.top();

		for (Object[] item : ITEMS) {
			String name = player.getResources().getResourceEntryName((Integer) item[0]);
			// The menu must be closed again before each item, so each round also checks that the
			// previous click closed it.
			assertFalse(name, player.findViewById(R.id.tvChannel).isShown());
			Host.swipe(player.getWindow().getDecorView());
			assertTrue(name, player.findViewById(R.id.tvChannel).isShown());
			player.findViewById((Integer) item[0]).performClick();
			host.pump();
			assertSame(name, tabs, host.top());
			// Channel entries select tab 0, and every other entry selects the Settings tab, 1.
			assertEquals(name, item[1] == null ? 0 : 1, tabs.mTabHost.getCurrentTab());
			// Settings and Contact us both expect SettingsHomeFragment.
			if (item[1] != null)
				assertSame(name, item[1], tabs.getSupportFragmentManager().findFragmentById(R.id.ContainFragment).getClass());
			// The now-playing button is a static view of BaseTabActivity and leads back to the
			// player.
			BaseTabActivity.tvActionNowPlaying.performClick();
			host.pump();
			assertSame(name, player, host.top());
		}
		// Contact us, the last item, also sends a chooser intent out of the app, and the most
		// recent external intent is the one checked.
		Intent chooser = host.external.get(host.external.size() - 1);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
	}

	@Test
	public void theMenuOpensWithoutAStoredFlagAndAfterThePlayerIsRecreated() throws Exception {
		ContainFragmentTab tabs = tabScreen();
		// Removing the stored flag checks that the menu still builds without one.
		tabs.getSharedPreferences("ListenWiFi", 0).edit().remove("languageFlag").commit();
		ListView channels = ((PullToRefreshListView) tabs.findViewById(R.id.lstChannel)).getRefreshableView();
		host.run(200);
		channels.performItemClick(channels.getChildAt(1), 1, 0);
		assertTrue(host.until(15000, () -> host.top() instanceof PlayerActivity));
		// Recreating the player checks that the new instance can still open the menu with a swipe.
		host.top().recreate();
		host.pump();
		PlayerActivity player = (PlayerActivity) host.top();
		Host.swipe(player.getWindow().getDecorView());
		assertTrue(player.findViewById(R.id.tvChannel).isShown());
	}
}
