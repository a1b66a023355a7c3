/*
 * Composes a Twitter post from the typed text and an optional device location and sends it through
 * TwitterHandler. Post first checks for a login session. Without one, handler.LoginTwitter starts
 * the login, and its result returns to onActivityResult, where it is stored and leads to
 * loginAfterAction. With a session, loginAfterAction runs directly. loginAfterAction shows a
 * progress dialog and posts, and onTwittCompleted, the TwitterListener callback, closes the dialog
 * and reports the outcome. The location comes from getBestLocation or is filled in later by
 * locListener.
 */
package com.ralrinor.personallistening.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrinor.personallistening.App;
import com.ralrinor.personallistening.R;
import com.sdk.ralrinor.utils.L;
import com.sdk.ralrinor.utils.Utils;

import twitter4j.GeoLocation;
import twitter4j.StatusUpdate;

public class ShareOnTwitterActivity extends Activity implements TwitterListener{

	
	TwitterHandler handler;
	App app;
	TextView actionTitle, postBtn;
	private EditText editPost;
	private ImageView getlocation;
	private TextView locationtext;
	private LocationManager locMan;
	/**
	 * Request code for the login result; onActivityResult acts only on this code together with
	 * RESULT_OK.
	 */
	public static final int REQUEST_CODE_FOR_TWITTER = 8000;
	/**
	 * Created on the first call to onErrorMessage and reused, with a new title and message, for
	 * later errors.
	 */
	private AlertDialog errorDialog;
	/**
	 * Location attached to the post; it stays null until getBestLocation or locListener finds one.
	 */
	private Location myLocation;
	
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Half opacity while pressed, full on release; returning false lets the click
            // listeners still fire.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                	  v.setAlpha(.5f);
                    break;
                case MotionEvent.ACTION_UP:
                    
                	v.setAlpha(1f);
                	
