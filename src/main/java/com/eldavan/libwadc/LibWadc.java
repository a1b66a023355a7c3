/*
 * Wraps the native "ccastnet" library, which finds a server that offers audio channels and plays
 * them. init prepares Wi-Fi and a multicast lock, starts the native network layer with a storage
 * path and buffer level, and then creates the native audio engine and player. destroy stops audio
 * and closes both layers. Every query and channel method first checks ccnetServerFound and returns
 * -1, -2, null or 0 when no server is known, so init must run before any of them.
 */
package com.eldavan.libwadc;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.File;

public class LibWadc {
	public final int version = 2;
	/* 
	 * interfaces
	 */
	public void init(Context ctx, int buffer_level){
		// getSystemService can return null; then Wi-Fi setup and the lock are skipped, but native
		// init still runs and mcLock stays null, which destroy checks for.
		mwifiManager = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);		
		if(mwifiManager!=null){
			boolean isWifiEnabled = mwifiManager.isWifiEnabled();
			if(isWifiEnabled ==false){
				mwifiManager.setWifiEnabled(true);
				// Gives the radio about one second (10 x 100 ms) to come up after enabling it; an
				// interrupt only prints a trace and the loop goes on.
				for(int i=0; i<10; i++){
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
			}
			// Android filters multicast on Wi-Fi unless a multicast lock is held. This lock stays
			// acquired after init returns, until destroy releases it.
			mcLock = mwifiManager.createMulticastLock("ccastnet");
			mcLock.acquire();
		}
		
	   	// The native layer gets the app's private files directory as its base path.
	   	File f = ctx.getFilesDir(); 		
    	ccnetInit(f.getAbsolutePath(), buffer_level);    	
    	Log.d("LibWADC", "level" + buffer_level);
    	// The engine is created before the player, and oslClose in destroy tears both down.
    	oslCreateEngine();
        oslCreateBufferQueueAudioPlayer();
	}
	public void destroy(){
	    // Audio is stopped first, then the network layer and then the audio engine are closed.
	    ccnetAudioStop();
	    ccnetClose();
	    oslClose();
	    if (mcLock != null && mcLock.isHeld())
	        mcLock.release();
	}
	public boolean foundServer(){
		return ccnetServerFound();
	}
	/**
	 * Returns -1 with no server, -2 for a negative channel and 0 otherwise; there is no
	 * upper-bound check here. For example, if channel 2 is playing, setChannel(2) returns 0
	 * without restarting playback.
	 */
	public int setChannel(int channel){
		if(ccnetServerFound() ==false)
			return -1;
		if(channel<0)
			return -2;
		// A channel change is always stop, then set, then play.
		if(ccnetGetCurrentChannelIndex() != channel){
			ccnetAudioStop();
    		ccnetSetChannel(channel);
    		ccnetAudioPlay();
		}
		return 0;
	}
	public String getChannelName(int channel){
		if(ccnetServerFound() ==false)
			return null;
		
		return ccnetGetChannelName(channel);
		
	}
	public int getCurrentChannelNumber(){
		if(ccnetServerFound() ==false)
			return -1;
		else
			return ccnetGetCurrentChannelIndex();
	}
	public int getTotalChannelCount(){
		if(ccnetServerFound() ==false)
			return 0;
		else
			return ccnetGetChannelCount();
	}
	public String getServerName(){
		if(ccnetServerFound() ==false)
			return null;
		else
			return ccnetGetServerName();
	}
	
	private WifiManager mwifiManager;
	private WifiManager.MulticastLock mcLock;
	public native String ccnetInit(String base_path, int buffer_level);
	public native void ccnetRefreshData();
	public native boolean ccnetChannelRefreshed();
	public native boolean ccnetServerFound();
	public native void ccnetSetChannel(int channel_number);
	public native void ccnetAudioPlay();
	public native void ccnetAudioStop();
	public native int ccnetClose();
	public native int ccnetConfigGetChannel();
	public native int ccnetSetAudioBufferLevel(int buffer_level);
	public native int ccnetGetAudioBufferLevel();
	public native int ccnetGetChannelCount();
	public native int ccnetGetCurrentChannelIndex();
	public native String ccnetGetChannelName(int channel_index);
	public native String ccnetGetServerName();

	public native int ccnetGetChannelLevel(int channel_index, int channel_number);

	public native void oslCreateEngine();
    public native void oslCreateBufferQueueAudioPlayer();
    public native void oslClose();
    
	/**
	 * Loads libccastnet.so when the class is first initialized, so the native methods are bound
	 * before any instance exists.
	 */
	static
	{
		System.loadLibrary("ccastnet");
	}

}
