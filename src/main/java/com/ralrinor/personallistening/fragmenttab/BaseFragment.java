/*
 * Base class for fragments hosted by ContainFragmentTab. onCreate caches the App instance, the
 * host activity and the "ListenWiFi" preferences, and wires the static BaseTabActivity action-bar
 * views: now-playing opens PlayerActivity with Restart set to false, and back returns the
 * container to SettingsHomeFragment. Each onResume shows now-playing only while MyService is among
 * the running services. loadUrl and loadData fill a WebView and install a client that hands tel:
 * links to the dialer.
 */
package com.ralrinor.personallistening.fragmenttab;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralrinor.personallistening.App;
import com.ralrinor.personallistening.BaseTabActivity;
import com.ralrinor.personallistening.R;
import com.ralrinor.personallistening.main.ContainFragmentTab;
import com.ralrinor.personallistening.main.PlayerActivity;
import com.sdk.ralrinor.myservices.MyService;
import com.sdk.ralrinor.utils.L;

public class BaseFragment extends Fragment {
	public ContainFragmentTab activity;
	App app;
	protected SharedPreferences prefs;

	@Override
	public void onResume() {
		super.onResume();
		L.e("");
		// Visibility is recomputed on every resume because the service can start or stop while the
		// fragment is hidden.
		if(isMyServiceRunning(getActivity())){
			BaseTabActivity.tvActionNowPlaying.setVisibility(View.VISIBLE);
		}else{
			BaseTabActivity.tvActionNowPlaying.setVisibility(View.GONE);
		}
	}

	// Returns true if MyService is among the running services
	public static boolean isMyServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (MyService.class.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.e("");
		app = App.getAppInstance();
		// The cast fails with ClassCastException if a subclass is hosted by any activity other
		// than ContainFragmentTab.
		activity = (ContainFragmentTab) getActivity();
		prefs = getActivity().getSharedPreferences("ListenWiFi",
				Context.MODE_PRIVATE);
		// These action-bar views are static and shared, so each newly created BaseFragment
		// replaces the listeners set by the previous one.
		BaseTabActivity.tvActionNowPlaying.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intentPlayer = new Intent(getActivity(), PlayerActivity.class);
				intentPlayer.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intentPlayer.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				intentPlayer.putExtra("Restart", false);
				startActivity(intentPlayer);
			}
		});
		BaseTabActivity.ivActionBtnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing app.screen and hiding the back button come before the swap that puts a
				// new SettingsHomeFragment into R.id.ContainFragment.
				app.screen = "";
				BaseTabActivity.ivActionBtnBack.setVisibility(View.GONE);
				FragmentManager manager = getFragmentManager();
				FragmentTransaction ft = manager.beginTransaction();
				Fragment home = new SettingsHomeFragment();
				ft.replace(R.id.ContainFragment, home);
				ft.commit();
			}
		});
	}
	
	public void loadUrl(String url, WebView descriptionView) {
		// A null or empty url leaves the WebView untouched and installs no client.
		if (url != null && !url.equals("")) {
			descriptionView
					.loadUrl(url);

			descriptionView.setWebViewClient(new WebViewClient() {
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// A tel: link opens the dialer with the number filled in and reloads the
					// current page; any other link loads inside the same WebView, and returning
					// true marks the navigation as handled.
					if (url.startsWith("tel:")) {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri
								.parse(url));
						startActivity(intent);
						view.reload();
					} else {
						view.loadUrl(url);
					}
					return true;
				}
			});
		}
	}
	
	public void loadData(String url, WebView descriptionView) {
		if (url != null && !url.equals("")) {
			// The string is loaded as HTML markup rather than fetched as an address; link handling
			// matches loadUrl.
			descriptionView
					.loadData(url,"text/html", "UTF-8");

			descriptionView.setWebViewClient(new WebViewClient() {
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if (url.startsWith("tel:")) {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri
								.parse(url));
						startActivity(intent);
						view.reload();
					} else {
						view.loadUrl(url);
					}
					return true;
				}
			});
		}
	}
}
