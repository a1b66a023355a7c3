/*
 * Lists the languages stored by app.dbHelper in a ListView backed by LanguageAdapter. Tapping a
 * row saves its name, id and flag path into the "ListenWiFi" preferences, returns RESULT_OK and
 * closes the screen. Callers read the chosen language from those preferences.
 */
package com.ralrinor.personallistening.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrinor.personallistening.BaseTabActivity;
import com.ralrinor.personallistening.R;
import com.ralrinor.personallistening.adapter.LanguageAdapter;
import com.ralrinor.personallistening.model.Language;

import java.util.ArrayList;

public class LanguageSelectionActivity extends BaseTabActivity{

	public SharedPreferences prefs;
	ArrayList<Language> languageList = new ArrayList<Language>();
	LanguageAdapter adapter;
	TextView tvSelectLanguage;
	ListView lstLanguage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, "Select Language");
		inflaterMain = LayoutInflater.from(this);
		View contents = inflaterMain.inflate(
				R.layout.activity_select_language, null);
		RelativeLayout.LayoutParams accParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		view.addView(contents, accParams);

		tvSelectLanguage = (TextView) contents.findViewById(R.id.tvSelectLanguage);
		tvSelectLanguage.setText(app.caption.get("XXGSELECTLANGUAGE").captionValue);
		prefs = getSharedPreferences("ListenWiFi", MODE_PRIVATE);
		lstLanguage = (ListView) contents.findViewById(R.id.lstLanguage);
		// The returned list replaces the field, and the click handler indexes it by row position.
		languageList = app.dbHelper.getLanguageList(languageList);
		// The adapter gets the same preferences and is refreshed after the choice is saved.
		adapter = new LanguageAdapter(this, languageList, prefs);
		lstLanguage.setAdapter(adapter);
		lstLanguage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				tvSelectLanguage.setText(app.caption.get("XXGSELECTLANGUAGE").captionValue);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putString("languageName",
						languageList.get(position).languageName);
				edit.putString("languageId",
						languageList.get(position).languageId);
				// flag is the local image path produced by downloadimage.
				edit.putString("languageFlag",
						languageList.get(position).flag);
				// commit writes synchronously, so the new values are saved before finish runs.
				edit.commit();
				adapter.notifyDataSetChanged();
				// The intent carries no data; the result holds only the OK code.
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();

			}
		});
	}
}
