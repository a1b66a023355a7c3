/*
 * Lets the user write a text post, optionally tag it with a nearby place, and publish it to their
 * Facebook feed through the Facebook SDK's Session and Request classes. Tapping post runs
 * publishStory: it opens a session through createFacebookConnection if none is usable, fetches the
 * app's Graph object to read its logo_url, and then share checks for publish_actions and posts to
 * me/feed. Tapping the location icon reads a device location and starts PickPlaceActivity. The
 * chosen place comes back through the App instance and onActivityResult, and its id becomes part
 * of the post. The flags isPublishingOnLogin, isLocationOnLogin and pendingPublishReauthorization
 * record which action to resume once the session status callback reports an open session or a
 * granted permission.
 */
package com.ralrinor.personallistening.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphLocation;
import com.facebook.model.GraphPlace;
import com.ralrinor.personallistening.App;
import com.ralrinor.personallistening.R;
import com.sdk.ralrinor.utils.L;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shared touch listener only changes alpha and returns false, so clicks still reach the click
 * listeners; the annotation silences the lint check on touch listeners set on clickable views.
 */
@SuppressLint("ClickableViewAccessibility")
public class ShareOnFacebookActivity extends Activity {
	
	private static final String TAG = ShareOnFacebookActivity.class.getName();
	private EditText editText;
	private Session currentSession;
	private ProgressDialog pDialog;
	private AlertDialog errorDialog;
	private String locationId;
	/**
	 * Bundle key under which pendingPublishReauthorization is saved in onSaveInstanceState and
	 * read back in onCreate.
	 */
	private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
	/**
	 * Set by share when it has to ask for publish_actions; the session status callback then calls
	 * publishStory again and clears it.
	 */
	private boolean pendingPublishReauthorization = false;
	/**
	 * Request code of the session's login activity; onActivityResult compares against it to close
	 * the progress dialog when login is cancelled before a session exists.
	 */
	private static final int FACEBOOK_LOGIN = Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE;
	/**
	 * isPublishingOnLogin is set when publishStory finds no usable session, isLocationOnLogin when
	 * the place picker does; the status callback and onFBPostLoginSuccess resume the matching
	 * action.
	 */
	private boolean isPublishingOnLogin = false, isLocationOnLogin = false;
	TextView postBtn;
	TextView actionTitle;
	App app;
	private LocationManager locMan;
	private Location myLocation;
	/**
	 * Request code for PickPlaceActivity; onActivityResult routes it to displaySelectedPlace.
	 */
	private static final int PLACE_ACTIVITY = 1;
	private GraphPlace selection;
	private TextView locationtext;
	private ImageView imgGetlocation;

