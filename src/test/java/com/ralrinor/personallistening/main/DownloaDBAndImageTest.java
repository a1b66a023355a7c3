/*
 * Tests the content update run by DownloaDBAndImage. On start it replaces the language, caption
 * and CMS tables, stores the two update times, downloads each language's flag to the path stored
 * for it, and reloads the captions. update() starts one run directly and waits until captions are
 * loaded again, which lets the tests repeat runs. Flags are checked by file size against the
 * bundled us.jpg, so every served flag must be that image.
 */
package com.ralrinor.personallistening.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.ralrinor.personallistening.Hosted;
import com.ralrinor.personallistening.fragmenttab.ChannelsFragment;
import com.ralrinor.personallistening.model.Language;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import standin.ContentServer;

public class DownloaDBAndImageTest extends Hosted {
	/**
	 * TIME is the update time expected after a run, and FRENCH is the id of the language that the
	 * update adds as the third.
	 */
	private static final String TIME = "2016-07-01 12:00:00", FRENCH = "574405b32bb3784068841833";

	private List<Language> languages() {
		return app.dbHelper.getLanguageList(new ArrayList<>());
	}

	private void assertFlagsDownloaded() {
		// Every flag file must reach this size, and each wait allows for downloads that finish
		// after the captions.
		long size = new File("src/main/assets/images/us.jpg").length();
		for (Language language : languages())
			assertTrue(language.flag, host.until(10000, () -> new File(language.flag).length() == size));
	}

	@Test
	public void splashUpdateReplacesTablesStoresTimesDownloadsFlagsAndReloadsCaptions() throws Exception {
		content();
		venue(176, "A", "B");
		SharedPreferences prefs = app.getSharedPreferences("ListenWiFi", 0);
		// Cleared so that the wait below only passes on a fragment created by this launch.
		ChannelsFragment.cInstance = null;
		// Threads named pool- come from default executors, so counting them before launch lets the
		// end of the test check that the update's threads have finished.
		long pools = poolThreads();
		host.launch();
		assertTrue(host.until(15000, () -> prefs.contains("cmsTime")));
		assertEquals(TIME, prefs.getString("langaugeTime", ""));
		assertEquals(TIME, prefs.getString("cmsTime", ""));
		assertEquals("Search again", app.caption.get("XXLSFTRYAGAIN").captionValue);
		assertEquals(3, languages().size());
		assertEquals("Français", app.dbHelper.getLanguageNameFlag(FRENCH).languageName);
		assertEquals("Nous contacter", app.dbHelper.getCaptionList(new HashMap<>(), FRENCH).get("XXGCONTACTUS").captionValue);
		assertEquals(5, app.dbHelper.getCMSList(new HashMap<>(), FRENCH).size());
		assertFlagsDownloaded();
		assertTrue(host.until(15000, () -> ChannelsFragment.cInstance != null && ChannelsFragment.cInstance.mListItems.size() == 2));
		// Pool threads started by the run must end, bringing the count back to what it was before
		// launch.
		assertTrue(host.until(5000, () -> poolThreads() <= pools));
	}

	private static long poolThreads() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("pool-")).count();
	}

	private void update(SharedPreferences prefs) {
		Map<String, String> params = new HashMap<>();
		params.put("url", "http://app.example/API/App/GetLanguage");
		// lastLanguageUpdateTime is sent only when a time is stored; the last test shows that a
		// stored time brings no new rows.
		if (prefs.contains("langaugeTime"))
			params.put("lastLanguageUpdateTime", prefs.getString("langaugeTime", ""));
		// A fresh empty map lets the wait below tell when this run has loaded captions.
		app.caption = new HashMap<>();
		// Nothing is called on the object, so constructing it is what starts the run.
		new DownloaDBAndImage(app, params, 1, "POST");
		assertTrue(host.until(15000, () -> !app.caption.isEmpty()));
	}

	@Test
	public void aFlagWhoseDownloadFailedIsFetchedOnTheNextUpdate() throws Exception {
		byte[] flag = Files.readAllBytes(Paths.get("src/main/assets/images/us.jpg"));
		AtomicInteger asked = new AtomicInteger();
		HttpServer flags = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		flags.createContext("/", ex -> {
			// The first request fails with 500 and later ones succeed, so the French flag is
			// missing after the first run.
			ex.sendResponseHeaders(asked.incrementAndGet() == 1 ? 500 : 200, flag.length);
			ex.getResponseBody().write(flag);
			ex.close();
		});
		flags.start();
		Path data = Files.createTempFile("content", ".tsv");
		// A copy of the content data points the French flag at this local server, and content() is
		// given the copy through the content.data property.
		Files.write(data, new String(Files.readAllBytes(Paths.get("stubs/content/content.tsv")), StandardCharsets.UTF_8)
				.replace("http://app.example/images/flags/fr.jpg", "http://127.0.0.1:" + flags.getAddress().getPort() + "/fr.jpg")
				.getBytes(StandardCharsets.UTF_8));
		System.setProperty("content.data", data.toString());
		try {
			content();
			SharedPreferences prefs = app.getSharedPreferences("ListenWiFi", 0);
			update(prefs);
			File french = new File(app.dbHelper.getLanguageNameFlag(FRENCH).flag);
			// After the first run exactly one request has been made and no French file exists.
			assertTrue(host.until(10000, () -> asked.get() == 1 && !french.exists()));
			// Dropping the stored time means the next run sends none, so the content comes again
			// and the missing flag is retried.
			prefs.edit().remove("langaugeTime").commit();
			update(prefs);
			assertFlagsDownloaded();
		} finally {
			System.clearProperty("content.data");
			Files.delete(data);
			flags.stop(0);
		}
	}

	@Test
	public void storedTimesGetNoUpdateAndAClosedServerKeepsWhatIsStored() throws Exception {
		ContentServer content = content();
		SharedPreferences prefs = app.getSharedPreferences("ListenWiFi", 0);
		update(prefs);
		assertEquals(3, languages().size());
		assertFlagsDownloaded();
		// Shrinking the tables shows whether a later run rewrites them, which it must not do while
		// times are stored.
		app.dbHelper.updateLanguageTabel(languages().subList(0, 2));
		app.dbHelper.updateCMSTabel(new ArrayList<>());

		for (int i = 0; i < 2; i++) {
			// On the second pass the content server is closed, and the stored tables, captions and
			// times must survive the failed run.
			if (i == 1)
				content.close();
			update(prefs);
			assertEquals(2, languages().size());
			assertTrue(app.dbHelper.getCMSList(new HashMap<>(), prefs.getString("languageId", "")).isEmpty());
			assertEquals("Search again", app.caption.get("XXLSFTRYAGAIN").captionValue);
			assertEquals(TIME, prefs.getString("langaugeTime", ""));
			assertEquals(TIME, prefs.getString("cmsTime", ""));
		}
	}
}
