/*
 * Tests the channel list when it comes from LibWadc servers. Names are listed in server order, and
 * a pull-to-refresh searches again with a new LibWadc instance. A refresh while a channel plays
 * asks for the new index of the channel with the same name. A refresh with no server shows the
 * not-connected message and empties the list.
 */
package com.ralrinor.personallistening.fragmenttab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.eldavan.libwadc.LibWadc;
import com.ralrinor.personallistening.App;
import com.ralrinor.personallistening.PlHosted;
import com.ralrinor.personallistening.R;
import com.ralrinor.personallistening.main.ContainFragmentTab;
import com.ralrinor.personallistening.main.PlayerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import standin.PlServer;

public class ChannelsPlTest extends PlHosted {

	@Test
	public void listsLibWadcNamesAndPullToRefreshSearchesAgain() throws Exception {
		PlServer first = pl("Alpha", "Beta");
		ChannelsFragment channels = plChannels(2);
		assertEquals(Arrays.asList("Alpha", "Beta"), rows(channels));

		// The first server is closed and a new one starts with other names, which shows that the
		// refresh reads a new list rather than keeping the old one.
		first.close();
		pl("Gamma", "Beta", "Delta");
		LibWadc before = App.mLibWadc;
		pull(channels);
		assertTrue(host.until(15000, () -> rows(channels).size() == 3));
		assertEquals(Arrays.asList("Gamma", "Beta", "Delta"), rows(channels));
		assertNotSame(before, App.mLibWadc);
	}

	@Test
	public void refreshFollowsThePlayingChannelByNameAndReportsAMissingServer() throws Exception {
		PlServer first = pl("Alpha", "Beta");
		ChannelsFragment channels = plChannels(2);
		tap(channels, "Beta");
		PlayerActivity player = reach(PlayerActivity.class, 5000);
		// Tapping Beta, the second name, must make the server receive PLAY 1.
		expect(first, "PLAY 1", () -> {});
		player.findViewById(R.id.ivActionBack).performClick();
		assertTrue(host.until(5000, () -> host.top() instanceof ContainFragmentTab));

		first.close();
		PlServer second = pl("Beta", "Gamma");
		// Beta is now at index 0 on the new server, so the refresh must send PLAY 0, following the
		// playing channel by name.
		expect(second, "PLAY 0", () -> pull(channels));

		second.close();
		pull(channels);
		assertTrue(host.until(15000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The expected message is the caption text, so it follows the current language.
		assertEquals(app.caption.get("XXGCNOTCPLEASESELECTANOTHERWIFI").captionValue, shadowOf(dialog).getMessage().toString());
		assertTrue(host.until(5000, () -> rows(channels).isEmpty()));
	}
}
