/*
 * Shows the help screen. The title comes from the app's caption table and the page body from its
 * cms table, both under the "XXGHELP" key. The HTML body is handed to the inherited loadData, and
 * the shared back button on BaseTabActivity is made visible each time the view is created.
 */
package com.ralrinor.personallistening.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralrinor.personallistening.App;
import com.ralrinor.personallistening.BaseTabActivity;
import com.ralrinor.personallistening.R;
import com.ralrinor.personallistening.fragmenttab.SettingsFragment;

public class HelpFragment extends SettingsFragment {

    private WebView webAbout;

    TextView tvHelp;

    App app;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_webview_help,
                container, false);
        app = App.getAppInstance();

        BaseTabActivity.ivActionBtnBack.setVisibility(View.VISIBLE);

        tvHelp = (TextView) rootView.findViewById(R.id.tvHelp);
        tvHelp.setText(app.caption.get("XXGHELP").captionValue);

        webAbout = (WebView) rootView.findViewById(R.id.webAbout);
        // Unlike the about screen, the content is loaded as stored, with no version token
        // replaced.
        loadData(app.cms.get("XXGHELP").PageContents, webAbout);

        return rootView;
    }
}
