/*
 * Session status callback that acts once a session is open. It requests the current user's profile
 * asynchronously and dismisses any progress dialog. It then closes the session, clears its token,
 * and reads name, email and id from the profile JSON. Only the first and last names are logged;
 * the parsed values stay local to the callback.
 */
package com.ralrinor.personallistening.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.sdk.ralrinor.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

public class HandlerFBStatus implements Session.StatusCallback {

	private static final String TAG = "HandlerFBStatus";

	private Activity activity;
	private ProgressDialog pDialog;

	public HandlerFBStatus(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void call(Session session, SessionState state, Exception exception) {

		// Any other state is ignored, as is the exception argument.
		if (session.isOpened()) {
			L.v("newMeRequest");
			Request.newMeRequest(session, new Request.GraphUserCallback() {
				public void onCompleted(GraphUser user, Response response) {
					// A null user, such as from an error response, leaves the session open and the
					// dialog showing.
					if (user != null) {
						String jsonstr = user.getInnerJSONObject().toString();
						if (pDialog != null) {
							pDialog.dismiss();
						}
						Log.e("response", jsonstr);
						session.closeAndClearTokenInformation();
						pDialog = null;
						JSONObject json;
						// Defaults are the key names themselves, plus a single space for the id.
						// They are kept when a key is absent or parsing fails.
						String firstName = "first_name";
						String lastName = "last_name";
						String email = "email";
						String fbuid = " ";
						try {
							json = new JSONObject(jsonstr);
							if (json.has("email"))
								email = json.getString("email");
							if (json.has("first_name"))
								firstName = json.getString("first_name");
							if (json.has("last_name"))
								lastName = json.getString("last_name");
							if (json.has("id"))
								fbuid = json.getString("id");

							
							} catch (JSONException e1) {
							e1.printStackTrace();
						}
						Log.v(TAG, "firstName-->" + firstName);
						Log.v(TAG, "lastName-->" + lastName);
					}
				}
				
			}).executeAsync();
		}
	}
	
}
