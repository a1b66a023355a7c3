/*
 * Robolectric tests of the listening library against a simulated venue. They check that phone
 * calls and audio focus pause and resume the channel, that repeated service starts leave one
 * session whose threads end on stop, that the notification icon follows setNotificationIcon, and
 * that discovery and config parsing behave as expected against Crafted, a local venue that answers
 * with hand-written texts. Each wait goes through host.until with a timeout in milliseconds, so a
 * hung player fails its assertion.
 */
package com.sdk.ralrinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import com.ralrinor.personallistening.main.ContainFragmentTab;
import com.ralrinor.personallistening.main.OnVenue;
import com.sdk.ralrinor.model.Channel;
import com.sdk.ralrinor.myservices.MyService;

import org.junit.Test;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Host;

public class LibListenWiFiTest extends OnVenue {

	@Test
	public void callsAndAudioFocusStopAndRestartPlayback() throws Exception {
		channels(176, "One", "Two");
		play(1);
		Context context = libListenWiFi.getInstance().currentContext;
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
		// A ringing call must stop playback, and the return to idle must restart it on the same
		// channel, index 1.
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertTrue(host.until(10000, () -> !playing()));
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(host.until(10000, this::playing));
		assertTrue(hears(1));

		AudioManager.OnAudioFocusChangeListener focus =
				shadowOf((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
		// Losing focus must stop playback just as a call does; regaining it must resume the same
		// channel.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		assertTrue(host.until(10000, () -> !playing()));
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertTrue(host.until(10000, this::playing));
		assertTrue(hears(1));
	}

	@Test
	public void serviceStartedAgainOrRestartedAtOnceKeepsOneSessionPlaying() throws Exception {
		channels(176, "One", "Two");
		play(1);
		// Reuses the intent the running service was started with, so the restart repeats the same
		// start.
		Intent intent = host.services.get(MyService.class.getName()).getIntent();
		app.stopService(intent);
		host.pump();
		app.startService(intent);
		host.pump();
		assertTrue(hears(1));

		// A second start on a service that already plays must not add a session: after one tap on
		// play/stop nothing plays and no loop thread is left.
		app.startService(intent);
		host.pump();
		tap(R.id.imgPlayStop);
		assertTrue(host.until(5000, () -> !playing() && !loops()));
	}

	/** Whether a thread still runs one of MyService's read, stream or ping loops. */
	private static boolean loops() {
		// Scans every live thread's stack for frames whose class name begins with MyService's name
		// followed by $M.
		return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.anyMatch(f -> f.getClassName().startsWith(MyService.class.getName() + "$M"));
	}

	@Test
	public void notificationShowsTheGivenIconOrTheDefaultOne() throws Exception {
		channels(176, "One");
		libListenWiFi.getInstance().setNotificationIcon(R.drawable.play_lc);
		play(0);
		assertEquals(R.drawable.play_lc, icon());
		// With -1, the notification shown after the next play/stop tap must carry the default
		// icon.
		libListenWiFi.getInstance().setNotificationIcon(-1);
		tap(R.id.imgPlayStop);
		assertEquals(R.drawable.trnasicon, icon());
	}

	private int icon() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(libListenWiFi.MUSIC_NOTI).icon;
	}

	@Test
	public void discoveryReadsTheVersionPartAndConfigFillsDefaults() throws Exception {
		try (Crafted venue = new Crafted()) {
			// With nothing after the JSON in the discovery datagram, the version stays 0 and no
			// logo is requested.
			venue.hello = "";
			reach(ContainFragmentTab.class, 15000);
			assertTrue(host.until(15000, () -> venue.count("exit") == 1));
			libListenWiFi lib = libListenWiFi.getInstance();
			assertEquals(0, lib.getVenueVersion());
			assertEquals(0, venue.count("logo"));
			Channel full = lib.getChannel().get(0), bare = lib.getChannel().get(1);
			assertEquals(Arrays.asList("127.0.0.1", "Left", "9001"),
					Arrays.asList(full.getIp(), full.getChannelType(), full.getPlayingPort()));
			assertEquals(Arrays.asList("232.0.1.1", "Both", "42201"),
					Arrays.asList(bare.getIp(), bare.getChannelType(), bare.getPlayingPort()));

			// The second pass starts from a new host with the first-load flag set; an exit count
			// of 2 shows that it ran.
			host.close();
			host = new Host();
			app.AppIsLoadFirstTime = true;
			// Text after '#' carries the venue version, 180 here, and with it the app must ask for
			// the logo once.
			venue.hello = "#{\"app_language\":\"en\",\"version\":\"180\"}";
			reach(ContainFragmentTab.class, 15000);
			assertTrue(host.until(15000, () -> venue.count("exit") == 2));
			assertEquals(180, libListenWiFi.getInstance().getVenueVersion());
			assertEquals(1, venue.count("logo"));
		}
	}

	/** A venue answering with hand-written discovery and config texts. */
	private static class Crafted implements AutoCloseable {
		final ServerSocket tcp = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		final DatagramSocket udp = new DatagramSocket();
		final List<String> got = new CopyOnWriteArrayList<>();
		volatile String hello = "";

		Crafted() throws Exception {
			daemon(() -> {
				while (!udp.isClosed()) {
					byte[] b = ("{\"venueIp\":\"127.0.0.1\",\"venuePort\":\"" + tcp.getLocalPort() + "\"}" + hello)
							.getBytes(StandardCharsets.UTF_8);
					// Repeats every 200 ms to loopback port 42000, rebuilding the text each round
					// so a change to hello reaches the next datagram.
					udp.send(new DatagramPacket(b, b.length, InetAddress.getLoopbackAddress(), 42000));
					Thread.sleep(200);
				}
			});
			daemon(() -> {
				while (true) {
					Socket s = tcp.accept();
					daemon(() -> serve(s));
				}
			});
		}

		private void serve(Socket s) throws Exception {
			try (Socket c = s) {
				InputStream in = c.getInputStream();
				byte[] buf = new byte[4096];
				String text = "";
				for (int n; (n = in.read(buf)) > 0; ) {
					text += new String(buf, 0, n, StandardCharsets.UTF_8);
					// Splits at each '}', so a message may span several reads and one read may
					// hold several messages.
					for (int end; (end = text.indexOf('}')) >= 0; text = text.substring(end + 1)) {
						String msg = text.substring(0, end + 1);
						got.add(msg);
						// A login gets the config and a logo request gets a fixed reply; any other
						// message is only recorded.
						if (msg.contains("login"))
							c.getOutputStream().write(CONFIG.getBytes(StandardCharsets.UTF_8));
						else if (msg.contains("logo"))
							c.getOutputStream().write("LISTENTECHWIFI".getBytes(StandardCharsets.UTF_8));
					}
				}
			}
		}

		int count(String type) {
			// Matches the word in quotes, so a longer word that contains it is not counted.
			return (int) got.stream().filter(m -> m.contains("\"" + type + "\"")).count();
		}

		@Override
		public void close() throws Exception {
			udp.close();
			tcp.close();
		}

		private static final String CONFIG = "{\"type\":\"config\",\"logoUrl\":\"\",\"venueId\":\"9\","
				+ "\"venueName\":\"Crafted\",\"channels\":[{\"name\":\"A\",\"ip\":\"127.0.0.1\",\"port\":\"42200\","
				+ "\"audioChannels\":2,\"channel_type\":\"Left\",\"playing_channel\":\"9001\",\"delay_ms\":\"50\","
				+ "\"frameSize_ms\":\"10\"},{\"name\":\"B\",\"port\":\"42201\",\"audioChannels\":1,"
				+ "\"delay_ms\":\"50\",\"frameSize_ms\":\"10\"}]}";

		interface Body {
			void run() throws Exception;
		}

		/**
		 * Swallows the body's exception so that close(), which ends receive or accept with an
		 * error, simply ends the thread.
		 */
		private static void daemon(Body body) {
			Thread t = new Thread(() -> {
				try {
					body.run();
				} catch (Exception e) {
					// closed
				}
			});
			t.setDaemon(true);
			t.start();
		}
	}
}
