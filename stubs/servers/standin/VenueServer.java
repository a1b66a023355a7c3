/*
 * Stand-in for the venue server ("server 1") that the app reaches through com.nativelib.NativeLib
 * (stand-in: stubs/java/com/nativelib/NativeLib.java) and libListenWiFi. All on 127.0.0.1:
 * - every 500 ms announces {"venueIp":…,"venuePort":…}#{"app_language":"en","version":…} over UDP
 *   to the discovery port (default 42000);
 * - TCP on venuePort: the client writes unframed JSON; "login" gets one "config" message, "logo"
 *   gets the Base64 PNG followed by LISTENTECHWIFI, "exit" ends the connection;
 * - HTTP on its own port serves /logo.png (the config's logoUrl names 172.30.0.1, which the app
 *   replaces by venueIp);
 * - every 10 ms sends each channel a 10 ms frame of a sine tone of its own pitch (frequency(i)),
 *   48 kHz 16-bit little-endian stereo, to 127.0.0.1:(audioPort + i); counts the app's pings.
 * main settings (system properties): venue.name, venue.channels (comma-separated), venue.version
 * (above 175: logo over TCP, else by URL), venue.port (TCP, default any free port),
 * venue.discoveryPort (default 42000), venue.audioPort (first channel's port, default 42200).
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;
import javax.imageio.ImageIO;

public class VenueServer {
	private static final int CHANNELS = 2;
	private static final int FRAME = 480;

	private final String name;
	private final List<String> channels;
	private final int version;
	private final int discoveryPort;
	private final int audioPort;
	private final ServerSocket tcp;
	private final HttpServer http;
	private final DatagramSocket udp;
	private final byte[] png;
	private final int[] pings;
	private volatile boolean sending = true;
	private final AtomicInteger logins = new AtomicInteger();
	private final AtomicInteger tcpLogos = new AtomicInteger();
	private final AtomicInteger httpLogos = new AtomicInteger();
	private final AtomicInteger exits = new AtomicInteger();

	public VenueServer(String name, List<String> channels, int version, int port, int discoveryPort,
			int audioPort) throws IOException {
		this.name = name;
		this.channels = new ArrayList<>(channels);
		this.version = version;
		this.discoveryPort = discoveryPort;
		this.audioPort = audioPort;
		pings = new int[channels.size()];
		InetAddress lo = InetAddress.getLoopbackAddress();
		tcp = new ServerSocket(port, 50, lo);
		udp = new DatagramSocket(new InetSocketAddress(lo, 0));
		http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
		BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(225, 106, 44));
		g.fillRect(0, 0, 96, 96);
		g.dispose();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bytes);
		png = bytes.toByteArray();
	}

	/** The tone of channel i, in Hz. */
	public static int frequency(int channel) {
		return 440 + 110 * channel;
	}

	public void start() {
		http.createContext("/logo.png", ex -> {
			httpLogos.incrementAndGet();
			ex.getResponseHeaders().set("Content-Type", "image/png");
			ex.sendResponseHeaders(200, png.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(png);
			}
		});
		http.start();
		daemon(this::accept);
		daemon(this::stream);
		daemon(this::receivePings);
		log("'" + name + "' version " + version + ": TCP 127.0.0.1:" + getPort() + ", HTTP :"
				+ getHttpPort() + ", announcing to :" + discoveryPort + ", audio to :" + audioPort
				+ ".." + (audioPort + channels.size() - 1));
	}

	private void accept() {
		try {
			while (true) {
				Socket c = tcp.accept();
				daemon(() -> serve(c));
			}
		} catch (IOException e) {
			// closed
		}
	}

	private void serve(Socket c) {
		try (Socket s = c) {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			StringBuilder sb = new StringBuilder();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				sb.append(new String(buf, 0, n, StandardCharsets.UTF_8));
				// Messages are flat JSON objects written back to back: each ends at its '}'.
				int end;
				while ((end = sb.indexOf("}")) >= 0) {
					String msg = sb.substring(0, end + 1);
					sb.delete(0, end + 1);
					log("TCP <- " + msg);
					if (msg.contains("\"login\"")) {
						logins.incrementAndGet();
						out.write(config().getBytes(StandardCharsets.UTF_8));
					} else if (msg.contains("\"logo\"")) {
						tcpLogos.incrementAndGet();
						out.write((Base64.getEncoder().encodeToString(png) + "LISTENTECHWIFI")
								.getBytes(StandardCharsets.US_ASCII));
					} else if (msg.contains("\"exit\"")) {
						exits.incrementAndGet();
						return;
					}
					out.flush();
				}
			}
		} catch (IOException e) {
			// client gone
		}
	}

	private String config() {
		StringBuilder sb = new StringBuilder("{\"type\":\"config\",\"logoUrl\":\"http://172.30.0.1:")
				.append(getHttpPort()).append("/logo.png\",\"venueId\":\"1\",\"venueName\":")
				.append(quote(name)).append(",\"channels\":[");
		for (int i = 0; i < channels.size(); i++) {
			String port = "\"" + (audioPort + i) + "\"";
			sb.append(i > 0 ? "," : "").append("{\"name\":").append(quote(channels.get(i)))
					.append(",\"ip\":\"127.0.0.1\",\"port\":").append(port)
					.append(",\"audioChannels\":").append(CHANNELS)
					.append(",\"channel_type\":\"Both\",\"playing_channel\":").append(port)
					.append(",\"delay_ms\":\"50\",\"frameSize_ms\":\"10\"}");
		}
		return sb.append("]}").toString();
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	/** Audio frames every 10 ms (while sending) and the announcement every 500 ms. */
	private void stream() {
		InetAddress lo = InetAddress.getLoopbackAddress();
		byte[] hello = ("{\"venueIp\":\"127.0.0.1\",\"venuePort\":\"" + getPort()
				+ "\"}#{\"app_language\":\"en\",\"version\":\"" + version + "\"}")
				.getBytes(StandardCharsets.UTF_8);
		byte[] data = new byte[FRAME * CHANNELS * 2];
		int[] pos = new int[channels.size()];
		long next = System.nanoTime();
		try {
			for (int tick = 0; !udp.isClosed(); tick++) {
				if (tick % 50 == 0) {
					udp.send(new DatagramPacket(hello, hello.length, lo, discoveryPort));
				}
				for (int c = 0; sending && c < channels.size(); c++) {
					for (int i = 0; i < FRAME; i++) {
						short v = (short) (8000 * Math.sin(2 * Math.PI * frequency(c) * pos[c] / 48000.0));
						pos[c] = (pos[c] + 1) % 48000;
						for (int k = 0; k < CHANNELS; k++) {
							data[(i * CHANNELS + k) * 2] = (byte) v;
							data[(i * CHANNELS + k) * 2 + 1] = (byte) (v >> 8);
						}
					}
					udp.send(new DatagramPacket(data, data.length, lo, audioPort + c));
				}
				next += 10_000_000L;
				LockSupport.parkNanos(next - System.nanoTime());
			}
		} catch (IOException e) {
			// closed
		}
	}

	private void receivePings() {
		DatagramPacket p = new DatagramPacket(new byte[512], 512);
		try {
			while (true) {
				udp.receive(p);
				int c = p.getPort() - audioPort;
				if (c >= 0 && c < pings.length) {
					int n;
					synchronized (pings) {
						n = ++pings[c];
					}
					if (n % 500 == 1) {
						log(n + " pings (" + p.getLength() + " bytes) from channel " + c + " '"
								+ channels.get(c) + "'");
					}
				}
			}
		} catch (IOException e) {
			// closed
		}
	}

	/** Stops sending audio (announcements and TCP go on): the app then sees the venue go silent. */
	public void stopAudio() {
		sending = false;
		log("audio stopped");
	}

	public void close() {
		sending = false;
		udp.close();
		http.stop(0);
		try {
			tcp.close();
		} catch (IOException e) {
			// already closed
		}
	}

	public int getPort() {
		return tcp.getLocalPort();
	}

	public int getHttpPort() {
		return http.getAddress().getPort();
	}

	/** The UDP port channel i's audio is sent to. */
	public int getAudioPort(int channel) {
		return audioPort + channel;
	}

	public int getPings(int channel) {
		synchronized (pings) {
			return pings[channel];
		}
	}

	public int getLogins() {
		return logins.get();
	}

	public int getTcpLogos() {
		return tcpLogos.get();
	}

	public int getHttpLogos() {
		return httpLogos.get();
	}

	public int getExits() {
		return exits.get();
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "VenueServer");
		t.setDaemon(true);
		t.start();
	}

	private static void log(String s) {
		System.out.println("VenueServer: " + s);
	}

	/** A server with the settings from the system properties named above. */
	public static VenueServer fromProperties() throws IOException {
		return new VenueServer(System.getProperty("venue.name", "Stand-in Venue"),
				Arrays.asList(System.getProperty("venue.channels", "Channel 1,Channel 2,Channel 3").split(",")),
				Integer.getInteger("venue.version", 176), Integer.getInteger("venue.port", 0),
				Integer.getInteger("venue.discoveryPort", 42000),
				Integer.getInteger("venue.audioPort", 42200));
	}

	public static void main(String[] args) throws Exception {
		fromProperties().start();
		Thread.currentThread().join();
	}
}
