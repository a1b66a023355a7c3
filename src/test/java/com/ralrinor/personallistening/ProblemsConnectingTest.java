/*
 * Checks that the connection-help screen opened from the splash follows a language change.
 * Clicking the splash's help link opens ProblemsConnectinActivity. Its language link opens the
 * language list, and choosing row 1 returns to the same help screen with Spanish captions and a
 * Spanish page. Done then returns to the splash, whose own captions have been reloaded as well.
 */
package com.ralrinor.personallistening;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.ralrinor.personallistening.main.LanguageSelectionActivity;

import org.junit.Test;

public class ProblemsConnectingTest extends Hosted {

	@Test
	public void helpPageLanguageChoiceAndDoneReloadTheSplashCaptions() {
		SplashActivity splash = (SplashActivity) host.launch();
		splash.findViewById(R.id.tvProblemsConnecting).performClick();
		host.pump();
		ProblemsConnectinActivity help = (ProblemsConnectinActivity) host.top();
		assertEquals("Help", text(help, R.id.tvHelp));
		String page = shadowOf((WebView) help.findViewById(R.id.webAbout)).getLastLoadData().data;
		assertTrue(page, page.startsWith("<h3>Help</h3>"));

		help.findViewById(R.id.tvLng).performClick();
		host.pump();
		ListView list = host.top().findViewById(R.id.lstLanguage);
		assertTrue(host.top() instanceof LanguageSelectionActivity);
		// Position 1 is the second language row, and the Spanish texts asserted below show which
		// language it is.
		list.performItemClick(null, 1, 0);
		host.pump();
		assertEquals(help, host.top());
		assertEquals("Ayuda", text(help, R.id.tvHelp));
		assertEquals("Idioma", text(help, R.id.tvLng));
		page = shadowOf((WebView) help.findViewById(R.id.webAbout)).getLastLoadData().data;
		assertTrue(page, page.startsWith("<h3>Ayuda</h3>"));

		help.findViewById(R.id.tvDone).performClick();
		host.pump();
		assertEquals(splash, host.top());
		assertEquals("¿Problemas de conexión?", text(splash, R.id.tvProblemsConnecting));
		// The try-again panel shows only after the search gives up, hence the long wait; on
		// failure the message names the top activity.
		assertTrue("" + host.top(), host.until(40000, () -> splash.findViewById(R.id.rlSplashTryAgaing).getVisibility() == View.VISIBLE));
		assertEquals("Reintentar", text(splash, R.id.tvTryAgain));
	}
}
