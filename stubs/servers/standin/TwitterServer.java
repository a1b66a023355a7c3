package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for Twitter's OAuth 1.0a sign-in and status update API, over HTTP on 127.0.0.1 (no signature
 * checks). /oauth/request_token remembers the oauth_callback (form body, as twitter4j sends it),
 * /oauth/authorize redirects to it with oauth_token and oauth_verifier, /oauth/access_token gives a
 * user token, /1.1/statuses/update.json records the form (status, lat, long) in statuses() and refuses
 * a repeated text with error 187. properties(port) lists the twitter4j.* system properties that point
 * twitter4j here. main settings: twitter.port (default any free port).
 */
public class TwitterServer {
	private static final long USER_ID = 4242L;
	private static final String SCREEN_NAME = "listener";
	private final HttpServer server;
	private final List<Map<String, String>> statuses = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private final Map<String, String> callbacks = new ConcurrentHashMap<>();
	private final AtomicLong ids = new AtomicLong(1000);

	public TwitterServer(int port) throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/oauth/request_token", ex -> {
			String token = "req" + ids.incrementAndGet();
			callbacks.put(token, form(read(ex.getRequestBody())).getOrDefault("oauth_callback", "oob"));
			send(ex, 200, "oauth_token=" + token + "&oauth_token_secret=reqsecret&oauth_callback_confirmed=true");
		});
		server.createContext("/oauth/authorize", ex -> {
			String token = form(ex.getRequestURI().getRawQuery()).get("oauth_token");
			String callback = token == null ? null : callbacks.get(token);
			if (callback == null) {
				send(ex, 404, "unknown oauth_token");
				return;
			}
			// Redirects at once, where Twitter first shows a page on which the user signs in and
			// approves the app.
			ex.getResponseHeaders().add("Location", callback + (callback.contains("?") ? "&" : "?") + "oauth_token=" + token + "&oauth_verifier=ver" + token);
			send(ex, 302, "");
		});
		// Any request gets a fresh access token for the same user, with the request token and
		// verifier unchecked, where Twitter refuses a missing or wrong verifier.
		server.createContext("/oauth/access_token", ex -> send(ex, 200, "oauth_token=" + USER_ID + "-acc" + ids.incrementAndGet()
				+ "&oauth_token_secret=accsecret&user_id=" + USER_ID + "&screen_name=" + SCREEN_NAME));
		server.createContext("/1.1/statuses/update.json", ex -> {
			Map<String, String> form = form(read(ex.getRequestBody()));
			String text = form.get("status");
			synchronized (statuses) {
				// No length limit is applied, unlike Twitter, and a text is refused as a duplicate
				// if it exactly matches any status kept since this server started.
				for (Map<String, String> s : statuses) {
					if (s.get("status").equals(text)) {
						send(ex, 403, "{\"errors\":[{\"code\":187,\"message\":\"Status is a duplicate.\"}]}");
						return;
					}
				}
				statuses.add(form);
			}
			System.out.println("Twitter stand-in: status " + form);
			SimpleDateFormat df = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
			String now = df.format(new Date());
			send(ex, 200, "{\"id\":" + ids.incrementAndGet() + ",\"text\":\"" + json(text) + "\",\"created_at\":\"" + now
					+ "\",\"user\":{\"id\":" + USER_ID + ",\"screen_name\":\"" + SCREEN_NAME + "\",\"name\":\"Listener\",\"created_at\":\"" + now + "\"}}");
		});
	}

	/**
	 * The twitter4j.* system properties that point twitter4j at a stand-in on this port. An empty
	 * twitter4j.http.proxyHost keeps twitter4j off a JVM-wide http.proxyHost (twitter4j would use it even
	 * for 127.0.0.1).
	 */
	public static Properties properties(int port) {
		String base = "http://127.0.0.1:" + port;
		Properties p = new Properties();
		p.setProperty("twitter4j.restBaseURL", base + "/1.1/");
		p.setProperty("twitter4j.oauth.requestTokenURL", base + "/oauth/request_token");
		p.setProperty("twitter4j.oauth.authorizationURL", base + "/oauth/authorize");
		// No context serves /oauth/authenticate, so HttpServer answers a request there with 404,
		// unlike Twitter.
		p.setProperty("twitter4j.oauth.authenticationURL", base + "/oauth/authenticate");
		p.setProperty("twitter4j.oauth.accessTokenURL", base + "/oauth/access_token");
		p.setProperty("twitter4j.http.proxyHost", "");
		return p;
	}

	public void start() {
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The forms posted to statuses/update (keys status, and lat and long when located), oldest first. */
	public List<Map<String, String>> statuses() {
		synchronized (statuses) {
			return new ArrayList<>(statuses);
		}
	}

	public void close() {
		server.stop(0);
	}

	private static void send(HttpExchange ex, int code, String body) throws java.io.IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Content-Type", body.startsWith("{") ? "application/json;charset=utf-8" : "text/plain;charset=utf-8");
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}

	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; )
			out.write(buf, 0, n);
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<>();
		if (s != null && !s.isEmpty()) {
			for (String pair : s.split("&")) {
				int i = pair.indexOf('=');
				m.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
			}
		}
		return m;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String json(String s) {
		StringBuilder b = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\')
				b.append('\\').append(c);
			else if (c < 0x20)
				b.append(String.format("\\u%04x", (int) c));
			else
				b.append(c);
		}
		return b.toString();
	}

	public static void main(String[] args) throws Exception {
		TwitterServer s = new TwitterServer(Integer.getInteger("twitter.port", 0));
		s.start();
		System.out.println("Twitter stand-in on 127.0.0.1:" + s.getPort() + "; set for twitter4j: " + properties(s.getPort()));
	}
}
