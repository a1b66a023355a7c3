package com.ralrinor.personallistening.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.ralrinor.personallistening.App;
import com.ralrinor.personallistening.R;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * OAuth login through TwitterLoginActivity and posting with twitter4j. Addresses come from the
 * twitter4j.* system properties; the consumer key and secret from them too, else from res/values/twitter.xml.
 * The access token is kept in the "twitter" preferences.
 */
public class TwitterHandler {

	private static final String TAG = "TwitterHandler";
	private static final String PREF_TOKEN = "access_token";
	private static final String PREF_SECRET = "access_token_secret";

	private Activity activity;
	private SharedPreferences prefs;
	private Twitter twitter;
	private RequestToken requestToken;

	public TwitterHandler(Activity activity, App app) {
		this.activity = activity;
		prefs = app.getSharedPreferences("twitter", Context.MODE_PRIVATE);
		ConfigurationBuilder cb = new ConfigurationBuilder();
		if (System.getProperty("twitter4j.oauth.consumerKey") == null) {
			cb.setOAuthConsumerKey(activity.getString(R.string.twitter_consumer_key));
			cb.setOAuthConsumerSecret(activity.getString(R.string.twitter_consumer_secret));
		}
		twitter = new TwitterFactory(cb.build()).getInstance();
		if (isLoggedInTwitter())
			twitter.setOAuthAccessToken(new AccessToken(prefs.getString(PREF_TOKEN, null), prefs.getString(PREF_SECRET, null)));
	}

	public boolean isLoggedInTwitter() {
		return prefs.contains(PREF_TOKEN);
	}

	/**
	 * Gets a request token and opens the login screen; its result comes back to the activity with
	 * ShareOnTwitterActivity.REQUEST_CODE_FOR_TWITTER.
	 */
	public void LoginTwitter() {
		try {
			requestToken = twitter.getOAuthRequestToken(activity.getString(R.string.twitter_callback_url));
			Intent intent = new Intent(activity, TwitterLoginActivity.class);
			intent.putExtra(TwitterLoginActivity.EXTRA_AUTH_URL, requestToken.getAuthorizationURL());
			activity.startActivityForResult(intent, ShareOnTwitterActivity.REQUEST_CODE_FOR_TWITTER);
		} catch (TwitterException e) {
			Log.e(TAG, "request token", e);
			((TwitterListener) activity).onTwittCompleted(false);
		}
	}

	/**
	 * Turns the verifier returned by the login screen into an access token and stores it.
	 */
	public void storeData(Intent data) {
		try {
			AccessToken token = twitter.getOAuthAccessToken(requestToken, data.getStringExtra(TwitterLoginActivity.EXTRA_VERIFIER));
			prefs.edit().putString(PREF_TOKEN, token.getToken()).putString(PREF_SECRET, token.getTokenSecret()).commit();
		} catch (TwitterException e) {
			Log.e(TAG, "access token", e);
		}
	}

	/**
	 * Posts the status in the background and reports the outcome to the activity's onTwittCompleted.
	 */
	public void twitt(final StatusUpdate status, String post) {
		Log.v(TAG, "twitt: " + post);
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					twitter.updateStatus(status);
					return true;
				} catch (Exception e) {
					// A refused post (TwitterException) or no access token (IllegalStateException).
					Log.e(TAG, "update status", e);
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				((TwitterListener) activity).onTwittCompleted(result);
			}
		}.execute();
	}
}
