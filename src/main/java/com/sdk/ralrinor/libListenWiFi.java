/*
 * Finds a venue audio server on the local network through the native library, logs in to it over
 * TCP to read a JSON channel configuration, and then plays a chosen channel by opening an RTP
 * stream in native code and starting MyService. Loading runs from a discovery thread into
 * callIpAddress, then GetDataTask, then either GetDataLogo (venue version above 175) or
 * callBackResponceChannel, which reports the channels to the OnChannelResponse listener. The
 * socket, reader and output stream are fields that GetDataTask opens and that GetDataLogo and
 * ExitChannelUpdateToVenue reuse, so the socket stays open until callBackResponceChannel closes
 * it. Playback goes from startPlay through getData to play, and keeps a media notification,
 * media-key handling, call-state pausing and audio-focus pausing in step with the isPlaying flag.
 */
package com.sdk.ralrinor;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RemoteViews;

import com.nativelib.NativeLib;
import com.sdk.ralrinor.inerfaces.OnChannelChange;
import com.sdk.ralrinor.inerfaces.OnChannelResponse;
import com.sdk.ralrinor.inerfaces.OnLockScreenAction;
import com.sdk.ralrinor.inerfaces.OnStopPlayActionFromNotification;
import com.sdk.ralrinor.inerfaces.onPlayPauseListener;
import com.sdk.ralrinor.model.Channel;
import com.sdk.ralrinor.model.Config;
import com.sdk.ralrinor.model.OpenIpPort;
import com.sdk.ralrinor.myservices.MediaButtonHelper;
import com.sdk.ralrinor.myservices.MyService;
import com.sdk.ralrinor.myservices.RemoteControlHelper;
import com.sdk.ralrinor.utils.AppConstants;
import com.sdk.ralrinor.utils.L;
import com.sdk.ralrinor.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles lock-screen media keys, in-app play/pause callbacks and audio-focus changes for the
 * loaded venue; the constructor stores itself in the static instance, so getInstance returns
 * whichever object was built last.
 */
public class libListenWiFi implements OnLockScreenAction, onPlayPauseListener, AudioManager.OnAudioFocusChangeListener {

	/**
	 * CURRENT_VERSION is compared against this in several places to pick between the
	 * Lollipop-and-later paths and the older ones.
	 */
	public static final int LOLLIPOP_VERSION = 21;
	public static final int CURRENT_VERSION = android.os.Build.VERSION.SDK_INT;

	public Context currentContext;
	private Context notificationContext;
	private Context channelContext;

	/**
	 * Number of one-second discovery polls before giving up, so discovery waits about five seconds
	 * in total.
	 */
	private final static int TIME_TO_FOUND = 5;

	/**
	 * Parsed from the discovery reply; above 175 the logo is fetched over the TCP connection,
	 * otherwise it is downloaded from the config's logo URL.
	 */
	private int venueVersion = 0;

	/**
	 * Config from the last successful load or refresh; startServiceData reads the venue name from
	 * it, so playback must not start before a load succeeds.
	 */
	private Config cConfig;

	private static final int versionNumber = 1;

	private static libListenWiFi instance;

	private OnChannelResponse channelResponse;

	private OnStopPlayActionFromNotification stopPlayListener;

	private String venueId = "";
	private String venueName = "";
	private String logoUrl = "";

	private ArrayList<Channel> channel;

	private ArrayList<String> channelList;

	private String selectedPlayingPort = null;

	/**
	 * Discovery result; null means discovery failed or the socket load failed, which makes the
	 * next refresh run discovery again instead of reconnecting.
	 */
	private OpenIpPort oip;

	/**
	 * Index into the channel list for the channel being played; next/previous wrap it around the
	 * list ends.
	 */
	private int selectedPlayingChannel;

	/**
	 * Non-null while a MyService start is pending or running; pause paths stop the service but
	 * keep this intent so the resume paths can tell playback was active.
	 */
	private Intent serviceIntent = null;

	private Bitmap mDummyAlbumArt;
	private Bitmap mDummyAlbumArtBackground;

	/**
	 * Shared by the focus and phone-call pause paths; both set it when pausing and both check it
	 * before resuming.
	 */
	private boolean isResCallPlay = true;

	/**
	 * Keeps repeated audio-focus loss events from stopping the service twice and makes resume act
	 * only after a focus pause.
	 */
	private boolean pausedForOtherMedia = false;

	private int notiLogo = R.drawable.ic_launcher;

	/**
	 * Fixed id taken from a string hash, so every setNotification call replaces the same
	 * notification and cancelNotification removes it.
	 */
	public static final int MUSIC_NOTI = "com.ralrinor.personallistening".hashCode();

	/**
	 * Picks onRefreshSuccess over onLoadSuccess when the config callback arrives.
	 */
	private boolean isRefresh = false;

	/**
	 * Starts true, so the first play call starts the service and the notification shows the stop
	 * button.
	 */
	private boolean isPlaying = true;

	private AudioManager mAudioManager;

	private String selectedChannelNameLib = "";

	private Socket socket;

	private BufferedReader in;

	private OutputStream outStream;

	private OnChannelChange channelChangeListener;

	/**
	 * Holds the config from GetDataTask while GetDataLogo runs, so the logo task can pass it on to
	 * callBackResponceChannel.
	 */
	private Config resultConfig;

	// UDP Connection
	NativeLib nativeLib = new NativeLib();
	/**
	 * Logo decoded from the TCP logo reply; when present, every logo setter overrides both art
	 * bitmaps with it.
	 */
	private Bitmap mDummyAlbumArtBackgroundTcp;
	private Bitmap mDummyAlbumArtTcp;

	private ListenToPhoneStatePluto listenerPluto;

	private TelephonyManager tManager;

	private Handler mHandler;

	private Runnable mRunnable;

	/**
	 * Downloads an image from a URL off the UI thread and stores it as the background art when
	 * done; a failed download stores null over the current bitmap.
	 */
	class GetBitmapForBackgroundUrl extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			L.e("");
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			Bitmap bitmap = null;
			try {
				// Only the first URL passed to execute is used.
				String urldisplay = urls[0];
				try {
					InputStream in = new URL(urldisplay).openStream();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					Log.e("Error", e.getMessage());
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bmImage) {
			super.onPostExecute(bmImage);

			mDummyAlbumArtBackground = bmImage;
		}
	}

