/*
 * Hosts the settings tab: it reads the wanted page from app.screen and fills its ContainFragment
 * frame with the matching page fragment. It also provides the page-switching methods that
 * SettingsHomeFragment calls from its click handlers. Each switch is one replace on that frame, so
 * one page shows at a time. The contact path builds a support email whose body template is filled
 * with device name, OS build, app version and venue id, gathered by getDeviceName, capitalize and
 * getBuildName.
 */
package com.ralrinor.personallistening.fragmenttab;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralrinor.personallistening.BaseTabActivity;
import com.ralrinor.personallistening.R;
import com.ralrinor.personallistening.fragment.AboutFragment;
import com.ralrinor.personallistening.fragment.BufferFragment;
import com.ralrinor.personallistening.fragment.FaqFragment;
import com.ralrinor.personallistening.fragment.HelpFragment;
import com.ralrinor.personallistening.fragment.LanguageFragment;
import com.ralrinor.personallistening.fragment.PrivacyFragment;
import com.ralrinor.personallistening.fragment.TermsOfUseFragment;
import com.ralrinor.personallistening.main.ContainFragmentTab;
import com.sdk.ralrinor.libListenWiFi;
import com.sdk.ralrinor.utils.L;

import java.lang.reflect.Field;

public class SettingsFragment extends BaseFragment {
	public FrameLayout containFragment;
	public ContainFragmentTab tab;
	protected SharedPreferences prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.e("");
		this.tab = (ContainFragmentTab) getActivity();
		// Opened here, so prefs is null until onCreate runs; onCreateView here and in
		// SettingsHomeFragment both read it.
		prefs = getActivity().getSharedPreferences("ListenWiFi",
				android.content.Context.MODE_PRIVATE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		L.e("");
		View rootView = inflater.inflate(
				R.layout.fragment_settings, container, false);
		this.containFragment = (FrameLayout) rootView
				.findViewById(R.id.ContainFragment);

		// The shared back button is hidden each time this view is built, whatever page is chosen
		// below.
		BaseTabActivity.ivActionBtnBack.setVisibility(View.GONE);

		// The page is chosen by comparing app.screen with localized caption text rather than a
		// key, and a value that matches none falls through to the home page.
		if (app.screen.equals(app.caption.get("XXGHELP").captionValue))
			getHelp();
		else if (app.screen.equals(app.caption.get("XXGTERMSANDCONDITIONS").captionValue))
			getTerms();
		else if (app.screen.equals(app.caption.get("XXGPRIVACYPOLICY").captionValue))
			getPrivacy();
		else if (app.screen.equals(app.caption.get("XXGCONTACTUS").captionValue)) {
			// Home goes into the frame before the email chooser opens, so the frame is not left
			// empty behind it.
			getHome();                  
			getContactUS();
		} else if (app.screen.equals(app.caption.get("XXGABOUT").captionValue))
			getAbout();
		else if (app.screen.equals(prefs.getString("languageName", "English")))
			getLanguage();
		else
			getHome();
		return rootView;
	}

	/**
	 * Same pattern as every get* page method below: a new fragment replaces whatever holds
	 * ContainFragment and the transaction is committed without being added to the back stack.
	 */
	public void getHome() {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment nextFrag = new SettingsHomeFragment();
		ft.replace(R.id.ContainFragment, nextFrag);
		ft.commit();
	}

