/*
 * Shows the terms of use. The title and the HTML body both come from app-wide tables under the
 * "XXGTERMSANDCONDITIONS" key: the caption table gives the title, and the cms table gives the
 * page, which is passed to the inherited loadData. The shared back button on BaseTabActivity is
 * made visible each time the view is created.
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

public class TermsOfUseFragment extends SettingsFragment {

    private WebView webAbout;

    TextView tvTerms;

    App app;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_webview_termsofuse,
                container, false);
        app = App.getAppInstance();
        BaseTabActivity.ivActionBtnBack.setVisibility(View.VISIBLE);

        tvTerms = (TextView) rootView.findViewById(R.id.tvTerms);
        tvTerms.setText(app.caption.get("XXGTERMSANDCONDITIONS").captionValue);

        webAbout = (WebView) rootView.findViewById(R.id.webAbout);
        loadData(app.cms.get("XXGTERMSANDCONDITIONS").PageContents, webAbout);

        return rootView;
    }
}
