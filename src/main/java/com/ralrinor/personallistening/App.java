/*
 * Application singleton that holds state shared by the activities: playback and selection flags,
 * caption and CMS text maps keyed by code, the database helper and one static LibWadc. onCreate
 * copies the bundled SQLite database from assets on first run and then opens DatabaseHelper.
 * getLanguageCaption makes sure the given prefs hold a language and reloads the captions and CMS
 * pages for it. initLibrary runs the native init guarded by AppIsInit. The constructor stores
 * itself in the static instance, so getAppInstance works as soon as the object is built.
 */
package com.ralrinor.personallistening;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.eldavan.libwadc.LibWadc;
import com.facebook.model.GraphPlace;
import com.ralrinor.personallistening.databases.DatabaseHelper;
import com.ralrinor.personallistening.model.CMS;
import com.ralrinor.personallistening.model.Caption;
import com.ralrinor.personallistening.model.Language;
import com.sdk.ralrinor.utils.AppConstants;
import com.sdk.ralrinor.utils.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class App extends Application {

	/**
	 * String.hashCode is specified by the language, so this notification id is the same on every
	 * run.
	 */
	public static final int MUSIC_NOTI = "com.ralrinor.personallistening".hashCode();

	public boolean AppIsPlaying;
	public boolean AppIsLoadFirstTime;
	public boolean AppIsChannelVisible;
	public int AppSelectedChannel;
	public String AppSelectedChannelName;
	public String AppSelectedPlayingPort;
	public int AppSelectedPlayingChannel;
	public ArrayList<String> channelsList;
	public String AppVenueName;
	public int mWhichServer;// use for check plutoServer or PersonalListening
	public String screen;
	public boolean AppIsInit;
	private GraphPlace selectedPlace;
	public boolean isShowBluetoothMessage;
	/**
	 * Static and shared by all activities; initLibrary creates a new one if it has been set to
	 * null.
	 */
	public static LibWadc mLibWadc;

	public boolean isNewList;

	/**
	 * Keyed by caption code such as "XXGHELP". getLanguageCaption replaces both maps, so readers
	 * should read the field again after a language change.
	 */
	public HashMap<String, Caption> caption = new HashMap<String, Caption>();
	public HashMap<String, CMS> cms = new HashMap<String, CMS>();
	public DatabaseHelper dbHelper = null;

	public App() {
		this.AppIsPlaying = true;
		this.AppIsLoadFirstTime = true;
		this.AppIsChannelVisible = true;
		this.AppSelectedChannel = -1;
		this.AppSelectedPlayingPort = null;
		this.AppSelectedChannelName = null;
		this.screen = "";
		isShowBluetoothMessage = false;
		isNewList = false;
		setInstance(this);
	}

	@Override
	public void onCreate() {
		// The LibWadc is built here, but its native init waits for initLibrary; AppIsInit false
		// records that.
		mLibWadc = new LibWadc();
		AppIsInit = false;
		try {

			// create database
			copyDataBase();
			dbHelper = new DatabaseHelper(this);

		} catch (IOException e) {
			e.printStackTrace();
		}
		super.onCreate();
	}

	/**
	 * Handles three cases: with no languageId, English defaults are written; with an id found in
	 * the database, the name and flag are refreshed from it; with an unknown id, the English
	 * defaults are written again. Captions and CMS pages are then loaded for the resulting id, so
	 * dbHelper must be non-null.
	 */
	public void getLanguageCaption(SharedPreferences prefs) {
		if (!prefs.contains("languageId")) {
			SharedPreferences.Editor edt = prefs.edit();
			edt.putString("languageName", "English");
			edt.putString("languageId", "574403c12bb3784068841815");
			edt.putString("languageFlag", "file:///android_asset/images/us.jpg");
			edt.commit();
		} else {
			Language lang = dbHelper.getLanguageNameFlag(prefs.getString("languageId", ""));
			if (lang != null) {
				SharedPreferences.Editor edt = prefs.edit();
				edt.putString("languageName", lang.languageName);
				edt.putString("languageFlag", lang.flag);
				edt.commit();
			} else {
				SharedPreferences.Editor edt = prefs.edit();
				edt.putString("languageName", "English");
				edt.putString("languageId", "574403c12bb3784068841815");
				edt.putString("languageFlag", "file:///android_asset/images/us.jpg");
				edt.commit();
			}
		}
		String lanid = prefs.getString("languageId", "");
		// The current map is passed in, and whatever map the helper returns replaces the field.
		caption = dbHelper.getCaptionList(caption, lanid);
		cms = dbHelper.getCMSList(cms, lanid);
	}

	// copy database from assets folder
	void copyDataBase() throws IOException {
		// The gate reads the default shared preferences, and an existing database file is never
		// overwritten.
		if (!PreferenceManager.getDefaultSharedPreferences(this).contains("languageId")) {
			String DB_PATH = getDatabasePath("ListenWiFi.sqlite").getParent() + "/";
			OutputStream myOutput;
			int length;
			byte[] buffer;
			InputStream myInput = null;
			File f = new File(DB_PATH);
			if (!f.exists()) {
				f.mkdir();
			}
			String outFileName = DB_PATH + "ListenWiFi.sqlite";
			File outFile = new File(outFileName);
			if (!outFile.exists()) {
				myOutput = new FileOutputStream(outFileName);
				buffer = new byte[1024];
				try {
					myInput = getAssets().open("sqlite/ListenWiFi.sqlite");
					// The file is copied in 1024-byte chunks; read returns -1 at end of stream,
					// which ends the loop.
					while ((length = myInput.read(buffer)) > 0) {
						myOutput.write(buffer, 0, length);
					}
					myOutput.flush();
				} catch (IOException e) {
					// A partial copy is removed, so the next start copies again.
					outFile.delete();
					throw e;
				} finally {
					if (myInput != null)
						myInput.close();
					myOutput.close();
				}
			}
		}
	}

	public static App getAppInstance() {
		return App.instance;
	}

	public static App instance;

	public void setInstance(App instance) {
		App.instance = instance;
	}

	/**
	 * AppIsInit keeps LibWadc.init, which enables Wi-Fi, takes the lock and creates the engine, to
	 * one run. If mLibWadc has been nulled after init, a new one is built and initialized. Any
	 * exception is printed and swallowed; if init throws, the flag is never set, so a later call
	 * tries again.
	 */
	public void initLibrary() {
		try {
			L.e("isinit-->" + AppIsInit);
			if (!AppIsInit) {
				if (mLibWadc != null) {
					mLibWadc.init(getApplicationContext(), AppConstants.BUFFER_TL);
					AppIsInit = true;
				} else {
					mLibWadc = new LibWadc();
					mLibWadc.init(getApplicationContext(), AppConstants.BUFFER_TL);
					AppIsInit = true;
				}
			} else {
				if (mLibWadc != null) {
					L.v("mLibWadc NOT null");
				} else {
					L.v("mLibWadc null");
					mLibWadc = new LibWadc();
					mLibWadc.init(getApplicationContext(), AppConstants.BUFFER_TL);
					AppIsInit = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public GraphPlace getSelectedPlace() {
		return selectedPlace;
	}

	public void setSelectedPlace(GraphPlace selectedPlace) {
		this.selectedPlace = selectedPlace;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		L.e("onTerminate");
	}

	public static final int LOLLIPOP_VERSION = 21;
	/**
	 * Read once, when the class is initialized.
	 */
	public static final int CURRENT_VERSION = Build.VERSION.SDK_INT;
}