	public void getContactUS() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		String[] recipients = new String[1];
		recipients[0] = "support@company.example";
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, recipients);
		intent.putExtra(Intent.EXTRA_SUBJECT,
				app.cms.get("XXGCONTACTUS").PageSubject);
		// Only the package-info lookup declares NameNotFoundException; if it is thrown the body is
		// left out, but the chooser still opens with recipient and subject set.
		try {
			String strEmail = app.cms.get("XXGCONTACTUS").PageContents;
			String modelName = getDeviceName();
			String ostype = getBuildName().toString();
			String appversion = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
			String serverid = libListenWiFi.getInstance().getVenueId();

			// Placeholders are replaced before the HTML is rendered to styled text; for example
			// ##OSVERSION## becomes text such as "android 4.4, KITKAT, SDK-19".
			CharSequence content = Html.fromHtml(strEmail
					.replace("##PHONEMODEL##", modelName)
					.replace("##OSVERSION##", ostype)
					.replace("##APPVERSION##", appversion)
					.replace("##SERVERID##", serverid));

			intent.putExtra(Intent.EXTRA_TEXT, content);
		} catch (PackageManager.NameNotFoundException e) { 
			e.printStackTrace();
		}
		startActivity(Intent.createChooser(intent, "Send Email"));
	}
	
	public void getBuffer() {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment nextFrag = new BufferFragment();
		ft.replace(R.id.ContainFragment, nextFrag);
		ft.commit();
	}
	
	
	public void getHelp() {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment nextFrag = new HelpFragment();
		ft.replace(R.id.ContainFragment, nextFrag);
		ft.commit();
	}

	public void getFaq() {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment nextFrag = new FaqFragment();
		ft.replace(R.id.ContainFragment, nextFrag);
		ft.commit();
	}

	public void getTerms() {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment nextFrag = new TermsOfUseFragment();
		ft.replace(R.id.ContainFragment, nextFrag);
		ft.commit();
	}

	public void getPrivacy() {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment nextFrag = new PrivacyFragment();
		ft.replace(R.id.ContainFragment, nextFrag);
		ft.commit();
	}

	public void getAbout() {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment nextFrag = new AboutFragment();
		ft.replace(R.id.ContainFragment, nextFrag);
		ft.commit();
	}

	public void getLanguage() {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment nextFrag = new LanguageFragment();
		ft.replace(R.id.ContainFragment, nextFrag);
		ft.commit();
	}
	
	/**
	 * Avoids repeating the manufacturer: "samsung" with model "SM-G900" gives "Samsung SM-G900",
	 * while a model already starting with the manufacturer is used alone. The prefix check is
	 * case-sensitive.
	 */
	public static String getDeviceName() { 
		String manufacturer = Build.MANUFACTURER; 
		String model = Build.MODEL; 
		if (model.startsWith(manufacturer)) { 
		return capitalize(model); 
		} else { 
		return capitalize(manufacturer) + " " + model; 
		} 
		} 

	/**
	 * Uppercases the first letter after the start or any whitespace and keeps every other
	 * character; null or empty input is returned as is. Non-letters leave the flag set, so "lge
	 * 2nd" becomes "Lge 2Nd".
	 */
	private static String capitalize(String s) { 
		if (TextUtils.isEmpty(s)) {
		return s; 
		} 
		char[] arr = s.toCharArray(); 
		boolean capitalizeNext = true; 
		String phrase = "";
		for (char c : arr) { 
			if (capitalizeNext && Character.isLetter(c)) { 
				phrase += Character.toUpperCase(c); 
				capitalizeNext = false; 
				continue; 
			} else if (Character.isWhitespace(c)) { 
				capitalizeNext = true; 
			}     
				phrase += c; 
		} 
		return phrase; 
		} 

	
	/**
	 * Returns "android " plus the release, then, for each VERSION_CODES constant equal to the
	 * running SDK level, its name and level, e.g. "android 4.4, KITKAT, SDK-19".
	 */
	public StringBuilder getBuildName() { 


		StringBuilder msg = new StringBuilder(); 
		msg.append("android ").append(Build.VERSION.RELEASE);


		// Looks up the codename whose constant matches the running SDK level
		Field[] fields = Build.VERSION_CODES.class.getFields(); 
			for (Field field : fields) { 

				String fieldName = field.getName(); 
				int fieldValue = -1; 

					try { 			
						// The constants are static, so the object argument is ignored; after any
						// caught failure fieldValue stays -1, which never equals SDK_INT.
						fieldValue = field.getInt(new Object()); 
							} 
					catch (IllegalArgumentException e) { 
						e.printStackTrace(); 
						} 
					catch (IllegalAccessException e) { 
						e.printStackTrace(); 
						} 
					catch (NullPointerException e) { 
						e.printStackTrace(); 
						} 


			if (fieldValue == Build.VERSION.SDK_INT) { 

				msg.append(", ").append(fieldName).append(", "); 
				msg.append("SDK-").append(fieldValue); 
			} 
		} 

			return msg; 
	} 
}
