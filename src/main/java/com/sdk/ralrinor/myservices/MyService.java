/*
 * Android service that receives native audio frames and plays them through a PCM feeder. onCreate
 * takes Wi-Fi, multicast and partial wake locks. onStartCommand reads the delay, channel list and
 * channel count from the intent, registers media-button and remote-control handling, then
 * StartAudioThreads launches three loops: MStreams rebuilds the PCMFeed thread and calls
 * nativeLib.receivedFrames, MRead pulls frames with getFrames and feeds them to the PCMFeed, and
 * MPing calls pingRadio roughly every 10 ms. StopAudioThreads, run from onDestroy, stops the
 * loops, stops native RTP after 50 ms, stops the service after 100 ms and releases the locks.
 */
package com.sdk.ralrinor.myservices;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import com.nativelib.NativeLib;
import com.sdk.ralrinor.inerfaces.onPlayPauseListener;
import com.sdk.ralrinor.libListenWiFi;
import com.sdk.ralrinor.utils.AppConstants;
import com.sdk.ralrinor.utils.L;
import com.sdk.ralrinor.utils.Utils;

import java.util.ArrayList;

public class MyService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        PrepareMusicRetrieverTask.MusicRetrieverPreparedListener,
        MusicFocusable, MediaPlayer.OnErrorListener {
    /**
     * Set in onStartCommand, not onCreate, so it stays null between creation and the first start
     * command.
     */
    public static MyService instance;
    /**
     * Static, so it outlives any one service instance; onStartCommand creates and registers it
     * only while it is null, and OnActionPlayPause updates it without a service reference.
     */
    public static RemoteControlClientCompat mRemoteControlClientCompat;
    public static ComponentName mMediaButtonReceiverComponent;
    /**
     * Samples per feed: StartAudioThreads sets it to 2048, MRead overwrites it with each positive
     * getFrames result, and MStreams passes the current value to each new PCMFeed.
     */
    public int outputDataSize;
    public WifiManager wMgr;
    /**
     * Playback thread for the current PCMFeed; MStreams replaces it on every pass.
     */
    Thread pcmThread;
    int bufferSize;
    // WakeLock object for creating new WakeLock
    PowerManager.WakeLock wakeLock;
    /**
     * Last getFrames result; MRead resets it to 0 after each pass so a stale positive count is not
     * fed a second time.
     */
    int status;
    /**
     * MStreams replaces this on each pass, and MRead feeds frames into whichever instance is
     * current at that moment.
     */
    static PCMFeed pcmfeed;
    /**
     * Static, so a worker left from an earlier start can still be told to stop by a later
     * StartAudioThreads call.
     */
    static MStreams mStreams;
    static MPing mPing;
    static MRead mRead;
    /**
     * Filled from the intent's delay_ms extra and passed on by MStreams after clamping to at least
     * 10.
     */
    int delaysize = 0;
    int frame_size = 0;
    SharedPreferences prefs;
    /**
     * Replaced on each StartAudioThreads call; a non-null mPingThread is the condition under which
     * MPing sleeps between pings.
     */
    Thread mReadThread, mStreamThread, mPingThread;
    /**
     * Set to Focused only when the API level is below FROYO; the focus callbacks in this class
     * leave it unchanged.
     */
    AudioFocus mAudioFocus = AudioFocus.NoFocusNoDuck;
    /**
     * Length of the short buffer MRead allocates for each getFrames call; StartAudioThreads fixes
     * it at 128 * 128 = 16384.
     */
    int streamSize = 0;
    WifiManager.WifiLock wifiLock;
    WifiManager.MulticastLock multicastLock;

    private String venueName = "";
    MusicRetriever mRetriever;
    AudioFocusHelper mAudioFocusHelper = null;// Android 2.2 (API level 8)
    Notification mNotification = null;
    int selectedItem;

    final int NOTIFICATION_ID = 1;
    public AudioManager mAudioManager;
    protected ArrayList<String> channelsList;
    /**
     * The delayed runnable in StopAudioThreads sets this to null; the loops check it for null
     * before some native calls.
     */
    public NativeLib nativeLib;

    onPlayPauseListener onPlayStopListner;
    /**
     * Same singleton as onPlayStopListner; onCreate assigns both fields in one statement.
     */
    private libListenWiFi libListenWiFis;

    private int audioChannels;

    // Public constructor
    public MyService() {
    }

    enum AudioFocus {
        NoFocusNoDuck, // We don't have audio focus, and can't duck
        NoFocusCanDuck, // We don't have focus, but can play at a low volume
        // ("ducking")
        Focused // We have full audio focus
    }

    @Override
    public void onCreate() {

        // libListenWiFi must already hold a currentContext, because the system services below are
        // looked up through it rather than through this service.
        onPlayStopListner = libListenWiFis = libListenWiFi.getInstance();
        nativeLib = NativeLib.getInstance();

        L.e("onCreate");
        wMgr = (WifiManager) libListenWiFis.currentContext
                .getSystemService(Context.WIFI_SERVICE);
        Utils.keepWifiOn(libListenWiFis.currentContext, wMgr);

        wifiLock = wMgr.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF,
                "MyWifiLock");

        // Each lock is released first if it is already held, then acquired; StopAudioThreads later
        // releases and nulls all three.
        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
        wifiLock.acquire();
        L.e("wifiLock:::" + wifiLock.isHeld());

        multicastLock = wMgr.createMulticastLock("multicastLock");

        if (multicastLock.isHeld()) {
            multicastLock.release();
        }
        multicastLock.acquire();
        L.e("multicastLock:::" + multicastLock.isHeld());

        PowerManager powerManager = (PowerManager) libListenWiFis.currentContext.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off, so the audio loops keep
        // running.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "MyWakeLock");
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock.acquire();
        L.e("wakeLock:::" + wakeLock.isHeld());

        L.e("mPingThread");
    }

    @SuppressWarnings("deprecation")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        instance = this;
        L.e("onStartCommand");

        // Integer.parseInt throws NumberFormatException if either extra is missing or not numeric,
        // and this runs outside the try block, so such an intent leaves the audio threads
        // unstarted.
        delaysize = Integer.parseInt(intent.getStringExtra("delay_ms"));
        frame_size = Integer.parseInt(intent.getStringExtra("frame_size"));
        // The parsed frame size is discarded, so the native receive call always gets 10.
        frame_size = 10;

        // getting channel list
        channelsList = intent.getStringArrayListExtra("channelList");
        selectedItem = intent.getIntExtra("selectedItem", 0);
        venueName = intent.getStringExtra("venueName");
        // Defaults to 2 when absent; StartAudioThreads copies it into the shared
        // AppConstants.CHANNEL used to build each PCMFeed.
        audioChannels = intent.getIntExtra("audioChannel", 2);

        L.e("delaysize::" + delaysize);
        L.e("frame_size::" + frame_size);
        prefs = getSharedPreferences(AppConstants.LISTENWIFI, MODE_PRIVATE);

        L.e("debug: Creating service");
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (channelsList != null) {
            L.e("Channel size :: " + channelsList.size());
        }
        // The retriever is built from the channel list and prepared in an async task with this
        // service as its listener; onMusicRetrieverPrepared has no body.
        mRetriever = new MusicRetriever(channelsList);

        new PrepareMusicRetrieverTask(mRetriever, this).execute();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
            mAudioFocusHelper = new AudioFocusHelper(
                    libListenWiFis.currentContext, this);
        else
            mAudioFocus = AudioFocus.Focused; // no focus feature, so we always
        // "have" audio focus

        try {
            // Everything in this try is best-effort: an exception, for example a null channelsList
            // or a selectedItem out of range for it, is printed and StartAudioThreads still runs.
            mMediaButtonReceiverComponent = new ComponentName(this,
                    MusicIntentReceiver.class);
            // The item exists only to supply the lock-screen metadata below, built from the
            // selected channel entry and venueName.
            MusicRetriever.Item playingItem = new MusicRetriever.Item(0, null,
                    channelsList.get(selectedItem), venueName, 0);

            // Use the media button APIs (if available) to register ourselves
            // for media button
            // events
            MediaButtonHelper
                    .registerMediaButtonEventReceiverCompat(mAudioManager,
                            mMediaButtonReceiverComponent);

            // Use the remote control APIs (if available) to set the playback
            // state
            if (mRemoteControlClientCompat == null) {
                // The pending broadcast targets MusicIntentReceiver, so remote-control presses
                // reach it as ACTION_MEDIA_BUTTON; the null check above means the client is
                // created and registered once per process.
                Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                mediaButtonIntent.setComponent(mMediaButtonReceiverComponent);
                mRemoteControlClientCompat = new RemoteControlClientCompat(
                        PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0));
                RemoteControlHelper.registerRemoteControlClient(mAudioManager,
                        mRemoteControlClientCompat);
            }

            // The initial state mirrors the player; later changes go through OnActionPlayPause.
            if (libListenWiFis.isPlaying()) {
                mRemoteControlClientCompat
                        .setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
            } else {
                mRemoteControlClientCompat
                        .setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
            }

            mRemoteControlClientCompat
                    .setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS
                            | RemoteControlClient.FLAG_KEY_MEDIA_PLAY
                            | RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE
                            | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
                            | RemoteControlClient.FLAG_KEY_MEDIA_NEXT
                            | RemoteControlClient.FLAG_KEY_MEDIA_STOP);
            mRemoteControlClientCompat
                    .editMetadata(true)
                    .putString(MediaMetadataRetriever.METADATA_KEY_ARTIST,
                            playingItem.getArtist())
                    .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM,
                            playingItem.getAlbum())
                    .putString(
                            MediaMetadataRetriever.METADATA_KEY_TITLE,
                            playingItem.getTitle())
                    .putLong(MediaMetadataRetriever.METADATA_KEY_DURATION,
                            playingItem.getDuration())
                    .putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK,
                            libListenWiFis.getmDummyAlbumArtBackground()).apply();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when the remote-control setup above threw.
        StartAudioThreads();

        // With START_NOT_STICKY the system does not recreate the service after killing it, so
        // onStartCommand is not called again with a null intent that the parseInt calls would
        // reject.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // The service is only started, never bound.
        return null;
    }

    /**
     * Static, so callers can update the lock-screen state without a service reference; it does
     * nothing until onStartCommand has created the client, and false maps to STOPPED rather than
     * paused.
     */
    public static void OnActionPlayPause(boolean isCheck) {
        if (mRemoteControlClientCompat != null) {
            if (isCheck) {
                mRemoteControlClientCompat
                        .setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
            } else {
                mRemoteControlClientCompat
                        .setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
            }
        }

    }

    /**
     * Focus changes are accepted but have no effect on playback.
     */
    @Override
    public void onGainedAudioFocus() {

    }

    @Override
    public void onLostAudioFocus(boolean canDuck) {

    }

    @Override
    public void onMusicRetrieverPrepared() {

    }

    /**
     * Calls pingRadio repeatedly until stopped, skipping the call once nativeLib has been cleared.
     */
    class MPing implements Runnable {
        /**
         * volatile, so stop() called from another thread is seen by the loop on its next pass;
         * MRead and MStreams use the same flag pattern.
         */
        private volatile boolean exit = false;

        @Override
        public void run() {
            try {
                while (!exit) {
                    if (nativeLib != null)
                        nativeLib.pingRadio();
                    if (MyService.this.mPingThread != null) {
                        // StopAudioThreads interrupts this thread, and the InterruptedException
                        // from sleep leaves the loop through the catch, besides the exit flag.
                        Thread.sleep(10);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void stop() {
            exit = true;
        }

    }

    /**
     * Pulls frames from native code and feeds them to the current PCMFeed until it is stopped,
     * until feed returns false, or until getFrames reports -2.
     */
    class MRead implements Runnable {
        private volatile boolean exit = false;

        @Override
        public void run() {
            try {
                while (!exit) {
                    // A fresh buffer of streamSize shorts (16384) is allocated each pass and
                    // published through nativeLib.streamBuffer; if the delayed stop has already
                    // cleared nativeLib, this line throws and the catch ends the loop.
                    nativeLib.streamBuffer = new short[streamSize];
                    if (nativeLib.streamBuffer != null) {

                        Utils.keepWifiOn(libListenWiFis.currentContext,
                                wMgr);
                        if (nativeLib != null)
                            status = nativeLib.getFrames(nativeLib.streamBuffer);
                    }

                    // A positive result is the sample count: if getFrames returns 960,
                    // outputDataSize becomes 960 and the buffer is fed with that count.
                    if (status > 0 && nativeLib.streamBuffer != null) {
                        outputDataSize = status;
                        if (!pcmfeed.feed(nativeLib.streamBuffer, outputDataSize)) {
                            L.e("Break");
                            break;
                        }
                    } else if (status == -2) {
                        onPlayStopListner.onPlayPause(AppConstants.ACTION_CLOSE);
                        break;
                    }
                    status = 0;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void stop() {
            exit = true;
        }

    }

    /**
     * Each pass stops and replaces the PCMFeed and its thread, then calls
     * nativeLib.receivedFrames; every return from that call starts a new pass with a fresh
     * PCMFeed.
     */
    class MStreams implements Runnable {
        private volatile boolean exit = false;

        @Override
        public void run() {
            try {
                while (!exit) {

                    // Raises this thread to urgent-audio priority before the native receive call.
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                    int delayMS = delaysize;
                    int queue;
                    // The queue size comes from saved preferences under AppConstants.QUEUE,
                    // otherwise the default.
                    if (prefs.contains(AppConstants.QUEUE)) {
                        queue = prefs.getInt(AppConstants.QUEUE, AppConstants.DEFAULT_QUEUE_SIZE);
                    } else {
                        queue = AppConstants.DEFAULT_QUEUE_SIZE;
                    }
                    L.e("delaysize::" + delaysize + "::delayMS:::" + delayMS);

                    // A delay below 10 ms is raised to 10, so a delay_ms of 5 becomes 10 while 50
                    // passes unchanged.
                    if (delayMS < 10) {
                        delayMS = 10;
                    }
                    L.e("Stream Size ::: " + streamSize);
                    // The old feed is told to stop and its thread interrupted before the
                    // replacement starts.
                    if (pcmfeed != null) {
                        L.e("KILL PCM FEED");
                        pcmfeed.stop();
                    }

                    // Built with the current outputDataSize, which MRead updates as frames arrive,
                    // and with AppConstants.CHANNEL set from the intent's channel count.
                    pcmfeed = new PCMFeed(AppConstants.RATE,
                            AppConstants.CHANNEL, outputDataSize, null);
                    if (pcmThread != null && pcmThread.isAlive()) {
                        L.e("KILL THIS THREAD!!!");
                        pcmThread.interrupt();
                        pcmThread = null;
                    }
                    pcmThread = new Thread(pcmfeed);
                    pcmThread.start();

                    if (nativeLib != null)
                        nativeLib.receivedFrames(delayMS, frame_size, queue);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void stop() {
            exit = true;
        }

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

    }

    void StartAudioThreads() {
        try {
            // Setting isplaying to 1 on the object obtained through NativeLib.getInstance makes a
            // stop runnable posted by an earlier StopAudioThreads skip its native stop calls.
            nativeLib.isplaying = 1;
            AppConstants.CHANNEL = audioChannels;
            // The formula result is overwritten: each read buffer is 128 * 128 = 16384 shorts, and
            // the initial feed size is 2 * 1024 = 2048.
            streamSize = frame_size * AppConstants.FRAME * AppConstants.CHANNEL;
            streamSize = 128 * 128;
            outputDataSize = 2 * 1024;

            // For each worker, the old loop is told to stop and any live thread is interrupted
            // and replaced before a new one starts.
            if (mStreams != null)
                mStreams.stop();
            // MStreams starts before MRead, and MRead feeds whatever pcmfeed MStreams has created.
            mStreams = new MStreams();
            if (mStreamThread != null && mStreamThread.isAlive()) {
                mStreamThread.interrupt();
                mStreamThread = null;
            }
            mStreamThread = new Thread(mStreams);
            mStreamThread.start();

            if (mRead != null)
                mRead.stop();
            mRead = new MRead();
            if (mReadThread != null && mReadThread.isAlive()) {
                mReadThread.interrupt();
                mReadThread = null;
            }
            mReadThread = new Thread(mRead);
            mReadThread.start();

            // Start pinging thread

            if (mPing != null)
                mPing.stop();
            mPing = new MPing();
            if (mPingThread != null && mPingThread.isAlive()) {
                mPingThread.interrupt();
                mPingThread = null;
            }
            mPingThread = new Thread(mPing);
            mPingThread.start();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    void StopAudioThreads() {
        try {
            nativeLib.isplaying = 0;

            // Each stop flag is set before its thread is interrupted, so a loop woken by the
            // interrupt also sees exit on its next check.
            if (mRead != null) {
                mRead.stop();
            }
            if (mReadThread != null && mReadThread.isAlive()) {
                mReadThread.interrupt();
                mReadThread = null;
            }

            if (mStreams != null) {
                mStreams.stop();
            }
            if (mStreamThread != null && mStreamThread.isAlive()) {
                mStreamThread.interrupt();
                mStreamThread = null;
            }

            if (mPing != null) {
                mPing.stop();
            }
            if (mPingThread != null && mPingThread.isAlive()) {
                mPingThread.interrupt();
                mPingThread = null;
            }

            // clear previous object in native code

            new Handler().postDelayed(new Runnable() {
                // Runs 50 ms after the threads are told to stop; the shared native library is
                // stopped only if no new session has started meanwhile, then nativeLib is cleared.
                public void run() {
                    if (nativeLib.isplaying == 0) {
                        nativeLib.stopRTP();
                        nativeLib.pingRadioStop();
                    }
                    nativeLib = null;
                    L.e("");
                }
            }, 50);

            // Posted with a longer delay than the 50 ms native cleanup, so the service stops only
            // after that runnable has run on the same looper.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    MyService.this.stopSelf();
                    L.e("");
                }
            }, 100);

            // The locks are released right away, while both delayed steps are still pending, and
            // each field is nulled after release.
            if (multicastLock.isHeld()) {
                multicastLock.release();
                multicastLock = null;
            }
            if (wifiLock.isHeld()) {
                wifiLock.release();
                wifiLock = null;
            }
            if (wakeLock.isHeld()) {
                wakeLock.release();
                wakeLock = null;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        L.e("Destroyed MyService");
        // Every destroy path runs the full teardown: loop stop flags, the native stop after 50 ms
        // and lock release.
        StopAudioThreads();
        super.onDestroy();
    }

}
