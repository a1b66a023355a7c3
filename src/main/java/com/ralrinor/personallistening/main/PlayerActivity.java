/*
 * Drives a radio-style player screen that plays numbered audio channels through one of two back
 * ends, chosen by app.mWhichServer: the libListenWiFi singleton for the PLUTO server, or
 * App.mLibWadc for any other. getData runs on create and on each new intent; it loads the channel
 * list and venue logo and starts playback. The prev, play/stop and next buttons then change App's
 * shared state (AppSelectedPlayingChannel, AppIsPlaying, channelsList) and call the matching back
 * end. The library reports changes back through channelStatus and onStopPlay, while audio focus
 * and phone-call listeners pause and resume the mLibWadc stream.
 */
package com.ralrinor.personallistening.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.ralrinor.personallistening.App;
import com.ralrinor.personallistening.R;
import com.ralrinor.personallistening.fragmentmenu.MenuLeftFragment;
import com.ralrinor.personallistening.fragmenttab.ChannelsFragment;
import com.ralrinor.personallistening.servicess.ApplicationKillEvent;
import com.ralrinor.personallistening.share.ShareOnFacebookActivity;
import com.ralrinor.personallistening.share.ShareOnInstagramActivity;
import com.ralrinor.personallistening.share.ShareOnTwitterActivity;
import com.sdk.ralrinor.inerfaces.OnChannelChange;
import com.sdk.ralrinor.inerfaces.OnStopPlayActionFromNotification;
import com.sdk.ralrinor.libListenWiFi;
import com.sdk.ralrinor.utils.AppConstants;
import com.sdk.ralrinor.utils.L;
import com.sdk.ralrinor.utils.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;

/**
 * Runs under a sliding left menu with a right secondary menu frame, and receives channel changes
 * and notification stop actions from the library.
 */
