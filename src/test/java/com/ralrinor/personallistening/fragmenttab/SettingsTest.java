/*
 * Checks the settings pages, the contact mail, the buffer levels, and the device and build names.
 * page() goes back to the settings list, opens a link, and returns the HTML loaded into the shared
 * WebView. Given 0, it opens nothing and returns the last loaded URL instead, for pages shown from
 * asset files. It needs tabs to be set first.
 */
package com.ralrinor.personallistening.fragmenttab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.webkit.WebView;

import com.ralrinor.personallistening.BaseTabActivity;
import com.ralrinor.personallistening.Hosted;
import com.ralrinor.personallistening.R;
import com.ralrinor.personallistening.main.ContainFragmentTab;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

public class SettingsTest extends Hosted {
	/**
	 * Set by the first test before page() is used.
	 */
	private ContainFragmentTab tabs;

	private String page(int link) {
		if (link != 0) {
			// Each link is opened from the settings list, so the page open before it is left first
			// with back.
			BaseTabActivity.ivActionBtnBack.performClick();
			host.pump();
			tabs.findViewById(link).performClick();
		}
		host.pump();
		WebView web = (WebView) tabs.findViewById(R.id.webAbout);
		// Caption pages are loaded as data and asset pages by URL, so the matching shadow getter
		// is used.
		return link == 0 ? shadowOf(web).getLastLoadedUrl() : shadowOf(web).getLastLoadData().data;
	}

	@Test
	public void settingsPagesContactMailAndBufferLevels() throws Exception {
		tabs = tabScreen();
		SharedPreferences prefs = app.getSharedPreferences("ListenWiFi", 0);
		tabs.mTabHost.getTabWidget().getChildTabViewAt(1).performClick();
		host.pump();
		SettingsFragment settings = (SettingsFragment) tabs.getSupportFragmentManager().findFragmentByTag("1");

		assertTrue(page(R.id.tvhelp).startsWith("<h3>Help</h3>"));
		assertTrue(page(R.id.tvTerms).startsWith("<h3>Terms and Conditions</h3>"));
		assertTrue(page(R.id.tvPrivacy).startsWith("<h3>Privacy Policy</h3>"));
		String about = page(R.id.tvAbout);
		assertTrue(about, about.contains("<p>Version 1.0_LW</p>"));
		// The server number picks the asset: getAbout with 2 loads index_TL.html, and getFaq with
		// 1 loads FAQs.html.
		app.mWhichServer = 2;
		settings.getAbout();
		assertEquals("file:///android_asset/web/index_TL.html", page(0));
		app.mWhichServer = 1;
		settings.getFaq();
		assertEquals("file:///android_asset/web/FAQs.html", page(0));

		BaseTabActivity.ivActionBtnBack.performClick();
		host.pump();
		tabs.findViewById(R.id.tvContact).performClick();
		host.pump();
		Intent chooser = host.external.get(host.external.size() - 1);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("support@company.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Personal Listening support request", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		// The body must carry the device name and the app version, with no ## placeholder left in
		// it.
		assertTrue(body, body.contains("Phone model: " + SettingsFragment.getDeviceName()));
		assertTrue(body, body.contains("App version: 1.0"));
		assertFalse(body, body.contains("##"));

		settings.getBuffer();
		host.pump();
		// Opening the buffer settings with nothing stored gives 10.
		assertEquals(10, prefs.getInt("bufferValue", 0));
		// Each pair is a radio button and the bufferValue it stores: low 50, high 100, none 10.
		// High comes twice so the run ends on it.
		int[][] levels = { { R.id.radio_button_low, 50 }, { R.id.radio_button_high, 100 }, { R.id.radio_button_none, 10 },
				{ R.id.radio_button_high, 100 } };
		for (int[] level : levels) {
			tabs.findViewById(level[0]).performClick();
			assertEquals(level[1], prefs.getInt("bufferValue", 0));
		}
		// The last choice, high, is also stored by name under Delay, and reopening the buffer
		// settings restores both the value and the checked button.
		assertEquals("High", prefs.getString("Delay", ""));
		settings.getBuffer();
		host.pump();
		assertEquals(100, prefs.getInt("bufferValue", 0));
		assertTrue(((android.widget.RadioButton) tabs.findViewById(R.id.radio_button_high)).isChecked());
	}

	@Test
	public void deviceNameIsCapitalizedOnceAndBuildNameNamesTheSdk() {
		// Each case is a manufacturer, a model and the expected name. When the model starts with
		// the manufacturer, case-sensitively, only the model is used, with each word's first
		// letter upper-cased: 2nd becomes 2Nd, and the double space is kept. Otherwise only the
		// manufacturer's first letter is upper-cased and the model follows as given, so the third
		// case keeps its lower-case word. Empty input gives empty output.
		String[][] cases = { { "acme", "X1", "Acme X1" }, { "acme", "acme x1 pro", "Acme X1 Pro" },
				{ "ACME", "acme X1", "ACME acme X1" }, { "2nd gen", "2nd gen  z", "2Nd Gen  Z" }, { "", "", "" } };
		for (String[] c : cases) {
			ShadowBuild.setManufacturer(c[0]);
			ShadowBuild.setModel(c[1]);
			assertEquals(c[2], SettingsFragment.getDeviceName());
		}
		ShadowBuild.setVersionRelease("9.9");
		// The expected text fixes the format: lower-case android, the release set above, a code
		// name, then SDK- and the running level.
		assertEquals("android 9.9, VANILLA_ICE_CREAM, SDK-" + Build.VERSION.SDK_INT, new SettingsFragment().getBuildName().toString());
	}
}