	/**
	 * Same download as the background task, but the result replaces the front art used for the
	 * notification.
	 */
	class GetBitmapFrontScreenUrl extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			L.e("");
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			Bitmap bitmap = null;
			try {
				String urldisplay = urls[0];
				try {
					InputStream in = new URL(urldisplay).openStream();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					Log.e("Error", e.getMessage());
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bmImage) {
			super.onPostExecute(bmImage);

			mDummyAlbumArt = bmImage;
		}
	}

	/**
	 * The context must implement OnStopPlayActionFromNotification, or the cast throws
	 * ClassCastException; its class is also the activity the notification reopens.
	 */
	public void setContextForNotification(Context context) {
		notificationContext = context;
		currentContext = context;
		stopPlayListener = (OnStopPlayActionFromNotification) context;
	}

	public void setContextForChannel(Context context) {
		channelContext = context;
		currentContext = context;
	}

	/**
	 * Sets all three contexts to the same one and loads default art from resources, so the getters
	 * return usable bitmaps before any venue is loaded.
	 */
	public libListenWiFi(Context context) {
		currentContext = context;
		notificationContext = context;
		channelContext = context;

		instance = this;

		mDummyAlbumArt = BitmapFactory.decodeResource(getContext()
				.getResources(), R.drawable.ic_launcher);

		mDummyAlbumArtBackground = BitmapFactory.decodeResource(getContext()
				.getResources(), R.drawable.splash);
		setNotificationIcon(R.drawable.trnasicon);

	}

	/**
	 * Starts a fresh load, so the result goes to onLoadSuccess instead of onRefreshSuccess.
	 */
	private void LoadList() {
		isRefresh = false;
		tryToFindPluto();
	}

	/**
	 * Reuses the known server address when discovery already succeeded and only runs discovery
	 * again when oip is null; without network it fails straight away with ErrorCode.NETWORK.
	 */
	private void onRefresh() {
		L.e("onRefresh");
		isRefresh = true;
		if (Utils.isNetworkAvailable(currentContext)) {

			if (oip != null) {
				L.e("GetDataTask");

				callIpAddress();

			} else {
				L.e("tryToFindPluto");
				tryToFindPluto();
			}
		} else {
			channelResponse.processFail(ErrorCode.NETWORK, getContext().getResources().getString(
					R.string.network_failed));
		}
	}