	/**
	 * Permission that share needs before posting, checked with isSubsetOf against the session's
	 * granted list.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_facebook);
        actionTitle = (TextView) findViewById(R.id.actionbar_title);
        postBtn = (TextView) findViewById(R.id.actionbar_post);
		locationtext = (TextView) findViewById(R.id.location_view);
		editText = (EditText) findViewById(R.id.post_edit);
		View backBtn = findViewById(R.id.back_btn);
		imgGetlocation = (ImageView) findViewById(R.id.set_location);
		// The three views share one listener that gives press feedback by dimming.
		postBtn.setOnTouchListener(touchListener);
		backBtn.setOnTouchListener(touchListener);
		imgGetlocation.setOnTouchListener(touchListener);


        backBtn.setVisibility(View.VISIBLE);
        postBtn.setVisibility(View.VISIBLE);
		app = App.getAppInstance();
        postBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                publishStory();
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
		
		imgGetlocation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// On the first tap getMyLocation may still yield null, since it returns only a
				// cached fix; the picker then does not open, and a later tap can use the fix that
				// the single update delivers to locListener.
				if (myLocation == null) {
					getMyLocation();
				}
				if (myLocation != null) {
					onClickPickPlace();
				}
			}
		});

		
		
		// Restoring the flag lets a permission request started before the activity was recreated
		// still lead to a post.
		if (savedInstanceState != null) {
			pendingPublishReauthorization = savedInstanceState.getBoolean(PENDING_PUBLISH_KEY, false);
		}
	}
	
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Halves opacity on press and restores it on release; returning false leaves the event
			// to the click listener.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				v.setAlpha(0.5f);
			}
				break;
			case MotionEvent.ACTION_UP: {
				v.setAlpha(1.0f);
			}
				break;
			default:
				break;
			}
			return false;
		}
	};

	@Override
    protected void onResume() {
         super.onResume();

		// Every caption key used here must exist in app.caption. An empty post text gets its
		// default, with the cursor placed at the end; a typed one stays.
		actionTitle.setText(app.caption.get("XXSFFACEBOOK").captionValue);
		postBtn.setText(app.caption.get("XXSFPOST").captionValue);
		// A picked place (set in onActivityResult, which runs just before this) keeps its label.
		if (locationId == null)
			locationtext.setText(app.caption.get("XXSFSETLOCATION").captionValue);
		if (editText.getText().length() == 0) {
			editText.setText(app.caption.get("XXSFPFLV").captionValue);
			editText.setSelection(app.caption.get("XXSFPFLV").captionValue.length());
		}
		
	}

	@Override
	protected void onDestroy() {
        super.onDestroy();
		getContext().setResult(Activity.RESULT_OK);
        // Stops any single update still pending so locListener is not called after destroy.
        if (locMan != null) {
            locMan.removeUpdates(locListener);
        }
        // An opened session is closed and its cached token cleared, so the next visit to this
        // screen opens a fresh session.
        if (currentSession != null) {
            if (currentSession.isOpened()) {
            	currentSession.closeAndClearTokenInformation();
            }
        }
    }

	private ShareOnFacebookActivity getContext() {
		return this;
	}

	private LocationListener locListener = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onLocationChanged(Location location) {
			// Only the first fix is kept; later updates are ignored while myLocation is set.
			if (myLocation == null) {
				myLocation = new Location(location);
			}
		}
	};

	private void getMyLocation() {
		if (locMan == null) {
			locMan = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
		}
		// getting GPS status
		boolean isGPSEnabled = locMan.isProviderEnabled(LocationManager.GPS_PROVIDER);

		// getting network status
		boolean isNetworkEnabled = locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		// With both providers off, an error dialog is shown and myLocation is left as it was, null
		// on a first call.
		if (!isGPSEnabled && !isNetworkEnabled) {
			// no location provider is enabled
			onErrorMessage(app.caption.get("XXGLOCATIONDISABLED").captionValue, app.caption.get("XXGLNEEDLOCATIONPLSTURNON").captionValue);
		} else {
			myLocation = getBestLocation();
		}
	}

	/**
	 * Queries GPS when it is enabled, otherwise the network provider: reads that provider's last
	 * known fix and requests one fresh update on the main looper for locListener. Returns
	 * whichever fix is non-null, or null when the provider has nothing cached.
	 */
	private Location getBestLocation() {
		Location gpslocation = null;
		Location networkLocation = null;
		if (locMan.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			gpslocation = locMan.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			locMan.requestSingleUpdate(LocationManager.GPS_PROVIDER, locListener, getContext().getMainLooper());

		} else if (locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			networkLocation = locMan.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			locMan.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locListener, getContext().getMainLooper());
		}
		// With both fixes, a newer GPS fix wins; otherwise network wins only if it is both more
		// accurate (smaller radius) and newer. Example: GPS 50 m at time 100 and network 20 m at
		// time 200 return the network fix.
		if (gpslocation != null && networkLocation != null) {
			if (gpslocation.getTime() > networkLocation.getTime()) {
				// Deciding check on time
				Log.e(TAG, "Both are old, returning gps(newer)");
				return gpslocation;
			}

			/**
			 * Check for accuracy here since Accuracy in mts & lesser is better
			 */
			if (networkLocation.getAccuracy() < gpslocation.getAccuracy()) {
				// here we need to check for time factor
				if (networkLocation.getTime() > gpslocation.getTime()) {
					return networkLocation;
				} else {
					return gpslocation;
				}
			} else {
				return gpslocation;
			}
		} else if (gpslocation == null && networkLocation != null) {
			Log.e(TAG, "No GPS Location available.");
			return networkLocation;
		} else if (gpslocation != null && networkLocation == null) {
			Log.e(TAG, "No Network Location available");
			return gpslocation;
		}

