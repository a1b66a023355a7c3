/*
 * Launch screen that searches for a server and opens the main tab screen once one is found. It
 * first asks libListenWiFi for one kind of server. On processFail it falls back to polling the
 * native LibWadc for up to TIME_TO_FOUND seconds, and if nothing turns up it shows a try-again
 * panel. App.mWhichServer records which path succeeded (PLUTO or PL). Texts come from the App
 * caption map and are refreshed before each search and after the help screen returns, and a
 * language download request starts in parallel.
 */
package com.ralrinor.personallistening;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrinor.personallistening.main.ContainFragmentTab;
import com.ralrinor.personallistening.main.DownloaDBAndImage;
import com.ralrinor.personallistening.model.CMS;
import com.ralrinor.personallistening.model.Caption;
import com.ralrinor.personallistening.model.Language;
import com.sdk.ralrinor.inerfaces.OnChannelResponse;
import com.sdk.ralrinor.libListenWiFi;
import com.sdk.ralrinor.model.Channel;
import com.sdk.ralrinor.model.OpenIpPort;
import com.sdk.ralrinor.utils.AppConstants;
import com.sdk.ralrinor.utils.L;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends Activity implements OnChannelResponse {

    protected SharedPreferences prefs;
    protected libListenWiFi objListenWiFi;
    /**
     * Counted in seconds, because the poll loop sleeps 1000 ms per pass.
     */
    public static final int TIME_TO_FOUND = 5;
    /**
     * Marks the result coming back from the help screen.
     */
    public static final int REQUEST_PBR = 5678;
    private RelativeLayout rlSplashTryAgaing;
    private RelativeLayout rlSplashMsg;

    private TextView tvTryAgain;
    private TextView tvSplash_icon;
    private TextView tvMsg;
    private TextView tvMakeSure;
    private TextView tvProblemsConnecting;
    TextView versionView;
    public String TCP_SERVER_IP;

    public static String TCP_USER = "0";
    public App app;

    ArrayList<Language> languageList = new ArrayList<Language>();
    ArrayList<CMS> cmsList = new ArrayList<CMS>();
    ArrayList<Caption> captionList = new ArrayList<Caption>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        rlSplashMsg = (RelativeLayout) findViewById(R.id.rlSplashMsg);
        rlSplashTryAgaing = (RelativeLayout) findViewById(R.id.rlSplashTryAgaing);
        tvTryAgain = (TextView) findViewById(R.id.tvTryAgain);

        tvSplash_icon = (TextView) findViewById(R.id.tvSplash_icon);
        tvMsg = (TextView) findViewById(R.id.tvMsg);
        tvMakeSure = (TextView) findViewById(R.id.tvMakeSure);
        tvProblemsConnecting = (TextView) findViewById(R.id.tvProblemsConnecting);

        versionView = (TextView) findViewById(R.id.version_view);
        prefs = getSharedPreferences("ListenWiFi", Context.MODE_PRIVATE);
        app = App.getAppInstance();
        // Defaults for the first run, written once: buffer level 10 and the "none" delay string
        // resource.
        if (!prefs.contains("bufferValue")) {
            SharedPreferences.Editor edt = prefs.edit();
            edt.putInt("bufferValue", 10);
            edt.putString("Delay", getResources().getString(R.string.none));
            edt.commit();
        }

        // Logs a Base64 SHA-1 digest of each signing certificate of this package; it only writes
        // to the log.
        try {
            PackageInfo info = getPackageManager().getPackageInfo("com.ralrinor.personallistening", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("Digest: ", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        Log.e("TAG", "android.os.Build.SERIAL" + ": " + android.os.Build.SERIAL);

        tvTryAgain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Try again shows the searching message and restarts from the libListenWiFi
                // search, not from the fallback.
                rlSplashMsg.setVisibility(View.VISIBLE);
                rlSplashTryAgaing.setVisibility(View.GONE);
                tryToFindPluto();
            }
        });
        tvProblemsConnecting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(SplashActivity.this, ProblemsConnectinActivity.class), REQUEST_PBR);
            }
        });
        // Must run after the views, prefs and app are set, because it reads all three.
        getDefaultLanguage();

        // lastLanguageUpdateTime is added only when prefs already hold a "langaugeTime" value.
        Map<String, String> params = new HashMap<String, String>();
        params.put("url", "http://app.example/API/App/GetLanguage");
        if (prefs.contains("langaugeTime"))
            params.put("lastLanguageUpdateTime", prefs.getString("langaugeTime", ""));

        // Request type 1 with POST; the object is not kept in a field.
        new DownloaDBAndImage(getApplicationContext(), params, 1, "POST");

        rlSplashMsg.setVisibility(View.VISIBLE);
        rlSplashTryAgaing.setVisibility(View.GONE);
        versionView.setVisibility(View.VISIBLE);
        // Posted to the main thread 100 ms later, so onCreate returns before the search starts.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                tryToFindPluto();
            }
        }, 100);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_PBR:
                // Runs for any result code, so a language change made in the help screen shows up
                // here.
                getDefaultLanguage();
                break;
        }

    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    /**
     * Refreshes the texts and then makes a new libListenWiFi for each attempt, with this activity
     * as the listener; the outcome arrives in processFail or plutoServerFoundSuccess.
     */
    public void tryToFindPluto() {
        getDefaultLanguage();
        objListenWiFi = new libListenWiFi(SplashActivity.this);
        objListenWiFi.initIsFoundPluto(SplashActivity.this);
    }

    /**
     * Fallback search. A background thread polls foundServer() once per second, up to
     * TIME_TO_FOUND times, while the splash is not finishing.
     */
    public void tryToFindPL() {

        // Native init runs here at most once per App flag, so repeated tries reuse the same
        // initialized library.
        app.initLibrary();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int counterPL = 0;
                // With TIME_TO_FOUND 5, the server is checked at about 1, 2, 3, 4 and 5 seconds.
                // On the fifth pass counterPL reaches 5, so if nothing is found the try-again
                // panel is shown and the loop ends. The loop also stops early if the activity is
                // finishing.
                while (counterPL < TIME_TO_FOUND && !isFinishing()) {
                    try {
                        L.e("counterPL::" + counterPL);
                        Thread.sleep(1000);
                        counterPL++;

                        // On success it records PL, brings the tab screen forward, finishes the
                        // splash screen, and break ends the loop.
                        if (App.mLibWadc.foundServer()) {
                            app.mWhichServer = AppConstants.PL;
                            Intent intent = new Intent(SplashActivity.this, ContainFragmentTab.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            startActivity(intent);
                            finish();
                            // Clears this thread's interrupt flag; the returned value is
                            // discarded.
                            Thread.interrupted();
                            break;
                        } else if (counterPL >= TIME_TO_FOUND) {
                            // The loop runs on a background thread, so the view changes are posted
                            // to the UI thread.
                            SplashActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    rlSplashMsg.setVisibility(View.GONE);
                                    rlSplashTryAgaing.setVisibility(View.VISIBLE);
                                    versionView.setVisibility(View.VISIBLE);
                                    Thread.interrupted();

                                }
                            });
                        }
                    } catch (InterruptedException e) {
                        // An interrupt during sleep skips counterPL++ for that pass, so the loop
                        // runs one extra pass.
                        e.printStackTrace();
                    }

                }
            }
        }).start();

    }

    public SplashActivity getContext() {
        return this;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Reloads captions for the stored language and sets every label from them; a missing key
     * throws outside the try. The version line is the XXGVERSION caption, then a space, then the
     * package versionName. String.format with no arguments returns the pattern as it is when it
     * has no format specifiers.
     */
    public void getDefaultLanguage() {
        app.getLanguageCaption(prefs);
        tvTryAgain.setText(app.caption.get("XXLSFTRYAGAIN").captionValue);
        tvSplash_icon.setText(app.caption.get("XXLSSFPLS").captionValue);
        tvMsg.setText(app.caption.get("XXLSFCANNOTFINDTHESERVICE").captionValue);
        tvMakeSure.setText(app.caption.get("XXLSFMSCTP").captionValue);
        tvProblemsConnecting.setText(app.caption.get("XXLSFPROBLEMSCONNECTING").captionValue);
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            String version = String.format(app.caption.get("XXGVERSION").captionValue);
            versionView.setText(version + " " + versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Channel lists are not used on this screen.
     */
    @Override
    public void processSuccess(ArrayList<Channel> data) {

    }

    @Override
    public void processFail(int errorId, String message) {
        tryToFindPL();
    }

    @Override
    public void plutoServerFoundSuccess(OpenIpPort openIp) {
        L.e(openIp.getAppLanguage() + "");
        L.e(openIp.getVenueVersion() + "");
        app.getLanguageCaption(prefs);

        app.mWhichServer = AppConstants.PLUTO;
        Intent intent = new Intent(SplashActivity.this, ContainFragmentTab.class);
        startActivity(intent);
        finish();
    }
}