public class PlayerActivity extends SlidingFragmentActivity
		implements View.OnClickListener, AudioManager.OnAudioFocusChangeListener,
		OnChannelChange, OnStopPlayActionFromNotification, SlidingMenu.OnClosedListener {
	public ActionBar actionBar;
	public Target target;
	public ImageView imgPrev, imgPlayStop, imgNext;
	/**
	 * Kept so onResume can tell a fresh start from a restore.
	 */
	private Bundle mSavedInstanceState;
	int width, height;
	public TextView tvChannelName;
	private EditText etBufferManualy, etQueue, etPayload, etFrequency;
	private SharedPreferences prefs;
	public static final int REQUEST_SETTINGS = 222;
	public static final int REQUEST_CHANNEL = 111;
	protected Fragment mFrag;
	PopupMenu sharePopup;
	private TextView venueName;
	private ImageView ivActionBtnLeft, ivActionBtnRight;
	public ImageView imgLogo;
	public App app;
	public AudioManager mAudioManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.e("");
		setContentView(R.layout.activity_player);
		mSavedInstanceState = savedInstanceState;
		app = App.getAppInstance();

		actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_custom_view_home);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		imgPrev = (ImageView) findViewById(R.id.imgPrev);
		imgPlayStop = (ImageView) findViewById(R.id.imgPlayStop);
		imgNext = (ImageView) findViewById(R.id.imgNext);
		imgLogo = (ImageView) findViewById(R.id.imgLogo);
		tvChannelName = (TextView) findViewById(R.id.tvChannelName);
		etBufferManualy = (EditText) findViewById(R.id.etBufferManualy);
		etQueue = (EditText) findViewById(R.id.etQueue);
		etPayload = (EditText) findViewById(R.id.etPayload);
		etFrequency = (EditText) findViewById(R.id.etFrequency);
		venueName = (TextView) findViewById(R.id.venueName);
		ivActionBtnLeft = (ImageView) findViewById(R.id.ivActionBack);
		ivActionBtnRight = (ImageView) findViewById(R.id.ivActionBtnRight);
		ivActionBtnRight.setVisibility(View.VISIBLE);
		ivActionBtnLeft.setOnClickListener(this);
		ivActionBtnRight.setOnClickListener(this);

		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		sm.setMode(SlidingMenu.LEFT);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		sm.setSecondaryMenu(R.layout.menu_frame_right);
		sm.setSecondaryShadowDrawable(R.drawable.shadowright);

		// The left menu fragment is only created on a fresh start; after a restore the fragment
		// manager has already put it back, so it is looked up instead of a second one being added.
		setBehindContentView(R.layout.menu_frame_left);
		if (mSavedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager()
					.beginTransaction();
			mFrag = new MenuLeftFragment();
			t.replace(R.id.menu_frame, mFrag);
			t.commit();
		} else {
			mFrag = this.getSupportFragmentManager()
					.findFragmentById(R.id.menu_frame);
		}

		prefs = getSharedPreferences("ListenWiFi", MODE_PRIVATE);

		imgPrev.setOnTouchListener(touchListener);
		imgNext.setOnTouchListener(touchListener);
		imgPrev.setOnClickListener(this);
		imgPlayStop.setOnClickListener(this);
		imgNext.setOnClickListener(this);
		// Playback starts at once from the launching intent's extras.
		getData(getIntent());
	}

	@Override
	public void onClosed() {

	}

	/**
	 * Message 1 reopens the channel tab screen, reordering an existing instance to the front
	 * rather than stacking a new one; the back arrow posts it with a one-second delay.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Intent intentChannel = new Intent(PlayerActivity.this,
						ContainFragmentTab.class);
				intentChannel.putExtra("Channel", "channel");
				intentChannel.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				intentChannel
						.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intentChannel);
				break;
			}
			return false;
		}
	});

	/**
	 * Builds the share popup with captions looked up in app.caption; each item opens its own share
	 * activity. Any failure while building it, such as a missing caption key, is caught and
	 * logged, so the tap then does nothing.
	 */
	public void shareSocialNetwork(View anchor) {

		try {
			sharePopup = new PopupMenu(PlayerActivity.this, anchor);
			sharePopup.getMenuInflater().inflate(
					R.menu.activity_main_actions, sharePopup.getMenu());
			sharePopup.getMenu().findItem(R.id.action_facebook)
					.setTitle(app.caption.get("XXSTSMFACEBOOK").captionValue);
			sharePopup.getMenu().findItem(R.id.action_twitter)
					.setTitle(app.caption.get("XXSTSMTWITTER").captionValue);
			sharePopup
					.getMenu()
					.findItem(R.id.action_instagram)
					.setTitle(app.caption.get("XXSTSMINSTAGRAM").captionValue);

			// Force the popup to show item icons through its internal helper
			try {
				// PopupMenu hides item icons by default, so the loop finds its private mPopup
				// helper and calls setForceShowIcon(true) on it by reflection. If the field or
				// method is absent, the exception is only logged and the menu shows without icons.
				Field[] fields = sharePopup.getClass().getDeclaredFields();
				for (Field field : fields) {
					if ("mPopup".equals(field.getName())) {
						field.setAccessible(true);
						Object menuPopupHelper = field.get(sharePopup);
						Class<?> classPopupHelper = Class
								.forName(menuPopupHelper.getClass().getName());
						Method setForceIcons = classPopupHelper.getMethod(
								"setForceShowIcon", Boolean.TYPE);
						setForceIcons.invoke(menuPopupHelper, true);
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			sharePopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem item) {

					switch (item.getItemId()) {
					case R.id.action_facebook:
						startActivity(new Intent(PlayerActivity.this,
								ShareOnFacebookActivity.class));
						break;
					case R.id.action_twitter:
						startActivity(new Intent(PlayerActivity.this,
								ShareOnTwitterActivity.class));
						break;
					case R.id.action_instagram:
						startActivity(new Intent(PlayerActivity.this,
								ShareOnInstagramActivity.class));
						break;

					}
					return false;
				}
			});
			sharePopup.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		L.e("");
		// Intents carrying a Restart extra only bring the screen forward and leave the current
		// channel and playback alone.
		if (!intent.hasExtra("Restart")) {
			getData(intent);
		}
	}

	/**
	 * Syncs the button with a play already in progress. For servers other than 1 it also restarts
	 * mLibWadc audio.
	 */
	public void setImageResource() {
		if (app.AppIsPlaying) {
			imgPlayStop.setImageResource(R.drawable.stop);
			if (app.mWhichServer != AppConstants.PLUTO)
				App.mLibWadc.ccnetAudioPlay();
		}
	}

	/**
	 * Must be called after AppIsPlaying has been flipped, because it applies the new value rather
	 * than toggling it. With no network, a requested start is undone: the flag goes back to false
	 * and a message is shown. Stopping needs no network.
	 */
	public void setPlayStop() {

		if (app.AppIsPlaying) {
			if (Utils.isNetworkAvailable(getContext())) {
				imgPlayStop.setImageResource(R.drawable.stop);
				if (app.mWhichServer == AppConstants.PLUTO)
					libListenWiFi.getInstance().playChannel();
				else {
					// For a non-PLUTO server, a freshly loaded list (isNewList) is started once
					// through libListenWiFi and the flag is cleared, so later starts go straight
					// to mLibWadc with the selected channel.
					if (app.isNewList
							&& app.channelsList.size() >= app.AppSelectedPlayingChannel) {
						libListenWiFi.getInstance().playChannel();
						app.isNewList = false;
					} else {
						App.mLibWadc.setChannel(app.AppSelectedPlayingChannel);
						App.mLibWadc.ccnetAudioPlay();
					}
				}

			} else {
				app.AppIsPlaying = false;
				imgPlayStop.setImageResource(R.drawable.play);
				Utils.showMessage(
						getContext(),
						app.caption.get("XXGPGOTOSETTINGANDONWIFI").captionValue,
						app.caption.get("XXGOK").captionValue);
			}
		} else {
			imgPlayStop.setImageResource(R.drawable.play);
			if (app.mWhichServer == AppConstants.PLUTO)
				libListenWiFi.getInstance().stopChannel();
			else
				App.mLibWadc.ccnetAudioStop();
		}

	}

	/**
	 * Shows a venue logo scaled to fit the screen; for PLUTO the same bitmap is also handed to the
	 * library as its background logo.
	 */
	public void logoBitmap(Bitmap bmap) {

		if (app.mWhichServer == AppConstants.PLUTO)
			libListenWiFi.getInstance().setBackgroundLogoBitmap(bmap);

		imgLogo.setImageResource(R.drawable.personal_listening_logo);
		int heightBitmap = bmap.getHeight();
		int widthBitmap = bmap.getWidth();

		// The bitmap's pixel size is treated as dp and converted, so the logo's on-screen size
		// follows screen density.
		int heightLogo = (int) Utils.convertDpToPixel(heightBitmap,
				getContext());
		int widthLogo = (int) Utils.convertDpToPixel(widthBitmap, getContext());

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// The usable area is the screen width less 20 px by two thirds of the screen height; on a
		// 1080 by 1920 screen that is 1060 by 1286 (1920 - 633.6, truncated).
		int widthScreen = displaymetrics.widthPixels - 20;
		int heightScreen = (int) (displaymetrics.heightPixels - (displaymetrics.heightPixels * 0.33));
		// A square logo counts as portrait.
		boolean isPortrait = true;
		if (widthLogo > heightLogo) {
			isPortrait = false;
		}

		// Scale the logo down so it fits the available screen area
		ViewGroup.LayoutParams lp = imgLogo.getLayoutParams();
		// A wide logo is fitted to widthScreen and a tall one to heightScreen, keeping the aspect
		// ratio. For a converted 1200 by 400 logo on the screen above, dim is 400/1200 = 0.333, so
		// the result is 1060 by 353. A logo within bounds keeps its converted size.
		if (widthLogo > widthScreen && !isPortrait) {
			float dim = (float) heightLogo / widthLogo;
			float heightdim = widthScreen * dim;
			lp.width = widthScreen;
			lp.height = (int) heightdim;
		} else if (heightLogo > heightScreen && isPortrait) {
			float dim = (float) widthLogo / heightLogo;
			float widthdim = heightScreen * dim;
			lp.width = (int) widthdim;
			lp.height = heightScreen;
		} else {
			lp.height = heightLogo;
			lp.width = widthLogo;
		}
		imgLogo.setLayoutParams(lp);
		imgLogo.setImageBitmap(bmap);

	}

	/**
	 * Loads the channel list and venue details for the current server and starts playback. It is
	 * called from onCreate and from onNewIntent, so it can run again on a live screen.
	 */
	public void getData(Intent intent) {
		L.e("");
		// The Target is kept in a field because Picasso holds targets only weakly, and a local one
		// could be collected before the logo arrives. onBitmapLoaded passes the bitmap to
		// logoBitmap on the UI thread.
		target = new Target() {
			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {
				L.e("onPrepareLoad");
			}

			@Override
			public void onBitmapLoaded(final Bitmap bmap, Picasso.LoadedFrom from) {
				L.e("onBitmapLoaded");
				PlayerActivity.this.getContext().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						logoBitmap(bmap);
					}
				});
			}

			@Override
			public void onBitmapFailed(Drawable errorDrawable) {
				L.e("onBitmapFailed");
			}
		};
		// For PLUTO, the channel names are copied from the library into app.channelsList, reusing
		// the existing list. Play starts at the index from the position extra, or at the
		// previously selected channel if that extra is absent.
		if (app.mWhichServer == AppConstants.PLUTO) {
			startService(new Intent(this, ApplicationKillEvent.class));
			app.AppIsLoadFirstTime = false;
			app.AppIsChannelVisible = false;
			libListenWiFi.getInstance().setContextForNotification(this);
			if (intent.hasExtra("position")) {
				app.AppSelectedPlayingChannel = intent.getIntExtra("position",
						0);
			}
			if (app.channelsList == null)
				app.channelsList = new ArrayList<String>();
			else
				app.channelsList.clear();
			for (int i = 0; i < libListenWiFi.getInstance().getChannel().size(); i++) {
				app.channelsList
						.add(libListenWiFi.getInstance().getChannel().get(i)
								.getName());
			}
			libListenWiFi.getInstance().startPlay(
					app.AppSelectedPlayingChannel, this);
			// The selected channel's port is read after startPlay; the index must lie inside the
			// library's channel list or get throws.
			app.AppSelectedPlayingPort = libListenWiFi.getInstance()
					.getChannel().get(app.AppSelectedPlayingChannel)
					.getPlayingPort();

			getContext().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Venues with a version above 175 supply a ready bitmap through
					// getmDummyAlbumArtBackground when they have a logo. Older ones give a URL
					// that Picasso loads into target, with the default logo shown until it
					// arrives.
					if (libListenWiFi.getInstance().getVenueVersion() > 175) {
						if (!libListenWiFi.getInstance().getVenueLogo()
								.equals("")) {

							logoBitmap(libListenWiFi.getInstance()
									.getmDummyAlbumArtBackground());
						} else
							imgLogo.setImageResource(R.drawable.personal_listening_logo);
					} else {
						imgLogo.setImageResource(R.drawable.personal_listening_logo);
						if (!TextUtils.isEmpty(libListenWiFi.getInstance()
								.getVenueLogo())) {
							Picasso.with(getContext())
									.load(libListenWiFi.getInstance()
											.getVenueLogo()).into(target);
							new GetBitmapFromUrl()
									.execute(libListenWiFi.getInstance()
											.getVenueLogo());
						}
					}
				}
			});
			setImageResource();
		} else {
			// Any listener left from an earlier getData is unregistered before a new one is made,
			// so repeated intents do not stack call listeners.
			if (tManager != null && listenerPL != null)
				tManager.listen(listenerPL, PhoneStateListener.LISTEN_NONE);
			listenerPL = new ListenToPhoneStatePL();
			tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			if (tManager != null)
				tManager.listen(listenerPL,
						PhoneStateListener.LISTEN_CALL_STATE);

			// Other servers take the channel names from the intent's listData extra, and play
			// resumes at the channel already held in app.AppSelectedPlayingChannel. Audio focus is
			// requested so that other apps' playback reaches onAudioFocusChange.
			app.channelsList = (ArrayList<String>) intent
					.getSerializableExtra("listData");
			app.initLibrary();
			mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

			playPL(app.AppSelectedPlayingChannel);
			setImageResource();
		}
		if (app.mWhichServer == AppConstants.PLUTO) {
			String name1 = "";
			try {
				// Re-decode the name as UTF-8 bytes received as Latin-1
				name1 = new String(libListenWiFi.getInstance().getVenueName()
						.getBytes("ISO-8859-1"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Html.fromHtml turns HTML entities in the re-decoded name into plain characters
			// before it is shown.
			String decodedName = Html.fromHtml(name1).toString();
			venueName.setText(decodedName);
		}
	}

	/**
	 * Downloads and decodes an image from the first URL on a background thread; any failure yields
	 * null.
	 */
	class GetBitmapFromUrl extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			L.e("");
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			L.e("");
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
				bitmap = null;
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bmImage) {
			super.onPostExecute(bmImage);
			L.e("");
		}
	}

	/**
	 * Lets a resume restart mLibWadc; it is set whenever a pause actually stops a channel.
	 */
	private boolean isResCallPlay = true;

	/**
	 * Selects and shows a channel by index, and a negative index is ignored. The back end is
	 * switched only while playing, so a stopped player just moves the selection and the next start
	 * uses it.
	 */
	public void playPL(int currentlyPlaying) {
		if (currentlyPlaying >= 0) {
			app.AppSelectedPlayingChannel = currentlyPlaying;
			if (app.AppIsPlaying)
				App.mLibWadc.setChannel(currentlyPlaying);
			setChannelName(app.channelsList.get(currentlyPlaying));
		}
	}

	/**
	 * The label shows the name passed in, while AppSelectedChannelName is taken from channelsList
	 * at the selected index, so callers pass the name at that index. The bytes are reread from
	 * ISO-8859-1 as UTF-8, turning UTF-8 text that was decoded as Latin-1 back into the right
	 * characters, and HTML entities are then decoded.
	 */
	public void setChannelName(String currentlyPlaying) {
		app.AppSelectedChannelName = app.channelsList.get(
				app.AppSelectedPlayingChannel).toString();
		L.e(app.AppSelectedChannelName);
		String name = "";
		try {

			name = new String(currentlyPlaying.getBytes("ISO-8859-1"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String decodedName = Html.fromHtml(name).toString();

		tvChannelName.setText(decodedName);
	}

	@Override
	protected void onResume() {
		// After a fresh start, each resume closes the sliding menu and puts a new MenuLeftFragment
		// in the left frame; a restored activity keeps its menu as it is.
		if (mSavedInstanceState == null) {
			getSlidingMenu().showContent(false);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.menu_frame, new MenuLeftFragment()).commit();
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivActionBack:
			handler.sendEmptyMessageDelayed(1, 1000);
			break;
		case R.id.ivActionBtnRight:
			try {

				shareSocialNetwork(v);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// For other servers, prev wraps round: from channel 0 it jumps to the last one, which is
		// index 4 for five channels. PLUTO leaves the stepping to libListenWiFi.
		case R.id.imgPrev:
			if (Utils.isNetworkAvailable(getContext())) {
				if (app.mWhichServer == AppConstants.PLUTO)
					libListenWiFi.getInstance().previousChannel();
				else {
					if (app.AppSelectedPlayingChannel > 0) {
						playPL(app.AppSelectedPlayingChannel - 1);
					} else {
						playPL(app.channelsList.size() - 1);
					}
				}
			} else {
				Utils.showMessage(
						getContext(),
						app.caption.get("XXGPGOTOSETTINGANDONWIFI").captionValue,
						app.caption.get("XXGOK").captionValue);
			}
			break;
		case R.id.imgPlayStop:
			// The flag is flipped first; setPlayStop then applies it and may flip it back when
			// there is no network.
			app.AppIsPlaying = !app.AppIsPlaying;
			L.e("app.AppIsPlaying::" + app.AppIsPlaying);
			setPlayStop();
			break;
		case R.id.imgNext:
			if (Utils.isNetworkAvailable(getContext())) {
				if (app.mWhichServer == AppConstants.PLUTO)
					libListenWiFi.getInstance().nextChannel();
				else {
					// Next wraps the other way: from the last index the selection is set to -1, so
					// playPL(0) starts the first channel again.
					if (app.AppSelectedPlayingChannel < app.channelsList.size() - 1) {
						playPL(app.AppSelectedPlayingChannel + 1);
					} else {
						app.AppSelectedPlayingChannel = -1;
						playPL(app.AppSelectedPlayingChannel + 1);
					}
				}
			} else {
				Utils.showMessage(
						getContext(),
						app.caption.get("XXGPGOTOSETTINGANDONWIFI").captionValue,
						app.caption.get("XXGOK").captionValue);
			}
			break;

		// Saves tuning values to the ListenWiFi preferences. Only fields with text are written, so
		// empty ones keep their stored values; Integer.parseInt needs plain digits.
		case R.id.btnSubmit:
			if (Utils.isNetworkAvailable(getContext())) {
				SharedPreferences.Editor edt = prefs.edit();
				if (!TextUtils.isEmpty(etBufferManualy.getText().toString()))
					edt.putInt("bufferValue",
							Integer.parseInt(etBufferManualy.getText()
									.toString()));
				if (!TextUtils.isEmpty(etQueue.getText().toString()))
					edt.putInt("queue",
							Integer.parseInt(etQueue.getText().toString()));
				if (!TextUtils.isEmpty(etPayload.getText().toString()))
					edt.putInt("payload",
							Integer.parseInt(etPayload.getText().toString()));
				if (!TextUtils.isEmpty(etFrequency.getText().toString()))
					edt.putInt(

							"frequency",
							Integer.parseInt(etFrequency.getText().toString()));
				edt.commit();
			} else {
				Utils.showMessage(
						getContext(),
						app.caption.get("XXGPGOTOSETTINGANDONWIFI").captionValue,
						app.caption.get("XXGOK").captionValue);
			}
			break;
		}
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		// Any focus loss, transient or ducking included, pauses. A gain goes to resumeInAndroid.
		if (focusChange == AudioManager.AUDIOFOCUS_LOSS
				|| focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
				|| focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
			pauseInAndroid();
		} else {
			resumeInAndroid();
		}
	}


	@Override
	public void onBackPressed() {

		// Send the app to the background instead of closing the player
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Intent setIntent = new Intent(Intent.ACTION_MAIN);
				setIntent.addCategory(Intent.CATEGORY_HOME);
				setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(setIntent);
			}
		});

	}

	/**
	 * Set when a focus loss pauses playback, so a second loss does not stop again and a gain only
	 * resumes what this path paused.
	 */
	private boolean pausedForOtherMedia = false;

	public PlayerActivity getContext() {
		return PlayerActivity.this;
	}

	/**
	 * Resumes mLibWadc only if a focus loss paused it; unlike the phone-call path, it does not
	 * check AppIsPlaying.
	 */
	private void resumeInAndroid() {

		if (pausedForOtherMedia) {
			pausedForOtherMedia = false;
			if (isResCallPlay)
				App.mLibWadc.ccnetAudioPlay();
		}
	}

	/**
	 * Stops only when mLibWadc has a channel (number 0 or more), but marks the pause either way so
	 * the next gain clears it.
	 */
	private void pauseInAndroid() {

		if (!pausedForOtherMedia) {
			pausedForOtherMedia = true;
			if (App.mLibWadc.getCurrentChannelNumber() >= 0) {
				isResCallPlay = true;
				App.mLibWadc.ccnetAudioStop();
			}
		}
	}

	/**
	 * Called from onDestroy. PLUTO closes the whole library; other servers stop the mLibWadc
	 * stream if a channel is set.
	 */
	private void stopMusic() {
		if (app.mWhichServer == AppConstants.PLUTO)
			libListenWiFi.getInstance().close();
		else {
			if (App.mLibWadc.getCurrentChannelNumber() >= 0) {
				isResCallPlay = true;
				App.mLibWadc.ccnetAudioStop();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		L.e("OnDestroyed Call");
		// Playback ends with the activity: the Wi-Fi library is closed, or the mLibWadc stream is
		// stopped.
		stopMusic();
		if (tManager != null && listenerPL != null)
			tManager.listen(listenerPL, PhoneStateListener.LISTEN_NONE);
	}

	private TelephonyManager tManager;
	private ListenToPhoneStatePL listenerPL;
	/**
	 * Set on prev and next. It returns false so the touch still reaches the click listener and
	 * onClick runs; the same drawable is set on press and on release.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@SuppressLint("NewApi")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			ImageView iv = (ImageView) v;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				switch (v.getId()) {
				case R.id.imgPrev:
					iv.setImageResource(R.drawable.prev);

					break;
				case R.id.imgNext:
					iv.setImageResource(R.drawable.next);

					break;
				default:
					break;
				}
				break;
			case MotionEvent.ACTION_UP:
				switch (v.getId()) {
				case R.id.imgPrev:
					iv.setImageResource(R.drawable.prev);
					break;
				case R.id.imgNext:
					iv.setImageResource(R.drawable.next);
					break;
				default:
					break;
				}
				break;
			}
			return false;
		}
	};

	/**
	 * Library callback on a channel change. The shared app state is updated at once on the calling
	 * thread, while the label is set through runOnUiThread with the same Latin-1 to UTF-8 and HTML
	 * decoding as setChannelName. When the channel list is on screen, ChannelsFragment's static
	 * instance highlights the new row.
	 */
	@Override
	public void channelStatus(final int pos, final String cName,
			final String cPort) {
		L.e("");
		app.AppSelectedPlayingPort = cPort;
		app.AppSelectedPlayingChannel = pos;
		app.AppSelectedChannelName = cName;
		L.e("cName::" + cName + "::cPort::" + cPort + "::pos::" + pos);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				L.e("");
				String name = "";
				try {

					name = new String(cName.getBytes("ISO-8859-1"), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				String decodedName = Html.fromHtml(name).toString();
				L.e("decodedName::" + decodedName);
				tvChannelName.setText(decodedName);
			}
		});
		if (app.AppIsChannelVisible) {
			L.e("");
			ChannelsFragment.cInstance.channelHighlight();
		}
	}

	/**
	 * Called when playback is started or stopped outside this screen, such as from the
	 * notification; it updates AppIsPlaying and the button without calling either back end.
	 */
	@Override
	public void onStopPlay(boolean isPlay) {
		L.e("isPlay:::" + isPlay);
		app.AppIsPlaying = isPlay;
		if (isPlay)
			imgPlayStop.setImageResource(R.drawable.stop);
		else
			imgPlayStop.setImageResource(R.drawable.play);
	}

	/**
	 * Pauses mLibWadc while a call rings or is active and resumes it on idle, keeping its own
	 * pausedForPhoneCall flag apart from the audio-focus one.
	 */
	private class ListenToPhoneStatePL extends PhoneStateListener {
		private boolean pausedForPhoneCall = false;

		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				resumeInAndroid();
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				pauseInAndroid();
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				pauseInAndroid();
				break;
			}
		}

		private void resumeInAndroid() {
			if (pausedForPhoneCall) {
				pausedForPhoneCall = false;
				// Resumes only if this listener paused playback and AppIsPlaying is still true, so
				// a stream stopped during the call stays stopped.
				if (isResCallPlay && app.AppIsPlaying)
					App.mLibWadc.ccnetAudioPlay();
			}
		}

		private void pauseInAndroid() {
			if (!pausedForPhoneCall) {
				pausedForPhoneCall = true;
				if (App.mLibWadc.getCurrentChannelNumber() >= 0) {
					isResCallPlay = true;
					App.mLibWadc.ccnetAudioStop();
				}
			}
		}
	}
}
