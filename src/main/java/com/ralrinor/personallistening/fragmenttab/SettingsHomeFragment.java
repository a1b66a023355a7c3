/*
 * Builds the settings home list: labels come from localized captions, and the language row shows
 * only for the PLUTO server, with the saved language name and flag. Taps on the rows are routed to
 * the page-switching methods inherited from SettingsFragment. The inherited onCreate must have run
 * first, since it opens prefs; onCreateView is overridden without calling super, so the parent's
 * layout is never inflated here.
 */
package com.ralrinor.personallistening.fragmenttab;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrinor.personallistening.R;
import com.sdk.ralrinor.utils.AppConstants;
import com.squareup.picasso.Picasso;

import java.io.File;

public class SettingsHomeFragment extends SettingsFragment implements
		android.view.View.OnClickListener {
	TextView ivSelectLang, tvLanguageName, tvOption, tvLegel, tvContact,
			tvAbout, tvTerms, tvPrivacy, ivLpw,tvBuffer, tvhelp;
	ImageView imgFlag;
	LinearLayout llSelectLanguage, llBuffer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_home_settings,
				container, false);

	
		tvOption = (TextView) rootView.findViewById(R.id.tvOption);
		tvLegel = (TextView) rootView.findViewById(R.id.tvLegel);
		ivLpw = (TextView) rootView.findViewById(R.id.ivLpw);
		tvBuffer = (TextView)rootView.findViewById(R.id.tvBuffer);
		tvhelp = (TextView) rootView.findViewById(R.id.tvhelp);
		tvTerms = (TextView) rootView.findViewById(R.id.tvTerms);
		tvPrivacy = (TextView) rootView.findViewById(R.id.tvPrivacy);
		tvContact = (TextView) rootView.findViewById(R.id.tvContact);
		tvAbout = (TextView) rootView.findViewById(R.id.tvAbout);
		ivSelectLang = (TextView) rootView.findViewById(R.id.ivSelectLang);
		tvLanguageName = (TextView) rootView.findViewById(R.id.tvLanguageName);
		imgFlag = (ImageView) rootView.findViewById(R.id.imgFlag);
		llBuffer = (LinearLayout)rootView.findViewById(R.id.llBuffer);
		llSelectLanguage = (LinearLayout) rootView
				.findViewById(R.id.llSelectLanguage);
		// The buffer row is hidden each time this list is built.
		llBuffer.setVisibility(View.GONE);
		tvOption.setText(app.caption.get("XXSOPTIONS").captionValue);
		tvLegel.setText(app.caption.get("XXSLEGAL").captionValue);
		ivLpw.setText(app.caption.get("XXSLISTENWIFIPERSONALLISTENING").captionValue);
		tvBuffer.setText(app.caption.get("XXSOPTIONS").captionValue);
		tvhelp.setText(app.caption.get("XXGHELP").captionValue);
		tvTerms.setText(app.caption.get("XXGTERMSANDCONDITIONS").captionValue);
		tvPrivacy.setText(app.caption.get("XXGPRIVACYPOLICY").captionValue);
		tvContact.setText(app.caption.get("XXGCONTACTUS").captionValue);
		tvAbout.setText(app.caption.get("XXGABOUT").captionValue);
		ivSelectLang.setText(app.caption.get("XXGLANGUAGE").captionValue);
		// Uses the same "English" default that SettingsFragment uses to recognise the language
		// screen.
		tvLanguageName.setText(prefs.getString("languageName", "English"));

		if (app.mWhichServer == AppConstants.PLUTO) {
			llSelectLanguage.setVisibility(View.VISIBLE);
			if (prefs.getString("languageFlag", "").startsWith("file:///")) {
				Picasso.with(getActivity())
						.load(Uri.parse(prefs.getString("languageFlag", "")))
						.into(imgFlag);
			} else if (prefs.getString("languageFlag", "").startsWith("/data/")) {
				Picasso.with(getActivity())
						.load(new File(prefs.getString("languageFlag", "")))
						.into(imgFlag);
			} else {
				Picasso.with(getActivity())
						.load(prefs.getString("languageFlag", "")).into(imgFlag);
			}
		} else {
			llSelectLanguage.setVisibility(View.GONE);
		}

		// Only these six views take taps; ivSelectLang and the row around it do not, so the
		// language page opens from the language name.
		tvhelp.setOnClickListener(this);
		tvTerms.setOnClickListener(this);
		tvPrivacy.setOnClickListener(this);
		tvContact.setOnClickListener(this);
		tvAbout.setOnClickListener(this);
		tvLanguageName.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		// Every case swaps the page in ContainFragment through the inherited methods, except
		// tvContact, which keeps this list in place and opens the email chooser.
		switch (v.getId()) {
		case R.id.tvLanguageName:
			getLanguage();
			break;
		case R.id.tvBuffer:
			getBuffer();
			break;
		case R.id.tvhelp:
			getHelp();
			break;
		case R.id.tvTerms:
			getTerms();
			break;
		case R.id.tvPrivacy:
			getPrivacy();
			break;
		case R.id.tvContact:
			getContactUS();
			break;
		case R.id.tvAbout:
			getAbout();
			break;
		}		
	}
}