		return null;

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		L.v("requestCode::" + requestCode + " result code ::: " + resultCode);
		// With a session, every result goes to the SDK so it can finish login or permission
		// requests and fire the status callback. Without one, a cancelled login closes a showing
		// progress dialog and returns; other results go on to the place check.
		if (currentSession != null) {
			currentSession.onActivityResult(getContext(), requestCode, resultCode, data);
		} else if (requestCode == FACEBOOK_LOGIN && resultCode == RESULT_CANCELED) {
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
				return;
			}
		}

		switch (requestCode) {
		case PLACE_ACTIVITY:
			displaySelectedPlace(resultCode);
			break;
		default:
			break;
		}
	}

	protected void onErrorMessage(String title, String message) {
		// One dialog is built on first use and reused; each call replaces its title and message.
		if (errorDialog == null) {
			errorDialog = new AlertDialog.Builder(getContext()).setPositiveButton(app.caption.get("XXGOK").captionValue, null).create();
		}

		errorDialog.setTitle(title);
		errorDialog.setMessage(message);
		errorDialog.show();
	}

	private void displaySelectedPlace(int result) {
		// PickPlaceActivity hands the chosen place back through the App instance, not the intent,
		// and resultCode is not read, so a pick that leaves no selection keeps the current label.
		App application = (App) getContext().getApplication();
		selection = application.getSelectedPlace();
		if (selection != null) {
			Log.e("check", selection.getInnerJSONObject().toString());
			// locationId becomes the place parameter of the next post and stops onResume from
			// resetting the label.
			locationId = selection.getId();
			Log.e("id", "null " + selection.getId());
			GraphLocation location = selection.getLocation();
			double lat = location.getLatitude();
			double lon = location.getLongitude();
			String text = "- at " + selection.getName().toString() ;
			locationtext.setText(text);
			locationtext.setVisibility(View.VISIBLE);
		}
	}

	public void createFacebookConnection() {
		try {
			// Each call builds a new Session, makes it the active one and replaces currentSession.
			currentSession = new Session(getContext());
			Session.setActiveSession(currentSession);

			Session.StatusCallback statusCallback = new Session.StatusCallback() {
				@Override
				public void call(Session session, SessionState state, Exception exception) {
					String logstr = "Facebook session status changed - " + session.getState() + " - Exception: " + exception;
					Log.e("Facebook test", logstr);

					// Branches are tried in order: an exception closes the progress dialog; an
					// open session with a pending place pick starts the picker; otherwise an open
					// session, or one holding publish_actions, reruns publishStory if a post was
					// waiting for login or for the permission.
					if (exception != null && pDialog != null && pDialog.isShowing()) {
						pDialog.dismiss();
					}

					else if (session.isOpened() && isLocationOnLogin) {
						isLocationOnLogin = false;
						onClickPickPlace();
					} else if (session.isOpened() || session.getPermissions().contains("publish_actions")) {
						if (isPublishingOnLogin || pendingPublishReauthorization) {
							pendingPublishReauthorization = false;
							publishStory();
						}
					} else if (session.isOpened()) {
						Session.OpenRequest open = new Session.OpenRequest(getContext()).setCallback(this);

						List<String> permissions = new ArrayList<String>();
						permissions.add("publish_actions");
						open.setPermissions(permissions);
						Log.w("Facebook test", "Open for publish");
						session.openForPublish(open);

					}

				}

			};
			
			// A newly built session is neither opened, closed nor opening, so it is opened for
			// read with the callback; any other state goes through openActiveSession with the
			// login UI allowed.
			if (!currentSession.isOpened() && !currentSession.isClosed() && currentSession.getState() != SessionState.OPENING) {
				currentSession.openForRead(new Session.OpenRequest(getContext()).setCallback(statusCallback));
			} else {
				Session.openActiveSession(getContext(), true, statusCallback);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (pDialog != null)
				pDialog.dismiss();
			showMessage(app.caption.get("XXGNOTABLETOCONNECTDUETOLOWINTER").captionValue);
		}

	}

	/**
	 * The OK button finishes the activity, so this is used for errors that end sharing.
	 */
	public void showMessage(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setMessage(message).setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
				
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(PENDING_PUBLISH_KEY, pendingPublishReauthorization);
	}

	/**
	 * Returns true when every element of subset is in superset; an empty subset gives true.
	 */
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Any earlier progress dialog is replaced; the new one stays up until the post callback, an
	 * error path or a cancelled login closes it.
	 */
	private void publishStory() {
		if(pDialog != null) {
			pDialog.dismiss();
			pDialog = null;
		}
		pDialog = ProgressDialog.show(getContext(), "", "Posting...");
		
		// With a usable session, fetches the Graph object at "/" plus the applicationId string and
		// hands its logo_url to share; otherwise it sets isPublishingOnLogin and opens a session,
		// whose callback calls back here.
		if ((currentSession != null) && !currentSession.isClosed()) {
			isPublishingOnLogin = false;
			Request requestProfile = new Request(currentSession, "/" + getResources().getString(R.string.applicationId), null, HttpMethod.GET, new Request.Callback() {
				
				@Override
				public void onCompleted(Response response) {

					// A failed request has no graph object and ends like a reply without logo_url.
					JSONObject sobj = response.getGraphObject() == null ? new JSONObject() : response.getGraphObject().getInnerJSONObject();
					try {
					share(sobj.getString("logo_url"));
					}catch (JSONException e) {
						e.printStackTrace();
						pDialog.dismiss();
						showErrorMsg("Unable to share your content");
					}
				}
			});
			requestProfile.executeAsync();
		} else {
			isPublishingOnLogin = true;
			createFacebookConnection();
		}
	}
	
	
	public void share(final String logoURL) {
		
		// The logo URL is only logged, after a string replacement; no post parameter uses it.
		L.e("responce : " + logoURL.replaceAll("p75x75","p403x403"));
		
		List<String> permissions = currentSession.getPermissions();
		// Nothing is posted until publish_actions is granted; the status callback posts once it is.
		// The request flag survives activity recreation through onSaveInstanceState.
		if (!isSubsetOf(PERMISSIONS, permissions)) {
			pendingPublishReauthorization = true;
			// The SDK shows the permission request; its result arrives in onActivityResult and is
			// forwarded to the session, whose callback sees pendingPublishReauthorization.
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, PERMISSIONS);

			currentSession.requestNewPublishPermissions(newPermissionsRequest);
			return;
		}

		// Post fields: the app name as name and caption, the typed text as description, a fixed
		// link, and the picked place only when one was chosen.
		Bundle postParams = new Bundle();
		postParams.putString("name", getString(R.string.app_name));
		postParams.putString("caption", getString(R.string.app_name));
		postParams.putString("description", editText.getText().toString());
		postParams.putString("link", "http://bit.ly/1RID1mO");
		if (locationId != null) {
			postParams.putString("place", locationId);
		}
		Request.Callback callback = new Request.Callback() {

			@Override
			public void onCompleted(Response response) {

				// A reply with an id shows a success dialog whose OK closes the screen; any other
				// reply shows an error dialog. A toast then shows the SDK error message if there
				// is one, otherwise the post id.
				if(pDialog != null)
				{
					pDialog.dismiss();
				}
				
				// A failed request has no graph object; it goes on to the error handling below.
				JSONObject graphResponse = response.getGraphObject() == null ? new JSONObject() : response.getGraphObject().getInnerJSONObject();

				L.v("sharesocial::" + graphResponse.toString());
				String postId = null;
				try {
					postId = graphResponse.getString("id");
					showSuccessMsg("Status successfully posted on Facebook wall");
				} catch (JSONException e) {
					showErrorMsg("Unable to share your content");
				}
				FacebookRequestError error = response.getError();
				if (error != null) {
					Toast.makeText(getContext().getApplicationContext(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getContext().getApplicationContext(), postId, Toast.LENGTH_LONG).show();
				}
			}
		};

		// The post goes to the user's own feed and is sent asynchronously through
		// RequestAsyncTask.
		Request request = new Request(currentSession, "me/feed", postParams, HttpMethod.POST, callback);

		RequestAsyncTask task = new RequestAsyncTask(request);
		task.execute();
	}
	
	
	protected void showErrorMsg(String msg) {
		new AlertDialog.Builder(getContext()).setMessage(msg).setPositiveButton(app.caption.get("XXGOK").captionValue, null).create().show();
	}
	
	protected void showSuccessMsg(String msg) {
		new AlertDialog.Builder(getContext()).setMessage(msg).setPositiveButton(app.caption.get("XXGOK").captionValue, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
				
			}
		}).create().show();
	}
	
	/**
	 * Resumes whatever was flagged when login was needed; neither flag is reset here, and
	 * publishStory clears isPublishingOnLogin once it finds a usable session.
	 */
	public void onFBPostLoginSuccess() {
		if (isPublishingOnLogin) {
			publishStory();
		}
		if (isLocationOnLogin) {
			onClickPickPlace();
		}

	}
	private void onClickPickPlace() {

		// Exceptions from starting the picker are printed and dropped, leaving the screen as it
		// was.
		try {
			startPickPlaceActivity(myLocation);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void startPickPlaceActivity(Location location) {
		// Needs an open session. Clearing the stored place first means displaySelectedPlace sees
		// only this pick; without a session, the flag is set and login starts, and the callback
		// reopens the picker. The location passed may be null.
		if ((currentSession != null) && currentSession.isOpened()) {
			App application = (App) getContext().getApplication();
			application.setSelectedPlace(null);
			// Start the Place Picker activity
			Intent intent = new Intent(getContext(), PickPlaceActivity.class);
			PickPlaceActivity.populateParameters(intent, location, null);
			startActivityForResult(intent, PLACE_ACTIVITY);
		} else {
			isLocationOnLogin = true;
			createFacebookConnection();
		}
	}

	/**
	 * @param msg
	 *            publish failed
	 */
	public void onFBPostLoginFailed(String msg) {
		// Shows the message in a dialog whose OK just closes it, leaving the screen open.
		showErrorMsg(msg);
	}

}
