/*
 * The start command. Robolectric is the app's host here: this starts the stand-in servers on
 * loopback, then launches the manifest's launcher activity under Robolectric with the real App,
 * keeps the main looper running with real time through Host, and after each step writes the top
 * screen to target/screens/NN.png and prints its visible texts, the newest toast, each intent handed to
 * another app since the last step and what a visible WebView shows. Like a browser engine, it fetches
 * a WebView's http(s) address once and hands a redirect's address to the page's WebViewClient.
 * Commands on standard input:
 * tap TEXT | tap #id | type #id TEXT | swipe | back | wait SECONDS | quit.
 * Run it with `bash stubs/start.sh` (venue server) or `bash stubs/start.sh pl` (PL server only).
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class Start {

	public static void main(String[] args) throws Exception {
		Servers.start(args.length > 0 && args[0].equals("pl"));
		Result result = JUnitCore.runClasses(Session.class);
		for (Failure failure : result.getFailures())
			System.out.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@Config(sdk = 35, shadows = { FrameworkTabHost.class, FrameworkTabHost.Spec.class })
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Session {
		private final Host host = new Host();
		private int step;
		private Object shown;
		private Toast toast;
		private int handedOn;
		private final Map<WebView, String> fetched = new WeakHashMap<>();

		@Test
		public void run() throws Exception {
			final BlockingQueue<String> commands = new LinkedBlockingQueue<>();
			Thread reader = new Thread(() -> {
				try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
					String line;
					while ((line = in.readLine()) != null)
						commands.add(line.trim());
				} catch (Exception e) {
					e.printStackTrace();
				}
				commands.add("quit");
			});
			reader.setDaemon(true);
			reader.start();
			host.launch();
			show();
			while (true) {
				host.run(100);
				if (screen() != shown)
					show();
				String command = commands.poll(10, TimeUnit.MILLISECONDS);
				if (command == null || command.isEmpty())
					continue;
				if (command.equals("quit"))
					break;
				try {
					perform(command);
				} catch (RuntimeException e) {
					System.out.println("! " + e);
				}
				host.run(1000);
				show();
			}
		}

		private void perform(String command) {
			String[] words = command.split(" ", 3);
			switch (words[0]) {
			case "tap":
				tap(command.substring(4).trim());
				break;
			case "type":
				((TextView) find(root(), words[1])).setText(words.length > 2 ? words[2] : "");
				break;
			case "swipe":
				Host.swipe(host.top().getWindow().getDecorView());
				break;
			case "back":
				host.top().onBackPressed();
				break;
			case "wait":
				host.run((long) (Double.parseDouble(words[1]) * 1000));
				break;
			default:
				System.out.println("! commands: tap TEXT | tap #id | type #id TEXT | swipe | back | wait SECONDS | quit");
			}
		}

		private Object screen() {
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing())
				return dialog;
			PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
			if (popup != null && shadowOf(popup).isShowing())
				return popup;
			return host.top();
		}

		private View root() {
			Object screen = screen();
			if (screen instanceof Dialog)
				return ((Dialog) screen).getWindow().getDecorView();
			return host.top().getWindow().getDecorView();
		}

		private void tap(String target) {
			Object screen = screen();
			if (screen instanceof PopupMenu) {
				PopupMenu popup = (PopupMenu) screen;
				for (int i = 0; i < popup.getMenu().size(); i++) {
					MenuItem item = popup.getMenu().getItem(i);
					if (target.equals(String.valueOf(item.getTitle()))) {
						popup.dismiss();
						shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
						return;
					}
				}
			}
			View view = find(root(), target);
			for (View v = view; v.getParent() instanceof View; v = (View) v.getParent())
				if (v.getParent() instanceof AdapterView) {
					AdapterView<?> list = (AdapterView<?>) v.getParent();
					int position = list.getPositionForView(v);
					list.performItemClick(v, position, list.getItemIdAtPosition(position));
					return;
				}
			while (!view.isClickable() && view.getParent() instanceof View)
				view = (View) view.getParent();
			// performClick calls the click listener without any touch events, so touch listeners
			// and the pressed state never run, and unlike a finger it reaches a disabled view too.
			view.performClick();
		}

		private View find(View root, String target) {
			List<View> views = new ArrayList<>();
			collect(root, views);
			for (View v : views)
				if (target.equals("#" + name(v))
						|| (v instanceof TextView && target.equals(((TextView) v).getText().toString())))
					return v;
			throw new IllegalArgumentException("nothing shown matches " + target);
		}

		private void collect(View view, List<View> views) {
			if (!view.isShown())
				return;
			views.add(view);
			if (view instanceof ViewGroup)
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
					collect(((ViewGroup) view).getChildAt(i), views);
		}

		private String name(View view) {
			try {
				return view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
			} catch (RuntimeException e) {
				return "";
			}
		}

		private void show() throws Exception {
			shown = screen();
			Activity top = host.top();
			System.out.println("== " + (top == null ? "(no activity)" : top.getClass().getSimpleName())
					+ (shown instanceof Dialog ? " + dialog" : shown instanceof PopupMenu ? " + menu" : ""));
			if (shown instanceof PopupMenu) {
				PopupMenu popup = (PopupMenu) shown;
				for (int i = 0; i < popup.getMenu().size(); i++)
					System.out.println("  " + popup.getMenu().getItem(i).getTitle());
			}
			if (top == null)
				return;
			View root = root();
			List<View> views = new ArrayList<>();
			collect(root, views);
			for (View v : views) {
				String id = name(v).isEmpty() ? "" : " [#" + name(v) + "]";
				if (v instanceof TextView && ((TextView) v).getText().length() > 0)
					System.out.println("  " + ((TextView) v).getText() + id);
				else if (v.isClickable() && !id.isEmpty())
					System.out.println("  (button)" + id);
			}
			elsewhere(views);
			if (root.isLayoutRequested() && root.getWidth() > 0) {
				root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
				root.layout(0, 0, root.getWidth(), root.getHeight());
			}
			if (root.getWidth() > 0 && root.getHeight() > 0) {
				Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
				root.draw(new Canvas(bitmap));
				File file = new File("target/screens", String.format("%02d.png", ++step));
				file.getParentFile().mkdirs();
				try (FileOutputStream out = new FileOutputStream(file)) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				System.out.println("  (screen: " + file + ")");
			}
		}

		/** What shows outside the activity's window: toasts, hand-offs to other apps, web pages. */
		private void elsewhere(List<View> views) {
			if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != toast) {
				toast = ShadowToast.getLatestToast();
				System.out.println("  (toast) " + ShadowToast.getTextOfLatestToast());
			}
			while (handedOn < host.external.size())
				System.out.println("  (to another app) " + describe(host.external.get(handedOn++), "    "));
			for (View v : views)
				if (v instanceof WebView) {
					WebView web = (WebView) v;
					String url = shadowOf(web).getLastLoadedUrl();
					ShadowWebView.LoadData data = shadowOf(web).getLastLoadData();
					ShadowWebView.LoadDataWithBaseURL based = shadowOf(web).getLastLoadDataWithBaseURL();
					// Unlike a real WebView, nothing of the page is rendered or run: an address is
					// only printed, and loaded HTML is cut down by Html.fromHtml to its text.
					if (url != null)
						System.out.println("  (web page) " + url);
					else if (data != null || based != null)
						System.out.println("  (web page) " + Html.fromHtml(data != null ? data.data : based.data)
								.toString().trim().replaceAll("\\s*\n\\s*", "\n    "));
					if (url != null && url.matches("https?:.*") && !url.equals(fetched.put(web, url)))
						fetch(web, url);
				}
		}

		private static String describe(Intent intent, String indent) {
			StringBuilder b = new StringBuilder(String.valueOf(intent.getAction()));
			if (intent.getCategories() != null)
				b.append(' ').append(intent.getCategories());
			if (intent.getPackage() != null)
				b.append(" to ").append(intent.getPackage());
			if (intent.getType() != null)
				b.append(" type ").append(intent.getType());
			if (intent.getData() != null)
				b.append(" data ").append(intent.getData());
			Bundle extras = intent.getExtras();
			if (extras != null)
				for (String key : new TreeSet<>(extras.keySet())) {
					Object value = extras.get(key);
					b.append('\n').append(indent).append(key).append(": ").append(value instanceof Intent
							? describe((Intent) value, indent + "  ")
							: (value instanceof Object[] ? Arrays.toString((Object[]) value) : String.valueOf(value))
									.replace("\n", "\n" + indent + "  "));
				}
			return b.toString();
		}

		/** The engine's part: fetches the address once and hands a redirect on to the page's client. */
		private void fetch(WebView web, String url) {
			try {
				// Only the status code and the Location header are read and the body is dropped,
				// so a page that moves on by script or meta refresh stays put here, unlike in a
				// real WebView.
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setInstanceFollowRedirects(false);
				connection.setConnectTimeout(5000);
				connection.setReadTimeout(5000);
				int code = connection.getResponseCode();
				String next = connection.getHeaderField("Location");
				connection.disconnect();
				if (code / 100 != 3 || next == null)
					return;
				next = URI.create(url).resolve(next).toString();
				System.out.println("  (web page goes on to) " + next);
				WebViewClient client = shadowOf(web).getWebViewClient();
				// Only the String overload is called, while a real WebView at this API level calls
				// the WebResourceRequest overload, whose default passes to this one; a client that
				// overrides only that overload is skipped here.
				if (client == null || !client.shouldOverrideUrlLoading(web, next))
					web.loadUrl(next);
			} catch (IOException e) {
				System.out.println("  (web page can't be reached) " + url + ": " + e);
			}
		}
	}

	/** The stand-in servers the app reaches, and the settings that point the app at them. */
	public static class Servers {
		public static void start(boolean plOnly) throws Exception {
			ContentServer content = new ContentServer(0);
			content.start();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(content.getPort()));
			TwitterServer twitter = new TwitterServer(0);
			twitter.start();
			System.getProperties().putAll(TwitterServer.properties(twitter.getPort()));
			if (plOnly)
				new PlServer(System.getProperty("pl.name", "PL Server"),
						Arrays.asList(System.getProperty("pl.channels", "Channel 1,Channel 2,Channel 3").split(",")),
						Integer.getInteger("ccastnet.port", 42100)).start();
			else
				VenueServer.fromProperties().start();
		}
	}
}
