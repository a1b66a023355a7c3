/*
 * Unbound service that runs when the user removes the app's task. It resets the shared playback
 * and channel state on the App instance, then closes the libListenWiFi instance.
 */
package com.ralrinor.personallistening.servicess;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ralrinor.personallistening.App;
import com.sdk.ralrinor.libListenWiFi;
import com.sdk.ralrinor.utils.L;

public class ApplicationKillEvent extends Service{
	
	public ApplicationKillEvent() {
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		// The state reset runs before the framework's own task-removal handling.
		stopMusic();
		super.onTaskRemoved(rootIntent);
	}
	
	private void stopMusic(){
		L.e("");
		
		App app=App.getAppInstance();
		// Resets to first-load values: playing flag true, channel indexes -1, port and name null,
		// screen empty.
		app.AppIsPlaying=true;
		app.AppIsLoadFirstTime=true;
		app.AppSelectedChannel=-1;
		app.AppSelectedPlayingChannel=-1;
		app.AppSelectedPlayingPort=null;
		app.AppSelectedChannelName=null;
		app.screen="";
		libListenWiFi.getInstance().close();
	}
}
