/*
 * Stand-in for the native audio library behind com.nativelib.NativeLib (venue discovery and
 * audio reception for the venue server, "server 1"), which no registry serves. Plain Java over
 * java.net; it talks to the venue server stand-in, stubs/servers/standin/VenueServer.java.
 * Discovery: the newest UDP datagram on the discovery port (127.0.0.1). Audio: UDP datagrams of
 * 16-bit little-endian PCM on the channel port; keep-alive pings go back to their sender.
 */
package com.nativelib;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;

public class NativeLib {

	/** The venue stopped sending for this long (ms) after audio arrived: getFrames returns -2. */
	private static final int SILENCE_MS = 2000;

	private static NativeLib instance;

	// One discovery socket for all instances, so a new search replaces one left open.
	private static DatagramSocket dipSocket;
	private static volatile String dipText;

	public short[] streamBuffer;
	public int isplaying;

	private DatagramSocket rtpSocket;
	private final ArrayDeque<short[]> frames = new ArrayDeque<>();
	private int headPos;
	private int queued;
	private int channels = 2;
	private int delayMs = 10;
	private int queueSize = 3200;
	private boolean primed;
	private boolean heard;
	private long lastHeard;
	private SocketAddress sender;
	private volatile byte[] ping;

	public NativeLib() {
	}

	public static NativeLib getInstance() {
		return instance;
	}

	public void discoverIP(int port) {
		stopDIP();
		try {
			final DatagramSocket s = new DatagramSocket(null);
			s.setReuseAddress(true);
			s.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
			synchronized (NativeLib.class) {
				dipSocket = s;
				dipText = null;
			}
			Thread t = new Thread(new Runnable() {
				public void run() {
					byte[] buf = new byte[4096];
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					try {
						while (true) {
							p.setLength(buf.length);
							s.receive(p);
							dipText = new String(buf, 0, p.getLength(), StandardCharsets.UTF_8);
						}
					} catch (IOException e) {
						// closed by stopDIP
					}
				}
			}, "NativeLib-discover");
			t.setDaemon(true);
			t.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String receivedIP() {
		return dipText;
	}

	public void stopDIP() {
		synchronized (NativeLib.class) {
			if (dipSocket != null) {
				dipSocket.close();
				dipSocket = null;
			}
		}
	}

	public void openRTP(int rate, int bits, int channels, int port, String ip, int frameMs,
			int channelNumber, String channelType) {
		instance = this;
		stopRTP();
		try {
			InetAddress group = InetAddress.getByName(ip);
			DatagramSocket s;
			if (group.isMulticastAddress()) {
				MulticastSocket m = new MulticastSocket(port);
				m.joinGroup(group);
				s = m;
			} else {
				s = new DatagramSocket(null);
				s.setReuseAddress(true);
				s.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
			}
			synchronized (this) {
				this.channels = channels;
				lastHeard = System.currentTimeMillis();
				rtpSocket = s;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Receives the channel's datagrams into the queue until stopRTP (or a new openRTP). */
	public void receivedFrames(int delayMs, int frameMs, int queue) {
		DatagramSocket s;
		synchronized (this) {
			this.delayMs = delayMs;
			queueSize = queue;
			s = rtpSocket;
		}
		if (s == null) {
			pause(delayMs);
			return;
		}
		byte[] buf = new byte[65536];
		DatagramPacket p = new DatagramPacket(buf, buf.length);
		try {
			while (true) {
				p.setLength(buf.length);
				s.receive(p);
				short[] pcm = new short[p.getLength() / 2];
				ByteBuffer.wrap(buf, 0, p.getLength()).order(ByteOrder.LITTLE_ENDIAN)
						.asShortBuffer().get(pcm);
				synchronized (this) {
					if (s != rtpSocket) {
						return;
					}
					sender = p.getSocketAddress();
					heard = true;
					lastHeard = System.currentTimeMillis();
					frames.add(pcm);
					queued += pcm.length;
					while (frames.size() > queueSize) {
						queued -= frames.poll().length - headPos;
						headPos = 0;
					}
				}
			}
		} catch (IOException e) {
			// closed by stopRTP
		}
	}

	/**
	 * Copies queued samples into buffer: their count, 0 when none are ready (yet), -2 once the
	 * venue stopped sending.
	 */
	public int getFrames(short[] buffer) {
		int n = 0;
		synchronized (this) {
			if (!primed) {
				primed = queued >= delayMs * 48 * channels;
			}
			while (primed && n < buffer.length && !frames.isEmpty()) {
				short[] f = frames.peek();
				int c = Math.min(buffer.length - n, f.length - headPos);
				System.arraycopy(f, headPos, buffer, n, c);
				n += c;
				headPos += c;
				if (headPos == f.length) {
					frames.poll();
					headPos = 0;
				}
			}
			queued -= n;
			if (n == 0 && heard && System.currentTimeMillis() - lastHeard > SILENCE_MS) {
				return -2;
			}
		}
		if (n == 0) {
			pause(5);
		}
		return n;
	}

	public synchronized void stopRTP() {
		if (rtpSocket != null) {
			rtpSocket.close();
			rtpSocket = null;
		}
		frames.clear();
		headPos = 0;
		queued = 0;
		primed = false;
		heard = false;
		sender = null;
	}

	public synchronized void updateDelay(int delay) {
		delayMs = delay;
	}

	public void setupPing(int size) {
		ping = new byte[size];
	}

	public void pingRadio() {
		byte[] data = ping;
		DatagramSocket s;
		SocketAddress to;
		synchronized (this) {
			s = rtpSocket;
			to = sender;
		}
		if (data == null || s == null || to == null) {
			return;
		}
		try {
			s.send(new DatagramPacket(data, data.length, to));
		} catch (IOException e) {
			// socket closed meanwhile
		}
	}

	public void pingRadioStop() {
		ping = null;
	}

	private static void pause(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// the reading thread is being stopped
		}
	}
}
