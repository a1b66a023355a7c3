/*
 * Wraps the Facebook Session lifecycle for one Activity. initSession reuses or builds the active
 * session and starts opening it, onResponseHandle forwards the activity result, and closeSession
 * discards it. Every open uses one HandlerFBStatus callback, created lazily and shared across
 * calls. The session field mirrors the SDK's static active session, so both are updated together
 * whenever a new one is built.
 */
package com.ralrinor.personallistening.share;

import android.app.Activity;
import android.content.Intent;

import com.facebook.Session;
import com.sdk.ralrinor.utils.L;

import java.util.ArrayList;
import java.util.List;

public class FBSession {

	private Activity activity;

	private HandlerFBStatus handleFB;

	/**
	 * Read permissions used only when opening a session that is neither opened nor closed; filled
	 * once in the constructor.
	 */
	private List<String> permissions = new ArrayList<String>();

	private Session session;

	public FBSession(Activity activity) {
		this.activity = activity;

		permissions.add("user_about_me");
		permissions.add("email");
		permissions.add("read_stream");

	}

	public void initSession() {
		
		session = Session.getActiveSession();
		L.v("session:::" + session);
		
		// A missing or closed active session is replaced by a new one, registered as active so
		// later static calls see it.
		if (session == null || session.getState().isClosed()) {
			session = new Session.Builder(activity).build();
			L.v("session:::" + session);
			Session.setActiveSession(session);
		}

		if (handleFB == null) {
			handleFB = new HandlerFBStatus(activity);
			L.v("handleFB:::" + handleFB);
		}
		String state=session.getState().toString();
		L.v("state:::" + state);
		// A session left in the OPENING state is closed and its token cleared. A fresh active
		// session is then built before opening again.
		if(state.equals("OPENING")){
			L.v("state:::" + state);
			session.closeAndClearTokenInformation();
			L.v("session:::" + session);
			session=null;
			 if (session == null || session.getState().isClosed()) {
					session = new Session.Builder(activity).build();
					Session.setActiveSession(session);
					
				}
			
		}
		
		L.v("session.isOpened():::" + session.isOpened());
		L.v("session.isClosed():::" + session.isClosed());


		// Opened or closed sessions go through openActiveSession with login UI allowed. A created
		// but unopened session is opened for read with the permissions list.
		if (session.isOpened() || session.isClosed()) {
			Session.openActiveSession(activity, true, handleFB);
		} else {
			session.openForRead(new Session.OpenRequest(activity)
					.setPermissions(permissions).setCallback(handleFB));
			L.v("session.:::" + session);
		}
	}

	public void onResponseHandle(int requestCode, int resultCode, Intent data) {

		if (handleFB == null) {
			handleFB = new HandlerFBStatus(activity);
			L.v("handleFB.:::" + handleFB);
		}
		
		// Falls back to the static active session when initSession has not set the field.
		if(session==null){
			session=Session.getActiveSession();
			L.v("session.:::" + session);
		}
			
		
		if(session!=null){
			L.v("session.:::" + session);
			session.onActivityResult(activity, requestCode, resultCode, data);
		}

		Session currentSession = Session.getActiveSession();
		// If the result left the active session missing or closed, a fresh one is built and stored
		// in both the static slot and the field.
		if (currentSession == null || currentSession.getState().isClosed()) {
			currentSession = new Session.Builder(activity).build();
			Session.setActiveSession(currentSession);
			session = currentSession;
		}

		if (session.isOpened()) {

			L.v("session.isOpened().:::" + session.isOpened());

			Session.openActiveSession(activity, true, handleFB);

		}

	}

	/**
	 * Clears the cached token as well, so the next initSession builds a new session.
	 */
	public void closeSession() {

		if (session != null) {
			session.closeAndClearTokenInformation();
			L.v("session.:::" + session);
		}
		session = null;

	}

	public Session getSession() {
		return session;
	}
}
