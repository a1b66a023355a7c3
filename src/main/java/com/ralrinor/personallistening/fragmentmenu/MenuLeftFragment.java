/*
 * Builds the left slide menu and turns taps on its entries into launches of ContainFragmentTab.
 * onCreate caches the App instance and the "ListenWiFi" preferences, and onCreateView inflates the
 * layout and registers this fragment as the click listener of every entry, so onCreate must run
 * before onResume uses app and prefs. Each onResume refills the labels from app.caption and the
 * stored language name, and shows the flag row only for one server type. onClick sends a "Channel"
 * or "Settings" extra directly, and routes the other entries through startChild with a "Child"
 * extra.
 */
package com.ralrinor.personallistening.fragmentmenu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrinor.personallistening.App;
import com.ralrinor.personallistening.R;
import com.ralrinor.personallistening.main.ContainFragmentTab;
import com.sdk.ralrinor.utils.AppConstants;
import com.squareup.picasso.Picasso;

import java.io.File;

public class MenuLeftFragment extends Fragment implements View.OnClickListener {
	TextView tvLanguageName, tvChannel, tvSettings, tvHelp, tvTermsCondition,
			tvPrivacy, tvContactus, tvAbout,tvSelectLanguage;
	App app;
	protected SharedPreferences prefs;
	ImageView imgFlag;
	LinearLayout llItemWithImage,llItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = App.getAppInstance();
		// The same "ListenWiFi" file is read by BaseFragment; here it supplies the languageName
		// and languageFlag entries.
		prefs = getActivity().getSharedPreferences("ListenWiFi",
				Context.MODE_PRIVATE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.left_menu_fragment, container,
				false);
		tvSelectLanguage = (TextView) view.findViewById(R.id.tvSelectLanguage);
		tvLanguageName = (TextView) view.findViewById(R.id.tvLanguageName);
		tvChannel = (TextView) view.findViewById(R.id.tvChannel);
		tvSettings = (TextView) view.findViewById(R.id.tvSettings);
		tvHelp = (TextView) view.findViewById(R.id.tvHelp);
		tvTermsCondition = (TextView) view.findViewById(R.id.tvTermsCondition);
		tvPrivacy = (TextView) view.findViewById(R.id.tvPrivacy);
		tvContactus = (TextView) view.findViewById(R.id.tvContactus);
		tvAbout = (TextView) view.findViewById(R.id.tvAbout);
		imgFlag = (ImageView) view.findViewById(R.id.imgFlag);
		llItemWithImage = (LinearLayout) view.findViewById(R.id.llItemWithImage);
		llItem = (LinearLayout) view.findViewById(R.id.llItem);
		
		// Every view registered here is dispatched by id in onClick; imgFlag, llItemWithImage and
		// llItem have no case there, so taps on them reach default and do nothing.
		tvLanguageName.setOnClickListener(this);
		tvChannel.setOnClickListener(this);
		tvSettings.setOnClickListener(this);
		tvHelp.setOnClickListener(this);
		tvTermsCondition.setOnClickListener(this);
		tvPrivacy.setOnClickListener(this);
		tvContactus.setOnClickListener(this);
		tvAbout.setOnClickListener(this);
		imgFlag.setOnClickListener(this);
		llItemWithImage.setOnClickListener(this);
		llItem.setOnClickListener(this);
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag row is visible only when mWhichServer equals AppConstants.PLUTO; for any other
		// value it is GONE and no image is requested.
		if (app.mWhichServer == AppConstants.PLUTO) {
			llItemWithImage.setVisibility(View.VISIBLE);
			// The flag may be a file URI, a local app-data path, or a remote URL; an empty one
			// loads nothing
			if(prefs.getString("languageFlag", "").startsWith("file:///")){
				Picasso.with(getActivity()).load(Uri.parse(prefs.getString("languageFlag", "")))
				.into(imgFlag);
			}else if(prefs.getString("languageFlag", "").startsWith("/data/")){
				Picasso.with(getActivity()).load(new File(prefs.getString("languageFlag", "")))
				.into(imgFlag);
			}else if(!prefs.getString("languageFlag", "").isEmpty()){
				Picasso.with(getActivity()).load(prefs.getString("languageFlag", ""))
				.into(imgFlag);
			}
		} else {
			llItemWithImage.setVisibility(View.GONE);
		}
		// Captions are read again on every resume, so a language change made on another screen
		// shows up the next time the menu comes back.
		tvSelectLanguage.setText(app.caption.get("XXGSELECTLANGUAGE").captionValue);
		// When no language has been stored yet, "English" is shown, and onClick passes the same
		// default.
		tvLanguageName.setText(prefs.getString("languageName", "English"));
		tvChannel.setText(app.caption.get("XXGCHANNELS").captionValue);
		tvSettings.setText(app.caption.get("XXGSETTINGS").captionValue);
		tvHelp.setText(app.caption.get("XXGHELP").captionValue);
		tvTermsCondition.setText(app.caption.get("XXGTERMSANDCONDITIONS").captionValue);
		tvPrivacy.setText(app.caption.get("XXGPRIVACYPOLICY").captionValue);
		tvContactus.setText(app.caption.get("XXGCONTACTUS").captionValue);
		tvAbout.setText(app.caption.get("XXGABOUT").captionValue);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		// Views are told apart only by resource id, so a new menu entry needs both a listener in
		// onCreateView and a case here.
		switch (v.getId()) {
		case R.id.tvLanguageName:
			// The language entry passes the stored language name as the "Child" value, not a
			// caption.
			startChild(prefs.getString("languageName", "English"));
			break;
		case R.id.tvChannel:
			Intent intentChannel = new Intent(getActivity(),
					ContainFragmentTab.class);
			intentChannel.putExtra("Channel", "channel");
			// REORDER_TO_FRONT moves an already running ContainFragmentTab to the top of the task
			// instead of stacking a second copy.
			intentChannel.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intentChannel.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			startActivity(intentChannel);
			break;
		case R.id.tvSettings:
			Intent intentSettings = new Intent(getActivity(),
					ContainFragmentTab.class);
			intentSettings.putExtra("Settings", "settings");
			intentSettings.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intentSettings.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			startActivity(intentSettings);
			break;
		case R.id.tvHelp:
			// The "Child" value is the localized caption text, so the same entry sends a different
			// string in each language.
			startChild(app.caption.get("XXGHELP").captionValue);
			break;
		case R.id.tvTermsCondition:
			startChild(app.caption.get("XXGTERMSANDCONDITIONS").captionValue);
			break;
		case R.id.tvPrivacy:
			startChild(app.caption.get("XXGPRIVACYPOLICY").captionValue);
			break;
		case R.id.tvContactus:
			startChild(app.caption.get("XXGCONTACTUS").captionValue);
			break;
		case R.id.tvAbout:
			startChild(app.caption.get("XXGABOUT").captionValue);
			break;
		default:
			break;
		}
	}

	/**
	 * Opens ContainFragmentTab with the given text under "Child", using the same reorder-to-front
	 * flags as the channel and settings entries.
	 */
	public void startChild(String child) {
		Intent intentChild = new Intent(getActivity(), ContainFragmentTab.class);
		intentChild.putExtra("Child", child);
		intentChild.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intentChild.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		startActivity(intentChild);
	}

}
