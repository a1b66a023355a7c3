/*
 * Base activity for screens that share a custom action bar with a back button and an animated
 * now-playing icon. Subclasses call the two-argument onCreate with a screen name; it sets the
 * shared layout, takes the App singleton and starts the frame animation. Pressing back sends the
 * user to the home screen instead of finishing the activity.
 */
package com.ralrinor.personallistening;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.sdk.ralrinor.utils.L;

/*
 * Base activity that sets up the custom action bar with the back button and the now-playing animation
 */
public class BaseTabActivity extends SherlockFragmentActivity implements View.OnClickListener {
    protected LayoutInflater inflaterMain;
    public ActionBar actionBar;
    protected Fragment mFrag;
    protected RelativeLayout view;
    /**
     * Static, so each onCreate overwrites them with the views of the newest instance, and any
     * class can reach them without a reference to the activity.
     */
    public static ImageView ivActionBtnBack;
    public static ImageView tvActionNowPlaying;
    public App app;

    /**
     * Does not override onCreate(Bundle), so a subclass must call it itself. screen must be
     * non-null, because equals is called on it.
     */
    public void onCreate(Bundle savedInstanceState, String screen) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        app = App.getAppInstance();
        view = (RelativeLayout) findViewById(R.id.Main);

        actionBar = getSupportActionBar();

        actionBar.setCustomView(R.layout.actionbar_custom_activity);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        ivActionBtnBack = (ImageView) findViewById(R.id.ivActionBtnBack);
        tvActionNowPlaying = (ImageView) findViewById(R.id.tvActionNowPlaying);
        // The equilizer drawable must be an AnimationDrawable, or the cast on the next line throws
        // ClassCastException.
        tvActionNowPlaying.setBackgroundResource(R.drawable.equilizer);
        AnimationDrawable frameAnimation = (AnimationDrawable) tvActionNowPlaying.getBackground();
        frameAnimation.start();
        ivActionBtnBack.setVisibility(View.VISIBLE);
        tvActionNowPlaying.setVisibility(View.VISIBLE);
        // Only an exact, case-sensitive "Select Language" hides both icons.
        if (screen.equals("Select Language")) {
            ivActionBtnBack.setVisibility(View.GONE);
            tvActionNowPlaying.setVisibility(View.GONE);
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        super.onResume();
        L.e("");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onBackPressed() {

        // onBackPressed already runs on the UI thread, so the Runnable runs at once. It opens the
        // home screen in a new task and does not finish this activity, so the app comes back to it
        // when reopened.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Intent setIntent = new Intent(Intent.ACTION_MAIN);
                setIntent.addCategory(Intent.CATEGORY_HOME);
                setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(setIntent);

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private BaseTabActivity getContext() {
        return this;
    }
}
