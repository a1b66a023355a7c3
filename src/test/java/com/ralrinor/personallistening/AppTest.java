/*
 * Checks App.getLanguageCaption against the ListenWiFi preferences. A known stored language id is
 * kept, and a missing or unknown one becomes the English id. The stored name, the help caption and
 * the CMS entry follow the resolved id, while the flag is expected to be the same us.jpg path
 * every time.
 */
package com.ralrinor.personallistening;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import org.junit.Test;

public class AppTest extends Hosted {
	private static final String ENGLISH = "574403c12bb3784068841815", SPANISH = "574404a22bb3784068841822";

	@Test
	public void languageCaptionFallsBackToEnglishForAnAbsentOrUnknownId() {
		SharedPreferences prefs = app.getSharedPreferences("ListenWiFi", 0);
		String[][] cases = { { SPANISH, SPANISH, "Español", "Ayuda" },
				{ "nope", ENGLISH, "English", "Help" }, { SPANISH, SPANISH, "Español", "Ayuda" }, { null, ENGLISH, "English", "Help" } };
		for (String[] c : cases) {
			// The preferences are cleared for each case. The Spanish case runs again after the
			// unknown id to show that a fallback leaves nothing behind.
			prefs.edit().clear().commit();
			if (c[0] != null)
				prefs.edit().putString("languageId", c[0]).putString("languageName", "stale").commit();
			app.getLanguageCaption(prefs);
			assertEquals(c[1], prefs.getString("languageId", ""));
			assertEquals(c[2], prefs.getString("languageName", ""));
			assertEquals("file:///android_asset/images/us.jpg", prefs.getString("languageFlag", ""));
			assertEquals(c[3], app.caption.get("XXGHELP").captionValue);
			assertEquals(c[1], app.cms.get("XXGHELP").LanguageId);
		}
	}
}
