package standin;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the PL server that the native "ccastnet" library finds (see stubs/ccastnet/ccastnet.c).
 * Every 500 ms it announces "PLSERVER|<name>|<control port>|<channel>|..." to 127.0.0.1:<announcePort>
 * and logs the "PLAY <index>" / "STOP" datagrams it gets on its control port (127.0.0.1:pl.port,
 * default any free port). main settings: pl.name, pl.channels (comma-separated), pl.port,
 * pl.announcePort (default 42100).
 */
public class PlServer {
	private final String announcement;
	private final int announcePort;
	private final DatagramSocket socket;
	private final List<String> received = new ArrayList<>();

	public PlServer(String name, List<String> channels, int announcePort) throws Exception {
		this.announcePort = announcePort;
		socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("pl.port", 0)));
		announcement = "PLSERVER|" + name + "|" + socket.getLocalPort() + "|" + String.join("|", channels);
	}

	public void start() {
		Thread announcer = new Thread(() -> {
			byte[] data = announcement.getBytes(StandardCharsets.UTF_8);
			try {
				while (!socket.isClosed()) {
					socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), announcePort));
					Thread.sleep(500);
				}
			} catch (Exception e) {
				// closed
			}
		});
		Thread receiver = new Thread(() -> {
			byte[] buf = new byte[512];
			try {
				while (true) {
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					socket.receive(p);
					String msg = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
					System.out.println("PL server: " + msg);
					synchronized (received) {
						received.add(msg);
					}
				}
			} catch (Exception e) {
				// closed
			}
		});
		announcer.setDaemon(true);
		receiver.setDaemon(true);
		announcer.start();
		receiver.start();
	}

	/** The PLAY/STOP messages received so far, oldest first. */
	public List<String> received() {
		synchronized (received) {
			return new ArrayList<>(received);
		}
	}

	public void close() {
		socket.close();
	}

	public static void main(String[] args) throws Exception {
		new PlServer(System.getProperty("pl.name", "PL Server"),
				java.util.Arrays.asList(System.getProperty("pl.channels", "Channel 1,Channel 2,Channel 3").split(",")),
				Integer.getInteger("pl.announcePort", 42100)).start();
		System.out.println("PL server announcing on 127.0.0.1:" + Integer.getInteger("pl.announcePort", 42100));
		Thread.currentThread().join();
	}
}