	// Used to try to find the pluto server
	private void tryToFindPluto() {
		// Runs discovery on a plain thread because it sleeps between polls; callbacks from here,
		// such as onServerNotFound, therefore run off the UI thread.
		new Thread(new Runnable() {
			public void run() {
				int counterPluto = 0;
				// Starts native discovery with the fixed argument 42000; stopDIP is called only
				// when a server is found.
				nativeLib.discoverIP(42000);
				while (counterPluto < TIME_TO_FOUND) {

					try {

						// Waits one second before each poll, so the first check happens after one
						// second and the last after five.
						Thread.sleep(1000);
						counterPluto++;
						L.e("tryToFindPluto" + counterPluto);

						oip = isPlutoAvailable(nativeLib);
						if (oip.isFind()) {
							nativeLib.stopDIP();
							// Found: connect and load the configuration right away on the same
							// thread's request.
							callIpAddress();
							// Thread.interrupted only clears the interrupted flag; the break is
							// what ends the loop.
							Thread.interrupted();
							break;
						} else if (counterPluto >= TIME_TO_FOUND) {
							oip = null;
							onServerNotFound();
							Thread.interrupted();
							break;
						}

					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
			}
		}).start();
	}

	private void callLogo() {

		// On Honeycomb and later the task goes to the thread pool so it does not wait behind other
		// AsyncTasks on the serial default executor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new GetDataLogo()
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			new GetDataLogo().execute();
		}
	}

	private void callIpAddress() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new GetDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			new GetDataTask().execute();
		}
	}

	/**
	 * Reads the latest discovery reply from native code; a reply without the venue IP key, or any
	 * parse error, leaves isFind false. Text after the first '#' is parsed as a second JSON object
	 * carrying the app language and venue version, for example a version string "176" sets
	 * venueVersion to 176.
	 */
	private OpenIpPort isPlutoAvailable(NativeLib nativeLib) {

		L.e("");
		OpenIpPort ipport = new OpenIpPort();
		try {
			String result = nativeLib.receivedIP();

			if (result != null && result.contains(AppConstants.VENUEIP)) {
				L.e("Venue Discover ip :: " + result);
				JSONObject js = new JSONObject(result);

				ipport.setIp(js.getString(AppConstants.VENUEIP));
				ipport.setPort(js.getString(AppConstants.VENUEPORT));

				if (result.contains("#")) {
					String[] spApp = result.split("#");
					JSONObject jd = new JSONObject(spApp[1]);
					if (jd.has("app_language")) {
						ipport.setAppLanguage(jd.getString("app_language"));
						// A non-numeric version throws here before setFind runs, so such a reply
						// counts as not found.
						venueVersion = Integer.parseInt(jd.getString("version"));
						ipport.setVenueVersion(venueVersion);
					}
				}

				ipport.setFind(true);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ipport;
	}

	/**
	 * Final step of every config load: routes a config to the load or refresh handler, or on null
	 * clears oip and reports SOCKETFAILED; in both cases it then sends the exit message and closes
	 * the shared socket.
	 */
	public void callBackResponceChannel(Config result) {

		try {
			if (result != null) {
				if (isRefresh) {
					onRefreshSuccess(result);
				} else {
					onLoadSuccess(result);
				}

			} else {
				oip = null;
				channelResponse.processFail(ErrorCode.SOCKETFAILED, getContext().getResources().getString(
						R.string.socket_connection_failed));
			}

			// Exit must be sent before close, since both use the same connection opened by
			// GetDataTask.
			ExitChannelUpdateToVenue();

			socket.close();
			L.e("");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a logo request on the already open connection and reads Base64 text until the end
	 * marker appears, then decodes it into a bitmap.
	 */
	@SuppressLint("NewApi")
	private class GetDataLogo extends AsyncTask<Void, Void, Bitmap> {

		private StringBuilder stb = new StringBuilder();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			L.e("");
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			L.e("");
			try {
				Bitmap bitmap = null;
				PrintWriter out = new PrintWriter(outStream);
				String post = "{\"type\":\"logo\"}";
				out.write(post);
				out.flush();

				// Each read fills at most this many characters; the reply is gathered in stb
				// across reads.
				char[] buffer = new char[100000];
				in = new BufferedReader(new InputStreamReader(
						socket.getInputStream()));

				// The Base64 logo payload ends with the LISTENTECHWIFI marker
				do {
					int charsRead = in.read(buffer);

					if (charsRead == -1) {
						break;
					}
					L.e("");
					// Only the first charsRead characters are new; the rest of the buffer holds
					// leftovers from earlier reads.
					String message = new String(buffer)
							.substring(0, charsRead);

					stb.append(message);

				} while (!(stb.toString().contains("LISTENTECHWIFI")));

				String str = null;

				if (stb.toString().contains("LISTENTECHWIFI")) {
					// The marker is removed so only the Base64 text is decoded.
					str = stb.toString().replace("LISTENTECHWIFI", "");
				}

				if (str.length() > 0) {
					bitmap = StringToBitMap(str);
				}

				return bitmap;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {

			L.e("");

			// A failed decode keeps the previous art; only a decoded logo is stored for the
			// setters to use.
			if (result != null) {

				mDummyAlbumArtTcp = result;
				mDummyAlbumArtBackgroundTcp = result;

			}

			// Continues with the same callback used for older venues, passing the config that
			// GetDataTask saved.
			callBackResponceChannel(resultConfig);

			super.onPostExecute(result);
		}

	}

	/**
	 * Invalid Base64 makes decode throw IllegalArgumentException, which is caught and gives null;
	 * bytes that are not an image also give null from decodeByteArray.
	 */
	public Bitmap StringToBitMap(String encodedString) {
		try {
			byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(encodeByte, 0,
					encodeByte.length);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Parses the config JSON into a Config with one Channel per entry of "channels"; any missing
	 * required key throws and makes the whole result null. A null response gives an empty Config
	 * with no channel lists set.
	 */
	private Config showChannel(String configResponce, OpenIpPort oip) {

		try {
			Config config = new Config();
			if (configResponce != null) {

				JSONObject jObj = new JSONObject(configResponce);
				config.setType(jObj.getString("type"));
				// The logo URL is stored together with the server IP, so it can be resolved
				// against that server.
				config.setLogoUrl(jObj.getString("logoUrl"), oip.getIp());
				config.setVenueId(jObj.getString("venueId"));
				config.setVenueName(jObj.getString("venueName"));

				JSONArray jArry = jObj.getJSONArray("channels");

				ArrayList<Channel> chList = new ArrayList<>();

				ArrayList<String> chLists = new ArrayList<>();

				for (int i = 0; i < jArry.length(); i++) {
					JSONObject jChObj = jArry.getJSONObject(i);
					Channel chnl = new Channel();
					String name = jChObj.getString("name");

					String channelip;

					// Without "ip" a fixed default address is used and the channel type is forced
					// to "Both"; channel_type is read only when ip is present.
					if (jChObj.has("ip")) {

						channelip = jChObj.getString("ip");
					} else {
						channelip = "232.0.1.1";
					}
					String port = jChObj.getString("port");
					int audioChannels = jChObj.getInt("audioChannels");
					String channelType;
					String playingPort;

					if (jChObj.has("ip")) {
						channelType = jChObj.getString("channel_type");

					} else {
						channelType = "Both";
					}

					// Without "playing_channel" the playing port equals the stream port.
					if (jChObj.has("playing_channel")) {

						playingPort = jChObj.getString("playing_channel");
					} else {
						playingPort = port;
					}

					chnl.setName(name);
					chLists.add(name);
					chnl.setIp(channelip);
					chnl.setPort(port);
					chnl.setAudioChannels(audioChannels);
					// delay_ms and frameSize_ms are required; frameSize_ms is later parsed as an
					// int in play.
					chnl.setDelay_ms(jChObj.getString("delay_ms"));
					chnl.setChannelType(channelType);
					chnl.setPlayingPort(playingPort);

					chnl.setFrameSize_ms(jChObj.getString("frameSize_ms"));

					chList.add(chnl);

				}
				config.setChannel(chList);
				config.setChannelList(chLists);

			}
			return config;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Tells the server this client is leaving; failures are only logged.
	 */
	private void ExitChannelUpdateToVenue() {

		try {
			PrintWriter out = new PrintWriter(outStream);
			String post = "{\"type\":\"exit\"}";
			out.write(post);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * Runs the same five-poll discovery as tryToFindPluto but only reports the found address
	 * through plutoServerFoundSuccess and does not connect.
	 */
	public void initIsFoundPluto(OnChannelResponse channelResponse) {
		this.channelResponse = channelResponse;
		new Thread(new Runnable() {
			public void run() {
				int counterPluto = 0;
				nativeLib.discoverIP(42000);
				while (counterPluto < TIME_TO_FOUND) {

					try {

						Thread.sleep(1000);
						counterPluto++;
						L.e("tryToFindPluto" + counterPluto);

						oip = isPlutoAvailable(nativeLib);
						if (oip.isFind()) {
							nativeLib.stopDIP();
							onServerFound(oip);
							Thread.interrupted();
							break;
						} else if (counterPluto >= TIME_TO_FOUND) {
							oip = null;
							onServerNotFound();
							Thread.interrupted();
							break;
						}

					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
			}
		}).start();

	}

	/**
	 * Opens the TCP connection to the discovered server, logs in with a random user id, and reads
	 * until a message containing "config" arrives, then parses it.
	 */
	@SuppressLint("NewApi")
	private class GetDataTask extends AsyncTask<Void, Void, Config> {

		private Config cConfig;

		public int TCP_USER = 0;

		private String configResponce = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Math.random is in [0, 1), so the product truncates to 0..65533 and the id is
			// 1..65534.
			TCP_USER = (int) (Math.random() * 65534) + 1;

			L.e("TCP_USER::" + TCP_USER);
		}

		@Override
		protected Config doInBackground(Void... params) {

			try {
				socket = new Socket();

				// Connect times out after 10 seconds; a non-numeric port throws and the task
				// returns null.
				socket.connect(new InetSocketAddress(oip.getIp(), Integer
						.parseInt(oip.getPort())), 10 * 1000);
				outStream = socket.getOutputStream();
				PrintWriter out = new PrintWriter(outStream);
				// With TCP_USER 1234 this sends {"type":"login","userId":"1234","version":"1"}.
				String post = "{\"type\":\"login\",\"userId\":\"" + TCP_USER
						+ "\",\"version\":\"1\"}";

				out.write(post);
				out.flush();
				// Waits one second after login before the first read.
				Thread.sleep(1000);
				int charsRead = 0;
				char[] buffer = new char[31000];
				in = new BufferedReader(new InputStreamReader(
						socket.getInputStream()));
				// Read until the config message arrives or the stream ends
				while (true) {
					charsRead = in.read(buffer);
					if (charsRead == -1) {
						break;
					}
					String message = new String(buffer)
							.substring(0, charsRead);

					L.e("Response :" + message);
					if (message.contains("config")) {
						configResponce = message;
						cConfig = showChannel(configResponce, oip);
						break;
					}

				}

				// If the stream ends before a config arrives, cConfig is still null and the null
				// result leads to the SOCKETFAILED path.
				return cConfig;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Config result) {

			resultConfig = result;
			L.e("");
			L.e("venueVersion:::"+venueVersion);

			// For venues above 175 the logo is fetched first and the socket stays open for it;
			// otherwise the config goes straight to the callback.
			if (venueVersion > 175) {
				callLogo();
			} else {
				callBackResponceChannel(result);
			}

			super.onPostExecute(result);

		}
	}

	private Context getContext() {
		return currentContext;
	}

	public static libListenWiFi getInstance() {
		return instance;
	}



	/**
	 * Stops the playback service and, if the media-button and remote-control registrations exist,
	 * unregisters both and clears MyService's static references.
	 */
	private void stopMusic() {
		if (serviceIntent != null) {
			getContext().stopService(serviceIntent);
			serviceIntent = null;
		}

		if (mAudioManager != null
				&& MyService.mMediaButtonReceiverComponent != null
				&& MyService.mRemoteControlClientCompat != null) {
			L.v("Remove Playing Control");
			MediaButtonHelper.unregisterMediaButtonEventReceiverCompat(
					mAudioManager, MyService.mMediaButtonReceiverComponent);
			RemoteControlHelper.unregisterRemoteControlClient(mAudioManager,
					MyService.mRemoteControlClientCompat);
			MyService.mRemoteControlClientCompat = null;
			MyService.mMediaButtonReceiverComponent = null;
		}
	}

	/**
	 * Copies the config into the fields before setting drawables, because the logo setters check
	 * getVenueLogo and venueVersion to choose between URL download and resources.
	 */
	private void onLoadSuccess(Config config) {
		setcConfig(config);
		setVenueId(config.getVenueId());
		setVenueName(config.getVenueName());
		setVenueLogo(config.getLogoUrl());
		setChannel(config.getChannel());
		setChannelList(config.getChannelList());

		setLogoDrawable(R.drawable.personal_listening_logo);
		setBackgroundLogoDrawable(R.drawable.splash);

		channelResponse.processSuccess(config.getChannel());

	}

	/**
	 * Same steps as onLoadSuccess; the two are kept apart only by the isRefresh flag.
	 */
	private void onRefreshSuccess(Config config) {
		setcConfig(config);
		setVenueId(config.getVenueId());
		setVenueName(config.getVenueName());
		setVenueLogo(config.getLogoUrl());
		setChannel(config.getChannel());
		setChannelList(config.getChannelList());

		setLogoDrawable(R.drawable.personal_listening_logo);
		setBackgroundLogoDrawable(R.drawable.splash);

		channelResponse.processSuccess(config.getChannel());
	}

	private Config getcConfig() {
		return cConfig;
	}

	private void setcConfig(Config cConfig) {
		this.cConfig = cConfig;
	}

	private void onServerFound(OpenIpPort oip) {
		channelResponse.plutoServerFoundSuccess(oip);
	}

	private void onServerNotFound() {
		channelResponse.processFail(ErrorCode.SERVERNOTFOUND, getContext().getResources().getString(
				R.string.server_not_found));
	}

	private void setVenueId(String venueId) {
		this.venueId = venueId;
	}

	private void setVenueName(String venueName) {
		this.venueName = venueName;
	}

	private void setVenueLogo(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	private void setChannel(ArrayList<Channel> channel) {
		this.channel = channel;
	}

	private void setChannelList(ArrayList<String> channel) {
		this.channelList = channel;
	}

	/**
	 * Media keys from the lock screen or headset. HEADSETHOOK has no break and runs the play/pause
	 * branch. Without network a key can stop playback but not start it; the user gets a message
	 * instead.
	 */
	@Override
	@SuppressLint("NewApi")
	public void onActionChange(KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_HEADSETHOOK:
			L.e("KEYCODE_MEDIA_HEADSETHOOK_PLAY_PAUSE");
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			L.e("KEYCODE_MEDIA_PLAY_PAUSE");
			if (Utils.isNetworkAvailable(getContext())) {
				isPlaying = !isPlaying;
				onPlayStopFromLock();
			} else {
				if (isPlaying) {
					isPlaying = !isPlaying;
					onPlayStopFromLock();
				} else {
					Utils.showMessage(getContext());
				}

			}
			break;
		case KeyEvent.KEYCODE_MEDIA_NEXT:
			L.e("KEYCODE_MEDIA_NEXT");

			if (Utils.isNetworkAvailable(getContext())) {
				nextChannel();
			} else {
				Utils.showMessage(getContext());
			}

			break;

		// Play only logs; starting is handled by the play/pause and pause keys, which toggle.
		case KeyEvent.KEYCODE_MEDIA_PLAY:
			L.e("KEYCODE_MEDIA_PLAY");

			break;
		case KeyEvent.KEYCODE_MEDIA_PAUSE:
			L.e("KEYCODE_MEDIA_PAUSE");
			if (Utils.isNetworkAvailable(getContext())) {
				isPlaying = !isPlaying;
				onPlayStopFromLock();
			} else {
				if (isPlaying) {
					isPlaying = !isPlaying;
					onPlayStopFromLock();
				} else {
					Utils.showMessage(getContext());
				}

			}
			break;
		case KeyEvent.KEYCODE_MEDIA_STOP:
			L.e("KEYCODE_MEDIA_STOP");

			try {

				// Both activity contexts are cast to Activity; a non-Activity context throws
				// ClassCastException, which the catch only logs.
				if (CURRENT_VERSION >= LOLLIPOP_VERSION) {
					((Activity) notificationContext).finishAndRemoveTask();
					((Activity) channelContext).finishAndRemoveTask();
				} else {

					// Before Lollipop the notification is cancelled by hand before the activities
					// finish.
					cancelNotification(getContext(), MUSIC_NOTI);
					((Activity) notificationContext).finish();
					((Activity) channelContext).finish();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			L.e("KEYCODE_MEDIA_PREVIOUS");

			if (Utils.isNetworkAvailable(getContext())) {
				previousChannel();
			} else {
				Utils.showMessage(getContext());
			}

			break;
		}
	}

	/**
	 * Switches to the given index and restarts playback through play, which also updates the
	 * channel name and notifies the channel-change listener.
	 */
	private void setNextPrev(int currentChannel) {

		selectedPlayingChannel = currentChannel;
		L.e("selectedPlayingChannel:::" + selectedPlayingChannel);
		play();

	}

	/**
	 * Toggles on the UI thread, so currentContext must be an Activity.
	 */
	@Override
	public void onPlayPause(String Action) {

		((Activity) currentContext).runOnUiThread(new Runnable() {
			public void run() {
				isPlaying = !isPlaying;
				onPlayStopFromApp();

			}
		});

	}

	/**
	 * Media-key path: unlike onPlayStopFromApp it keeps the media-button and remote-control
	 * registrations.
	 */
	private void onPlayStopFromLock() {
		MyService.OnActionPlayPause(true);

		setPlayStop();
	}

	/**
	 * In-app path: drops the media-button and remote-control registrations before toggling.
	 */
	private void onPlayStopFromApp() {

		MyService.OnActionPlayPause(true);
		if (mAudioManager != null
				&& MyService.mMediaButtonReceiverComponent != null
				&& MyService.mRemoteControlClientCompat != null) {

			L.v("Remove Playing Control");
			MediaButtonHelper.unregisterMediaButtonEventReceiverCompat(
					mAudioManager, MyService.mMediaButtonReceiverComponent);
			RemoteControlHelper.unregisterRemoteControlClient(mAudioManager,
					MyService.mRemoteControlClientCompat);
			MyService.mRemoteControlClientCompat = null;
			MyService.mMediaButtonReceiverComponent = null;

		}
		setPlayStop();

	}

	/**
	 * Applies the already toggled isPlaying: true restarts the stream through play, false stops
	 * the service; either way the listener gets the new state and the notification is redrawn.
	 */
	private void setPlayStop() {

		if (isPlaying) {

			play();

			if (stopPlayListener != null) {
				stopPlayListener.onStopPlay(true);
			}

		} else {

			if (stopPlayListener != null) {
				stopPlayListener.onStopPlay(false);
			}

			if (serviceIntent != null) {
				getContext().stopService(serviceIntent);
				serviceIntent = null;
			}
		}
		updateNotification(selectedChannelNameLib, getVenueName(),
				mDummyAlbumArt, getContext());
	}

	/**
	 * Unregisters any earlier call-state listener before making a new one, so only one is ever
	 * registered, then takes audio focus before starting playback.
	 */
	private void getData() {
		if (tManager != null && listenerPluto != null) {
			tManager.listen(listenerPluto, PhoneStateListener.LISTEN_NONE);
		}
		listenerPluto = new ListenToPhoneStatePluto();
		tManager = (TelephonyManager) getContext().getSystemService(
				Context.TELEPHONY_SERVICE);
		if (tManager != null) {
			tManager.listen(listenerPluto, PhoneStateListener.LISTEN_CALL_STATE);
		}

		mAudioManager = (AudioManager) getContext().getSystemService(
				Context.AUDIO_SERVICE);
		mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN);
		play();
	}

	/**
	 * selectedPlayingChannel must be a valid index of the loaded channel list, or get throws; play
	 * catches that.
	 */
	private void setChannelName() {
		selectedChannelNameLib = getChannel().get(selectedPlayingChannel)
				.getName();
		selectedPlayingPort = getChannel().get(selectedPlayingChannel)
				.getPlayingPort();

		if (channelChangeListener != null) {
			channelChangeListener.channelStatus(selectedPlayingChannel,
					selectedChannelNameLib, selectedPlayingPort);
		}
	}

	/**
	 * Cancels any pending start and stops the running service, then on the UI thread schedules the
	 * stream start 200 ms later on Lollipop and later, or 350 ms before it.
	 */
	private void play() {
		try {

			setChannelName();

			// Removing the pending runnable keeps rapid channel changes from starting several
			// streams.
			if (mHandler != null) {
				mHandler.removeCallbacks(mRunnable);
			}

			if (serviceIntent != null) {
				getContext().stopService(serviceIntent);
				serviceIntent = null;
			}

			((Activity) getContext()).runOnUiThread(new Runnable() {

				@Override
				public void run() {

					mHandler = new Handler();

					mRunnable = new Runnable() {

						@Override
						public void run() {

							if (serviceIntent == null) {
								// Explicit intent for MyService built on the application context.
								serviceIntent = new Intent(null, null,
										getContext().getApplicationContext(),
										MyService.class);

							}

							int channelNumber = 0;

							int port = Integer.parseInt(
									getChannel().get(selectedPlayingChannel)
											.getPort());

							String ip = getChannel()
									.get(selectedPlayingChannel).getIp();

							int framsize = Integer.parseInt(getChannel().get(
									selectedPlayingChannel).getFrameSize_ms());

							String ctyp = getChannel()
									.get(selectedPlayingChannel)
									.getChannelType();
							L.e("ctyp::" + ctyp);

							// AppConstants.CHANNEL is shared state; a channel reporting 0 audio
							// channels keeps the value from the previous channel.
							if (getChannel().get(selectedPlayingChannel)
									.getAudioChannels() > 0) {
								AppConstants.CHANNEL = getChannel().get(
										selectedPlayingChannel)
										.getAudioChannels();
							}
							
							L.e("");

							nativeLib.openRTP(AppConstants.RATE, 16, AppConstants.CHANNEL, port,
									ip, framsize, channelNumber, ctyp);

							nativeLib.setupPing(32);
							// Starts the service only after the native stream has been opened.
							startServiceData();

							L.e("");
						}
					};
					freeMemory();
					L.e("");
					if (CURRENT_VERSION >= LOLLIPOP_VERSION) {

						mHandler.postDelayed(mRunnable, 200);
					} else {
						mHandler.postDelayed(mRunnable, 350);
					}

					L.e("");
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests finalization and garbage collection before the new stream is scheduled; the JVM may
	 * ignore these requests.
	 */
	public void freeMemory() {
		System.runFinalization();
		Runtime.getRuntime().gc();
		System.gc();
	}

	/**
	 * Passes the channel's delay, frame size, audio channels, all channel names, the selected
	 * index and the venue name to MyService. The service starts only while isPlaying is true, but
	 * the intent is kept either way.
	 */
	private void startServiceData() {
		L.e("");
		if (serviceIntent != null) {

			serviceIntent.putExtra("delay_ms",
					getChannel().get(selectedPlayingChannel).getDelay_ms());

			serviceIntent.putExtra("frame_size",
					getChannel().get(selectedPlayingChannel).getFrameSize_ms());

			serviceIntent.putExtra("audioChannel",
					getChannel().get(selectedPlayingChannel)
							.getAudioChannels());

			ArrayList<String> channList = new ArrayList<>();
			for (int i = 0; i < getChannel().size(); i++) {
				channList.add(getChannel().get(i).getName());
			}

			serviceIntent.putExtra("channelList", channList);
			serviceIntent.putExtra("selectedItem", selectedPlayingChannel);
			// getcConfig is set only by a successful load or refresh, so it must have run first.
			serviceIntent.putExtra("venueName", getcConfig().getVenueName());

			if (isPlaying) {
				getContext().startService(serviceIntent);
			}

			if (CURRENT_VERSION >= LOLLIPOP_VERSION) {

				// Each iteration overwrites the name, so after the loop only the last channel
				// decides: its name if its playing port equals selectedPlayingPort, otherwise the
				// selected channel's name.
				for (int i = 0; i < getChannel().size(); i++) {
					if (selectedPlayingPort != null
							&& selectedPlayingPort.equals(getChannel().get(i)
									.getPlayingPort())) {
						selectedChannelNameLib = getChannel().get(i).getName();
					} else {
						selectedChannelNameLib = getChannel().get(
								selectedPlayingChannel).getName();
					}
				}
				venueName = getVenueName();
				setNotification(selectedChannelNameLib, getVenueName(),
						mDummyAlbumArt, getContext());
			}

		}
	}

	/**
	 * Any loss, including transient loss that allows ducking, pauses; every other value resumes.
	 */
	@Override
	public void onAudioFocusChange(int focusChange) {
		if (focusChange == AudioManager.AUDIOFOCUS_LOSS
				|| focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
				|| focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
			pauseInAndroid();
		} else {
			resumeInAndroid();
		}
	}

	/**
	 * Stops the service without clearing serviceIntent, so resumeInAndroid can later tell playback
	 * had been running.
	 */
	private void pauseInAndroid() {

		if (!pausedForOtherMedia) {
			pausedForOtherMedia = true;
			if (selectedPlayingChannel >= 0) {
				isResCallPlay = true;
				if (serviceIntent != null) {
					getContext().stopService(serviceIntent);
				}
			}

		}
	}

	/**
	 * Resumes only after a focus pause and only if an intent is still held; play then rebuilds the
	 * stream.
	 */
	private void resumeInAndroid() {
		if (pausedForOtherMedia) {
			pausedForOtherMedia = false;
			if (isResCallPlay) {
				if (serviceIntent != null) {
					play();
				}

			}

		}

	}

	/**
	 * Before Lollipop the notification is left as it is.
	 */
	private void updateNotification(String selectedChannelName,
			String venueName, Bitmap mDummyAlbumArt, Context context) {
		L.e("updateNotification");
		if (CURRENT_VERSION >= LOLLIPOP_VERSION) {

			setNotification(selectedChannelName, venueName, mDummyAlbumArt,
					context);
		}
	}

	/**
	 * Builds a custom notification with small and big layouts holding the channel and venue names,
	 * the art bitmap, and play/stop, previous, next and close buttons that send broadcasts;
	 * tapping the body brings notificationContext's activity back to the front.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@SuppressLint("InlinedApi")
	private void setNotification(String songName, String venueName,
			Bitmap mDummyAlbumArt, Context context) {
		L.e("setNotification");
		NotificationManager notificationManager = (NotificationManager) getContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);

		/* Creating a builder for the notification */
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context);

		/* Setting the main image of the notification */
		builder.setLargeIcon(mDummyAlbumArt);

		if (CURRENT_VERSION >= LOLLIPOP_VERSION) {

			builder.setColor(Color.argb(150, 225, 106, 44));
			builder.setVisibility(Notification.VISIBILITY_PUBLIC);

			builder.setSmallIcon(notiLogo);
			builder.setFullScreenIntent(null, true);
		} else {

			builder.setSmallIcon(notiLogo);
		}

		builder.setWhen(System.currentTimeMillis());

		RemoteViews notificationViewSmall = new RemoteViews(getContext()
				.getPackageName(), R.layout.lockscreen_control);

		RemoteViews notificationViewBig = new RemoteViews(getContext()
				.getPackageName(), R.layout.lockscreen_big_control);

		// The target activity is the class of notificationContext, reordered to the front instead
		// of started again.
		Intent notificationIntent = new Intent(getContext(), notificationContext
				.getClass());

		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

		notificationIntent.putExtra("Restart", false);

		PendingIntent pendingNotificationIntent = PendingIntent.getActivity(
				getContext(), 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		builder.setPriority(Notification.PRIORITY_MAX);
		Notification notification = builder.build();
		notification.contentView = notificationViewSmall;
		notification.bigContentView = notificationViewBig;
		notification.contentIntent = pendingNotificationIntent;

		// Playing makes the notification uncleared by swiping; stopped marks it as an ongoing
		// event.
		if (isPlaying) {
			notification.flags |= Notification.FLAG_NO_CLEAR;
		} else {
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
		}

		String name = "";
		try {
			// Treats each character as a byte and decodes the bytes as UTF-8; for example the two
			// characters "Ã©" become "é". Html.fromHtml then turns entities like "&amp;" into "&".
			name = new String(songName.getBytes("ISO-8859-1"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String decodedName = Html.fromHtml(name).toString();

		String lname = "";
		try {
			lname = new String(venueName.getBytes("ISO-8859-1"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String ldecodedName = Html.fromHtml(lname).toString();

		notificationViewSmall.setTextViewText(R.id.tvSongName, decodedName);
		notificationViewSmall.setTextViewText(R.id.tvVenueName, ldecodedName);

		notificationViewBig.setTextViewText(R.id.tvSongName, decodedName);
		notificationViewBig.setTextViewText(R.id.tvVenueName, ldecodedName);

		notificationViewSmall.setImageViewBitmap(R.id.imgLogo, mDummyAlbumArt);
		notificationViewBig.setImageViewBitmap(R.id.imgLogo, mDummyAlbumArt);

		// Each button has its own broadcast action and request code, so one button's pending
		// intent does not replace another's.
		Intent switchIntent = new Intent(AppConstants.ACTION_PLAY);
		PendingIntent pendingSwitchIntent = PendingIntent.getBroadcast(
				getContext(), 100, switchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		notificationViewSmall.setOnClickPendingIntent(R.id.imgPlayStop,
				pendingSwitchIntent);
		notificationViewBig.setOnClickPendingIntent(R.id.imgPlayStop,
				pendingSwitchIntent);
		// The close button exists only in the big layout.
		notificationViewBig.setViewVisibility(R.id.notiClose, View.VISIBLE);

		// The button shows stop while playing and play while stopped.
		if (isPlaying) {
			notificationViewBig.setImageViewResource(R.id.imgPlayStop,
					R.drawable.stop_lc);

			notificationViewSmall.setImageViewResource(R.id.imgPlayStop,
					R.drawable.stop_lc);

		} else {

			notificationViewBig.setImageViewResource(R.id.imgPlayStop,
					R.drawable.play_lc);

			notificationViewSmall.setImageViewResource(R.id.imgPlayStop,
					R.drawable.play_lc);
		}

		Intent prevIntent = new Intent(AppConstants.ACTION_PREV);
		PendingIntent pendingPrevIntent = PendingIntent.getBroadcast(getContext(), 101,
				prevIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notificationViewSmall.setOnClickPendingIntent(R.id.imgPrev, pendingPrevIntent);
		notificationViewBig.setOnClickPendingIntent(R.id.imgPrev, pendingPrevIntent);

		Intent nextIntent = new Intent(AppConstants.ACTION_NEXT);
		PendingIntent pendingNextIntent = PendingIntent.getBroadcast(getContext(), 102,
				nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notificationViewSmall.setOnClickPendingIntent(R.id.imgNext, pendingNextIntent);
		notificationViewBig.setOnClickPendingIntent(R.id.imgNext, pendingNextIntent);

		Intent closeIntent = new Intent(AppConstants.ACTION_CLOSE);
		PendingIntent pendingCloseIntent = PendingIntent.getBroadcast(getContext(), 103,
				closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notificationViewBig.setOnClickPendingIntent(R.id.notiClose, pendingCloseIntent);
		
		/* Finally we can post the notification */
		notificationManager.notify(MUSIC_NOTI, notification);

	}

	/**
	 * Removes the notification posted with the given id through the given context's
	 * NotificationManager.
	 */
	private void cancelNotification(Context ctx, int notifyId) {
		NotificationManager nMgr = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nMgr.cancel(notifyId);

	}
	/**
	 * Pauses during calls with its own pausedForPhoneCall flag, independent of
	 * pausedForOtherMedia, but shares isResCallPlay with the audio-focus path.
	 */
	private class ListenToPhoneStatePluto extends PhoneStateListener {

		private boolean pausedForPhoneCall = false;

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			L.e("");
			switch (state) {
			// Both an active call and a ringing phone pause playback.
			case TelephonyManager.CALL_STATE_OFFHOOK:
			case TelephonyManager.CALL_STATE_RINGING:

				pauseInAndroid();

				break;
			case TelephonyManager.CALL_STATE_IDLE:
				resumeInAndroid();
				break;
			default:
				break;
			}
		}

		/**
		 * Resumes only after a call pause and only while an intent is still held.
		 */
		private void resumeInAndroid() {
			L.e("");
			if (pausedForPhoneCall) {
				pausedForPhoneCall = false;

				L.e("");
				if (isResCallPlay) {
					L.e("");
					if (serviceIntent != null) {
						L.e("");
						play();
					}

				}

			}

		}

		/**
		 * Stops the service but keeps serviceIntent, so the idle state can restart playback.
		 */
		private void pauseInAndroid() {

			L.e("");

			if (!pausedForPhoneCall) {

				L.e("");
				pausedForPhoneCall = true;
				if (selectedPlayingChannel >= 0) {
					L.e("");
					isResCallPlay = true;
					if (serviceIntent != null) {
						L.e("");
						getContext().stopService(serviceIntent);
					}

				}

			}

		}
	}

	/**
	 * Entry point for the first load; results arrive later on the given listener.
	 */
	public void init(OnChannelResponse channelResponse) {

		this.channelResponse = channelResponse;
		LoadList();

	}

	public void refreshChannelList() {
		onRefresh();
	}

	/**
	 * Swaps the listener before refreshing, so results go to the new one.
	 */
	public void refreshChannelList(OnChannelResponse channelResponse) {
		this.channelResponse = channelResponse;
		onRefresh();
	}

	/**
	 * pos must be a valid index into getChannel(); the channel list must already be loaded.
	 */
	public void startPlay(int pos) {

		selectedPlayingChannel = pos;
		getData();
	}

	public void startPlay(int pos, OnChannelChange channelChangeListener) {
		selectedPlayingChannel = pos;
		this.channelChangeListener = channelChangeListener;
		getData();
	}
	
	/**
	 * Stops only if playing; when already stopped it just reports onStopPlay(false) to the
	 * listener.
	 */
	public void stopChannel() {
		if (isPlaying) {
			isPlaying = !isPlaying;
			onPlayStopFromApp();
		}else{
			if (stopPlayListener != null) {
				stopPlayListener.onStopPlay(false);
			}
		}
	}
	/**
	 * Starts only if stopped; when already playing it reports onStopPlay(false) instead.
	 */
	public void playChannel() {
		if (!isPlaying) {
			isPlaying = !isPlaying;
			onPlayStopFromApp();
		}else{
			if (stopPlayListener != null) {
				stopPlayListener.onStopPlay(false);
			}
		}
	}

	/**
	 * -1 selects the default icon for the platform version; any other value is used as a drawable
	 * resource id.
	 */
	public void setNotificationIcon(int logo) {

		if (logo == -1) {

			if (CURRENT_VERSION >= LOLLIPOP_VERSION) {
				this.notiLogo = R.drawable.trnasicon;
			} else {
				this.notiLogo = R.drawable.ic_launcher;
			}
		} else {
			this.notiLogo = logo;
		}
	}

	/**
	 * When a logo URL exists and the venue version is 175 or lower, the logo is downloaded
	 * asynchronously and replaces the art later; otherwise the given bitmap or the launcher icon
	 * is used. A TCP logo, if present, then overrides both art bitmaps.
	 */
	public void setLogoBitmap(Bitmap bitmap) {

		if (!TextUtils.isEmpty(getVenueLogo()) && venueVersion <= 175) {
			new GetBitmapFrontScreenUrl().execute(getVenueLogo());
		} else {
			if (bitmap != null) {
				mDummyAlbumArt = bitmap;
			} else {
				mDummyAlbumArt = BitmapFactory.decodeResource(getContext()
						.getResources(), R.drawable.ic_launcher);
			}
		}

		if (mDummyAlbumArtBackgroundTcp != null) {
			L.e("setLogoBitmap");
			mDummyAlbumArtBackground = mDummyAlbumArtBackgroundTcp;
			mDummyAlbumArt = mDummyAlbumArtTcp;
		}
	}

	/**
	 * Same order as setLogoBitmap, but the fallback is the given resource id, or the launcher icon
	 * when it is -1.
	 */
	public void setLogoDrawable(int logoid) {

		if (!TextUtils.isEmpty(getVenueLogo()) && venueVersion <= 175) {
			new GetBitmapFrontScreenUrl().execute(getVenueLogo());
		} else {
			if (logoid != -1) {

				mDummyAlbumArt = BitmapFactory.decodeResource(getContext()
						.getResources(), logoid);
			} else {
				mDummyAlbumArt = BitmapFactory.decodeResource(getContext()
						.getResources(), R.drawable.ic_launcher);
			}
		}

		if (mDummyAlbumArtBackgroundTcp != null) {
			L.e("setLogoDrawable");

			mDummyAlbumArtBackground = mDummyAlbumArtBackgroundTcp;
			mDummyAlbumArt = mDummyAlbumArtTcp;
		}
	}

	/**
	 * Same order for the background art; the fallback is the given bitmap or the splash drawable.
	 */
	public void setBackgroundLogoBitmap(Bitmap bitmap) {

		if (!TextUtils.isEmpty(getVenueLogo()) && venueVersion <= 175) {
			new GetBitmapForBackgroundUrl().execute(getVenueLogo());
		} else {
			if (bitmap != null) {
				mDummyAlbumArtBackground = bitmap;
			} else {
				mDummyAlbumArtBackground = BitmapFactory.decodeResource(
						getContext().getResources(), R.drawable.splash);
			}

		}

		if (mDummyAlbumArtBackgroundTcp != null) {
			L.e("setBackgroundLogoBitmap");

			mDummyAlbumArtBackground = mDummyAlbumArtBackgroundTcp;
			mDummyAlbumArt = mDummyAlbumArtTcp;
		}
	}

	/**
	 * Background counterpart of setLogoDrawable; -1 selects the splash drawable.
	 */
	public void setBackgroundLogoDrawable(int logoid) {

		if (!TextUtils.isEmpty(getVenueLogo()) && venueVersion <= 175) {
			new GetBitmapForBackgroundUrl().execute(getVenueLogo());
		} else {
			if (logoid != -1) {
				mDummyAlbumArtBackground = BitmapFactory.decodeResource(
						getContext().getResources(), logoid);
			} else {
				mDummyAlbumArtBackground = BitmapFactory.decodeResource(
						getContext().getResources(), R.drawable.splash);
			}

		}

		if (mDummyAlbumArtBackgroundTcp != null) {
			L.e("setBackgroundLogoDrawable");

			mDummyAlbumArtBackground = mDummyAlbumArtBackgroundTcp;
			mDummyAlbumArt = mDummyAlbumArtTcp;
		}
	}

	public String getVenueId() {
		return venueId;
	}

	public String getVenueName() {
		return venueName;
	}

	public String getVenueLogo() {
		return logoUrl;
	}

	public ArrayList<Channel> getChannel() {
		return channel;
	}

	public ArrayList<String> getChannelList() {
		return channelList;
	}

	/**
	 * Wraps from the last channel to the first; with 3 channels, index 2 becomes -1 and then plays
	 * 0.
	 */
	public void nextChannel() {
		if (selectedPlayingChannel < getChannel().size() - 1) {
			setNextPrev(selectedPlayingChannel + 1);
		} else {
			selectedPlayingChannel = -1;
			setNextPrev(selectedPlayingChannel + 1);
		}
	}

	/**
	 * Wraps from the first channel to the last; with 3 channels, index 0 becomes 3 and then plays
	 * 2.
	 */
	public void previousChannel() {
		if (selectedPlayingChannel > 0) {
			setNextPrev(selectedPlayingChannel - 1);
		} else {
			selectedPlayingChannel = getChannel().size();
			setNextPrev(selectedPlayingChannel - 1);
		}
	}

	/**
	 * Removes the notification, stops the service and media registrations, and stops listening for
	 * call state.
	 */
	public void close() {
		cancelNotification(getContext(), MUSIC_NOTI);
		stopMusic();
		if (tManager != null && listenerPluto != null) {
			tManager.listen(listenerPluto, PhoneStateListener.LISTEN_NONE);
		}
	}

	/**
	 * Passes the delay straight to the native stream.
	 */
	public void updateDelay(int delay) {
		nativeLib.updateDelay(delay);
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	public Bitmap getmDummyAlbumArtBackground() {
		return mDummyAlbumArtBackground;
	}

	public int getVenueVersion() {
		return venueVersion;
	}

	/**
	 * Uses the given context instead of currentContext to cancel the playback notification.
	 */
	public void notificationCancel(Context context) {
		cancelNotification(context, MUSIC_NOTI);
	}
}
