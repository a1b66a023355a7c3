/*
 * Shows the privacy policy. The title and the HTML body both come from app-wide tables under the
 * "XXGPRIVACYPOLICY" key: the caption table gives the title, and the cms table gives the page,
 * which is passed to the inherited loadData. The shared back button on BaseTabActivity is made
 * visible each time the view is created.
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

public class PrivacyFragment extends SettingsFragment {

    private WebView webAbout;

    TextView tvPrivacy;

    App app;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_webview_privacy,
                container, false);
        app = App.getAppInstance();
        BaseTabActivity.ivActionBtnBack.setVisibility(View.VISIBLE);

        tvPrivacy = (TextView) rootView.findViewById(R.id.tvPrivacy);
        tvPrivacy.setText(app.caption.get("XXGPRIVACYPOLICY").captionValue);

        webAbout = (WebView) rootView.findViewById(R.id.webAbout);
        loadData(app.cms.get("XXGPRIVACYPOLICY").PageContents, webAbout);

        return rootView;
    }
}
