/*
 * Checks that each update method of DatabaseHelper replaces its whole table rather than adding to
 * it. After each update only the rows just written are found, and an update with an empty list
 * leaves the table empty. The language, caption and CMS tables are each checked the same way.
 */
package com.ralrinor.personallistening.databases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralrinor.personallistening.Hosted;
import com.ralrinor.personallistening.model.CMS;
import com.ralrinor.personallistening.model.Caption;
import com.ralrinor.personallistening.model.Language;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class DatabaseHelperTest extends Hosted {

	@Test
	public void updatesReplaceWholeTables() {
		DatabaseHelper db = app.dbHelper;
		// The database starts with two languages.
		assertEquals(2, db.getLanguageList(new ArrayList<>()).size());
		Language fr = new Language();
		fr.languageId = "fr";
		fr.languageName = "Français";
		fr.flag = "/data/fr.jpg";
		db.updateLanguageTabel(Collections.singletonList(fr));
		// The list passed in is filled and returned as the same object. It already holds one
		// entry, so after the call it holds that entry plus the single stored language, 2 in all,
		// with French at index 1.
		ArrayList<Language> list = new ArrayList<>(Collections.singletonList(new Language()));
		assertEquals(list, db.getLanguageList(list));
		assertEquals(2, list.size());
		assertEquals("Français", list.get(1).languageName);
		assertEquals("/data/fr.jpg", db.getLanguageNameFlag("fr").flag);
		// After the replacement, an id other than fr gets null.
		assertNull(db.getLanguageNameFlag("574403c12bb3784068841815"));

		Caption c = new Caption();
		c.languageId = "fr";
		c.captionId = "XXGHELP";
		c.captionValue = "Aide";
		db.updateCaptionTabel(Collections.singletonList(c));
		// Captions are looked up per language id, and only fr has rows.
		assertTrue(db.getCaptionList(new HashMap<>(), "574403c12bb3784068841815").isEmpty());
		assertEquals("Aide", db.getCaptionList(new HashMap<>(), "fr").get("XXGHELP").captionValue);

		CMS page = new CMS();
		page.LanguageId = "fr";
		page.Pagekey = "XXGABOUT";
		page.PageName = "À propos";
		page.PageContents = "<p>##VERSION##</p>";
		page.PageSubject = "";
		db.updateCMSTabel(Collections.singletonList(page));
		HashMap<String, CMS> cms = db.getCMSList(new HashMap<>(), "fr");
		// CMS rows come back keyed by Pagekey, and PageContents is returned unchanged, placeholder
		// included.
		assertEquals(Collections.singleton("XXGABOUT"), cms.keySet());
		assertEquals("<p>##VERSION##</p>", cms.get("XXGABOUT").PageContents);

		// Empty lists clear all three tables.
		db.updateLanguageTabel(Collections.emptyList());
		db.updateCaptionTabel(Collections.emptyList());
		db.updateCMSTabel(Collections.emptyList());
		assertTrue(db.getLanguageList(new ArrayList<>()).isEmpty());
		assertTrue(db.getCaptionList(new HashMap<>(), "fr").isEmpty());
		assertTrue(db.getCMSList(new HashMap<>(), "fr").isEmpty());
	}
}
