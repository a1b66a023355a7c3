/*
 * Walks through the language picker on the Settings tab. Tapping the language name shows a list of
 * 2 languages, with the check mark on the current one. Choosing Spanish stores its id, moves the
 * mark, and relabels both the picker title and the two tab titles.
 */
package com.ralrinor.personallistening.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralrinor.personallistening.Hosted;
import com.ralrinor.personallistening.R;
import com.ralrinor.personallistening.main.ContainFragmentTab;

import org.junit.Test;

public class LanguageFragmentTest extends Hosted {

	@Test
	public void settingsLanguageListMarksAndStoresTheChoiceAndRelabelsTabs() throws Exception {
		ContainFragmentTab tabs = tabScreen();
		tabs.mTabHost.getTabWidget().getChildTabViewAt(1).performClick();
		host.pump();
		assertEquals("English", text(tabs, R.id.tvLanguageName));
		tabs.findViewById(R.id.tvLanguageName).performClick();
		// Gives the list 200 ms to be filled before its rows are read.
		host.run(200);
		ListView list = (ListView) tabs.findViewById(R.id.lstLanguage);
		assertEquals("Select Language", text(tabs, R.id.tvSelectLanguage));
		assertEquals(2, list.getChildCount());
		// The flag image can arrive after the row itself, so the test waits for the drawable.
		assertTrue(host.until(5000, () -> ((ImageView) list.getChildAt(1).findViewById(R.id.imgFlag)).getDrawable() != null));
		assertEquals("Español", text(list.getChildAt(1), R.id.tvLanguageName));
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.imgRight).getVisibility());
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.imgRight).getVisibility());

		// Position 1 is the Spanish row, and its id is the one expected under languageId.
		list.performItemClick(list.getChildAt(1), 1, 0);
		host.run(200);
		assertEquals("574404a22bb3784068841822", tabs.getSharedPreferences("ListenWiFi", 0).getString("languageId", ""));
		assertEquals("Seleccionar idioma", text(tabs, R.id.tvSelectLanguage));
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.imgRight).getVisibility());
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.imgRight).getVisibility());
		String[] labels = { "Canales", "Ajustes" };
		for (int i = 0; i < 2; i++)
			assertEquals(labels[i], text(tabs.mTabHost.getTabWidget().getChildTabViewAt(i), R.id.tvTabTitle));
	}
}