                    break;
               
            }
          
            return false;
        }

	};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_facebook);
        app = App.getAppInstance();
        handler = new TwitterHandler(this, app);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		{
			// Permits every operation under the main thread's policy, so disk or network work done
			// there raises no StrictMode violation.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
			.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
        
        actionTitle = (TextView) findViewById(R.id.actionbar_title);
        postBtn=(TextView) findViewById(R.id.actionbar_post);
        editPost=(EditText) findViewById(R.id.post_edit);
        getlocation = (ImageView) findViewById(R.id.set_location);
        locationtext = (TextView) findViewById(R.id.location_view);
        
        View backBtn = findViewById(R.id.back_btn);
        backBtn.setVisibility(View.VISIBLE);
        
        postBtn.setVisibility(View.VISIBLE);
        postBtn.setOnTouchListener(touchListener);
        backBtn.setOnTouchListener(touchListener);
        getlocation.setOnTouchListener(touchListener);
        
        
        postBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Whitespace-only text counts as empty; it is flagged on the field, and no login
				// or post is started.
				if (editPost.getText().toString().trim().equals("")) {
					editPost.requestFocus();
					editPost.setError("Empty post cannot update");
				} else {
					
					if (!handler.isLoggedInTwitter()) {
						handler.LoginTwitter();
					} else {
						loginAfterAction();
					}
				}
				
			}
		});
		
        backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
				
			}
		});
        getlocation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				getMyLocation();
				
			}
		});
        
    }
	@Override
	protected void onResume() {
	    super.onResume();
	    actionTitle.setText(app.caption.get("XXSTTWITTER").captionValue);
	    postBtn.setText(app.caption.get("XXSTPOST").captionValue);
	    // An empty post text gets the caption with the cursor at its end; a typed one stays, and
	    // so does the label of a location already found.
	    if (editPost.getText().length() == 0) {
	        editPost.setText(app.caption.get("XXSTPFLR").captionValue);
	        editPost.setSelection(app.caption.get("XXSTPFLR").captionValue.length());
	    }
	    if (myLocation == null)
	        locationtext.setText(app.caption.get("XXSFSETLOCATION").captionValue);
	}

	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // Runs only if getMyLocation created locMan; removing locListener stops pending single
	    // updates from reaching the destroyed activity.
	    if (locMan != null)
	        locMan.removeUpdates(locListener);
	}
	
	protected void onErrorMessage(String title, String message) {
		if (errorDialog == null) {
			errorDialog = new AlertDialog.Builder(getContext()).setPositiveButton(app.caption.get("XXGOK").captionValue, null).create();
		}
		errorDialog.setTitle(title);
		errorDialog.setMessage(message);
		errorDialog.show();
	}
	
	 private void getMyLocation(){
			// The manager is fetched on first use and kept for later calls and for onDestroy.
			if (locMan == null)
				locMan = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			
			if (!locMan.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				onErrorMessage(app.caption.get("XXGLOCATIONDISABLED").captionValue,
						app.caption.get("XXGLNEEDLOCATIONPLSTURNON").captionValue);
			} else {
				// When a last known fix exists, it is shown as "latitude,longitude". Otherwise
				// only a toast appears, and locListener may fill in the label once a fresh fix
				// arrives.
				myLocation = getBestLocation();
				if(myLocation==null) {
					Toast.makeText(getContext(), "Location is null", Toast.LENGTH_LONG).show();
				} else {
					locationtext.setText(myLocation.getLatitude()+","+myLocation.getLongitude());
				}
			}
		}
	 
	 private LocationListener locListener = new LocationListener() { 
 		public void onLocationChanged(Location location) {
 			// Accepts a fix only while myLocation is still null, that is when getBestLocation
 			// found none; any later update leaves myLocation unchanged.
 			if (myLocation == null) {
 				myLocation = new Location(location);
 				locationtext.setText(myLocation.getLatitude()+","+myLocation.getLongitude());
 			}
 		}
 		public void onProviderDisabled(String provider) {
 			// Unused, required by the LocationListener interface
 		}
 		public void onProviderEnabled(String provider) {
 			// Unused, required by the LocationListener interface
 		}
 		public void onStatusChanged(String provider, int status, Bundle extras) {
 			// Unused, required by the LocationListener interface
 		}
 	};
 	
	
	/**
	 * Reads each enabled provider's last known fix and requests one fresh update per provider,
	 * delivered to locListener on the main looper. With both fixes, a newer GPS fix wins;
	 * otherwise the network fix wins only if it is both newer and more accurate (smaller radius).
	 * For example, GPS at time 100 with accuracy 30 and network at time 200 with accuracy 10 gives
	 * the network fix; with network accuracy 50 the GPS fix is kept. A single fix is returned as
	 * is, and no fix gives null.
	 */
	private Location getBestLocation() {
		boolean gps_enabled, network_enabled;
		Location mylocation;
		Location gpslocation;
		Location networklocation;
		mylocation = null;
		gpslocation = null;
		networklocation = null;
		gps_enabled = locMan.isProviderEnabled(LocationManager.GPS_PROVIDER);
		network_enabled = locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
// get last known GPS location and request a fresh fix
		if (gps_enabled) {
			gpslocation = locMan.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			locMan.requestSingleUpdate(LocationManager.GPS_PROVIDER, locListener, getMainLooper());
		}
// get last known network location and request a fresh fix
		if (network_enabled) {
			networklocation = locMan.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			locMan.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locListener, getMainLooper());
		}
		if (gpslocation != null && networklocation != null) {
			if (gpslocation.getTime() > networklocation.getTime()) {
				L.v("Both are old, returning gps(newer)");
				mylocation = gpslocation;
			} else {
				if (networklocation.getAccuracy() < gpslocation.getAccuracy() &&
						networklocation.getTime() > gpslocation.getTime())
					mylocation = networklocation;
				else
					mylocation = gpslocation;
			}
		} else if (gpslocation == null && networklocation != null) {
			L.v("No GPS Location available.");
			mylocation = networklocation;
		} else if (gpslocation != null && networklocation == null) {
			L.v("No Network Location available");
			mylocation = gpslocation;
		}
		return mylocation;
	}
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, such as a cancelled login, does nothing.
		L.v("requestCode::: "+requestCode+"::::resultCode::: "+resultCode);
		if (requestCode == REQUEST_CODE_FOR_TWITTER
				&& resultCode == RESULT_OK) {
			handler.storeData(data);
			loginAfterAction();
		}
	}
	private ShareOnTwitterActivity getContext() {
		return ShareOnTwitterActivity.this;
	}
	@Override
	public void onTwittCompleted(boolean response) {
		// Closes the progress dialog opened in loginAfterAction. Success leaves the screen, while
		// failure keeps it open so the text can be edited and posted again.
		Utils.removeSimpleProgressDialog();
		if (response) {
			Toast.makeText(this, "Your tweet posted successfully!",
					Toast.LENGTH_LONG).show();
			onBackPressed();
		} else {
			Toast.makeText(this, "Tweet failed, may be duplicate tweet!",
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Called directly when already logged in, or after a login result is stored. The tweet is the
	 * trimmed text, a newline and a fixed URL, and coordinates are attached only when myLocation
	 * is set. handler.twitt receives both the StatusUpdate and the trimmed text on its own.
	 */
	public void loginAfterAction() {
		L.v("Login after Call");
		Utils.showSimpleProgressDialog(this, null, "Posting...", false);
		String mtweet = editPost.getText().toString().trim()+"\n"+"http://link.example/share";
		StatusUpdate su = new StatusUpdate(mtweet);
		if (myLocation != null)
			su.setLocation(new GeoLocation(myLocation.getLatitude(), myLocation.getLongitude()));
		handler.twitt(su,editPost.getText().toString().trim());
	}
}
