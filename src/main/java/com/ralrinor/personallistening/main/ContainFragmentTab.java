/*
 * Builds the main screen with two tabs, channels and settings. It inflates activity_main into the
 * container inherited from BaseTabActivity, then sets up a FragmentTabHost whose indicators come
 * from createTabView. Tab labels are caption values looked up by key in app.caption, and
 * onTabChanged writes them into the indicator views again on each switch. onNewIntent picks a tab
 * from whichever extra the intent carries, and onResume hands this activity to the libListenWiFi
 * singleton.
 */
package com.ralrinor.personallistening.main;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.ralrinor.personallistening.BaseTabActivity;
import com.ralrinor.personallistening.R;
import com.ralrinor.personallistening.fragmenttab.ChannelsFragment;
import com.ralrinor.personallistening.fragmenttab.SettingsFragment;
import com.sdk.ralrinor.libListenWiFi;
import com.sdk.ralrinor.utils.L;

public class ContainFragmentTab extends BaseTabActivity implements
		TabHost.OnTabChangeListener {
	private Context context;
	/**
	 * Must be filled before any call to createTabView, which indexes it by the tab id parsed as an
	 * int.
	 */
	private String[] LABEL = null;

	/**
	 * Indexed the same way as LABEL: id "0" gives the channels icon and id "1" gives the settings
	 * icon, so the two arrays must stay in the same order.
	 */
	private static final int[] ICONS = { R.drawable.group_channels,
			R.drawable.group_settings };

	private TabHost.TabSpec spec;
	public FragmentTabHost mTabHost;
	/**
	 * Index of the tab selected at start; onNewIntent changes it.
	 */
	private int currentTab = 0;

	public WebView adWebView;
	AsyncTask<Void, Void, Void> mRegisterTask;

	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public void onCreate(Bundle savedInstanceState) {
		// view, inflaterMain and app are not declared here, so they come from BaseTabActivity and
		// are ready after this call.
		super.onCreate(savedInstanceState, "");
		context = this;
		inflaterMain = LayoutInflater.from(this);
		View contents = inflaterMain.inflate(R.layout.activity_main, null);
		RelativeLayout.LayoutParams accParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		view.addView(contents, accParams);
		LABEL = new String[] { app.caption.get("XXGCHANNELS").captionValue,
				app.caption.get("XXGSETTINGS").captionValue };
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before any addTab, and fragments are placed in realtabcontent.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		// Remove divider from tabs
		mTabHost.getTabWidget().setDividerDrawable(null);

		// Assigning Id to Tab
		spec = mTabHost.newTabSpec("0");
		// Creating Custom Tab View
		View tabview = createTabView(mTabHost.getContext(), "0");
		// The tab id string also picks the icon and label inside createTabView, so ids must stay
		// "0" and "1".
		spec.setIndicator(tabview);

		// Add tab to the TabHost
		mTabHost.addTab(spec, ChannelsFragment.class, null);

		// Tab number two
		spec = mTabHost.newTabSpec("1");
		// Creating Custom Tab View
		tabview = createTabView(mTabHost.getContext(), "1");
		spec.setIndicator(tabview);
		mTabHost.addTab(spec, SettingsFragment.class, null);

		// The listener is registered only after this first selection, so the initial tab does not
		// run onTabChanged.
		mTabHost.setCurrentTab(currentTab);
		mTabHost.setOnTabChangedListener(this);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only the presence of each key is checked, in this order, and the first match wins.
		if (intent.hasExtra("Channel")) {
			L.e("");
			currentTab = 0;
			app.screen = "";
			mTabHost.setCurrentTab(currentTab);
		} else if (intent.hasExtra("Settings")) {
			L.e("");
			currentTab = 1;
			app.screen = "";
			mTabHost.setCurrentTab(currentTab);
		} else if (intent.hasExtra("Child")) {
			L.e("");
			// The extra's value is stored as the current screen before the tab is switched.
			app.screen = intent.getStringExtra("Child");
			if (app.screen.equals(app.caption.get("XXGCONTACTUS").captionValue)) {
				currentTab = 0;
				mTabHost.setCurrentTab(currentTab);
			}
			currentTab = 1;
			mTabHost.setCurrentTab(currentTab);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		L.e("");
		// Runs each time the activity returns to the foreground, so the singleton always holds
		// this activity.
		libListenWiFi.getInstance().setContextForChannel(this);
	}

	/**
	 * Inflates tabs_bg and fills in icon, text colour and label for id "0" or "1". Any other id
	 * returns the inflated view unstyled. Example: "1" parses to 1, giving ICONS[1] and LABEL[1].
	 */
	public View createTabView(final Context context, String text) {
		View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg,
				null);

		ImageView imgTab = (ImageView) view.findViewById(R.id.imgTab);
		TextView ivTitle = (TextView) view.findViewById(R.id.tvTabTitle);
		ImageView ivDivider = (ImageView) view.findViewById(R.id.viewDivider);

		if (text.equals("0")) {
			imgTab.setBackgroundResource(ICONS[Integer.parseInt(text)]);
			XmlResourceParser xrp = getResources().getXml(
					R.drawable.group_text_selector);
			// If the selector cannot be parsed, the exception is swallowed and the title keeps its
			// default colour.
			try {
				ColorStateList csl = ColorStateList.createFromXml(
						getResources(), xrp);
				ivTitle.setTextColor(csl);
			} catch (Exception e) {
			}
			// The parser is closed on both outcomes of the try.
			xrp.close();
			ivTitle.setGravity(Gravity.CENTER);
			ivTitle.setText(LABEL[Integer.parseInt(text)]);
			ivDivider.setVisibility(View.GONE);

		} else if (text.equals("1")) {
			imgTab.setBackgroundResource(ICONS[Integer.parseInt(text)]);

			XmlResourceParser xrp = getResources().getXml(
					R.drawable.group_text_selector);
			try {
				ColorStateList csl = ColorStateList.createFromXml(
						getResources(), xrp);
				ivTitle.setTextColor(csl);
			} catch (Exception e) {
			}
			xrp.close();
			ivTitle.setGravity(Gravity.CENTER);
			ivTitle.setText(LABEL[Integer.parseInt(text)]);
			ivDivider.setVisibility(View.GONE);
		}

		return view;
	}

	@Override
	public void onTabChanged(String tabId) {
		// Rebuilds LABEL so it matches the current captions.
		LABEL = new String[] { app.caption.get("XXGCHANNELS").captionValue,
				app.caption.get("XXGSETTINGS").captionValue };

		final TabWidget vTabs = mTabHost.getTabWidget();
		// Relies on the tabs_bg hierarchy: each tab widget child holds a LinearLayout whose child
		// at index 1 is the title TextView. Changing that layout breaks these casts.
		LinearLayout rLayout = (LinearLayout) vTabs.getChildAt(0);
		LinearLayout rLayout1 = (LinearLayout) rLayout.getChildAt(0);
		((TextView) rLayout1.getChildAt(1))
				.setText(app.caption.get("XXGCHANNELS").captionValue);

		LinearLayout rLayoutSetting = (LinearLayout) vTabs.getChildAt(1);
		LinearLayout rLayoutSetting1 = (LinearLayout) rLayoutSetting
				.getChildAt(0);
		((TextView) rLayoutSetting1.getChildAt(1))
				.setText(app.caption.get("XXGSETTINGS").captionValue);
	}
}
