/*
 * Checks the tab screen: two tabs with icons and caption-based labels, and the now-playing
 * animation running while its button is hidden. The back button shows only while a settings page
 * is open. After the stored language changes and a tab is selected, the labels switch to Spanish.
 */
package com.ralrinor.personallistening.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabWidget;

import com.ralrinor.personallistening.BaseTabActivity;
import com.ralrinor.personallistening.Hosted;
import com.ralrinor.personallistening.R;

import org.junit.Test;

public class ContainFragmentTabTest extends Hosted {

	private static String label(ContainFragmentTab tabs, int i) {
		return text(tabs.mTabHost.getTabWidget().getChildTabViewAt(i), R.id.tvTabTitle);
	}

	@Test
	public void tabsShowIconsCaptionLabelsAnimationAndBackButton() throws Exception {
		ContainFragmentTab tabs = tabScreen();
		SharedPreferences prefs = app.getSharedPreferences("ListenWiFi", 0);
		TabWidget widget = tabs.mTabHost.getTabWidget();
		assertEquals(2, widget.getTabCount());
		assertEquals("Channels", label(tabs, 0));
		assertEquals("Settings", label(tabs, 1));
		for (int i = 0; i < 2; i++)
			assertNotNull(((ImageView) widget.getChildTabViewAt(i).findViewById(R.id.imgTab)).getBackground());
		assertTrue(((AnimationDrawable) BaseTabActivity.tvActionNowPlaying.getBackground()).isRunning());
		// The animation is expected to run even though its button is hidden.
		assertEquals(View.GONE, BaseTabActivity.tvActionNowPlaying.getVisibility());

		widget.getChildTabViewAt(1).performClick();
		host.pump();
		ImageView back = BaseTabActivity.ivActionBtnBack;
		assertEquals(View.GONE, back.getVisibility());
		tabs.findViewById(R.id.tvhelp).performClick();
		host.pump();
		assertEquals("Help", text(tabs, R.id.tvHelp));
		assertEquals(View.VISIBLE, back.getVisibility());
		back.performClick();
		host.pump();
		assertEquals(View.GONE, back.getVisibility());
		// Back returns to the settings list, whose help link shows the same caption as the page
		// title.
		assertEquals("Help", text(tabs, R.id.tvhelp));

		prefs.edit().putString("languageId", "574404a22bb3784068841822").commit();
		// Captions are reloaded for the new id, and the labels are read only after a tab click.
		app.getLanguageCaption(prefs);
		widget.getChildTabViewAt(0).performClick();
		host.pump();
		assertEquals("Canales", label(tabs, 0));
		assertEquals("Ajustes", label(tabs, 1));
	}
}
