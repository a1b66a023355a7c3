/*
 * Lists languages from the app database and switches the app's language when one is tapped. The
 * tapped entry's name, id and flag are committed to the "ListenWiFi" preferences, and the app then
 * reloads its captions from those preferences. After that, the visible texts are refreshed: this
 * screen's title and the labels of the first two host tabs. The adapter gets the same preferences
 * object and is notified after each commit.
 */
package com.ralrinor.personallistening.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.ralrinor.personallistening.App;
import com.ralrinor.personallistening.BaseTabActivity;
import com.ralrinor.personallistening.R;
import com.ralrinor.personallistening.adapter.LanguageAdapter;
import com.ralrinor.personallistening.fragmenttab.SettingsFragment;
import com.ralrinor.personallistening.model.Language;

import java.util.ArrayList;

@SuppressLint("SetJavaScriptEnabled")
public class LanguageFragment extends SettingsFragment {

    /**
     * This field hides the prefs inherited from the parent; it is bound to the "ListenWiFi" file
     * below, and the adapter and click handler use it.
     */
    public SharedPreferences prefs;

    App app;

    ListView lstLanguage;

    ArrayList<Language> languageList = new ArrayList<>();

    LanguageAdapter adapter;

    TextView tvSelectLanguage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        app = App.getAppInstance();
        View rootView = inflater.inflate(R.layout.activity_select_language,
                container, false);
        BaseTabActivity.ivActionBtnBack.setVisibility(View.VISIBLE);

        prefs = getActivity().getSharedPreferences("ListenWiFi",
                Context.MODE_PRIVATE);

        tvSelectLanguage = (TextView) rootView
                .findViewById(R.id.tvSelectLanguage);

        lstLanguage = (ListView) rootView.findViewById(R.id.lstLanguage);

        tvSelectLanguage.setText(app.caption.get("XXGSELECTLANGUAGE").captionValue);

        // The list is passed in and returned, and the result replaces the field that the click
        // handler indexes by position.
        languageList = app.dbHelper.getLanguageList(languageList);

        adapter = new LanguageAdapter(getActivity(), languageList, prefs);

        lstLanguage.setAdapter(adapter);

        lstLanguage
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        // position indexes languageList directly, so the list must stay in the
                        // same order as the adapter's rows.
                        SharedPreferences.Editor edit = prefs.edit();
                        edit.putString("languageName",
                                languageList.get(position).languageName);
                        edit.putString("languageId",
                                languageList.get(position).languageId);
                        edit.putString("languageFlag",
                                languageList.get(position).flag);
                        edit.commit();
                        adapter.notifyDataSetChanged();

                        // Captions must be reloaded after the commit, because every lookup below
                        // reads app.caption for the newly chosen language.
                        app.getLanguageCaption(prefs);

                        tvSelectLanguage.setText(app.caption.get("XXGSELECTLANGUAGE").captionValue);

                        // Each tab label is reached as child 1 of the first LinearLayout inside
                        // the tab view. A tab layout with another shape would make these casts
                        // fail.
                        TabWidget vTabs = tab.mTabHost.getTabWidget();
                        TextView tab1 = (TextView) ((LinearLayout) ((LinearLayout) vTabs
                                .getChildAt(0))
                                .getChildAt(0)).getChildAt(1);
                        tab1.setText(app.caption.get("XXGCHANNELS").captionValue);
                        TextView tab2 = (TextView) ((LinearLayout) ((LinearLayout) vTabs
                                .getChildAt(1))
                                .getChildAt(0)).getChildAt(1);
                        tab2.setText(app.caption.get("XXGSETTINGS").captionValue);
                    }
                });


        return rootView;
    }
}
