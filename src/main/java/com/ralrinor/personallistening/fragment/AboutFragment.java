/*
 * Shows the about screen: a title from the app's caption table above a WebView whose content
 * depends on the targeted server. When app.mWhichServer equals AppConstants.PLUTO, the page HTML
 * comes from the cms table under "XXGABOUT". Its "##VERSION##" token is replaced by the installed
 * version name and the result goes to the inherited loadData. Otherwise a bundled asset page is
 * passed to loadUrl.
 */
package com.ralrinor.personallistening.fragment;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ralrinor.personallistening.App;
import com.ralrinor.personallistening.BaseTabActivity;
import com.ralrinor.personallistening.R;
import com.ralrinor.personallistening.fragmenttab.SettingsFragment;
import com.sdk.ralrinor.utils.AppConstants;

@SuppressLint("SetJavaScriptEnabled")
public class AboutFragment extends SettingsFragment {

    private WebView webAbout;

    TextView tvAbout;

    App app;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_webview_about,
                container, false);
        app = App.getAppInstance();
        BaseTabActivity.ivActionBtnBack.setVisibility(View.VISIBLE);

        tvAbout = (TextView) rootView.findViewById(R.id.tvAbout);
        tvAbout.setText(app.caption.get("XXGABOUT").captionValue);

        webAbout = (WebView) rootView.findViewById(R.id.webAbout);
        webAbout.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to another app.
        webAbout.setWebViewClient(new WebViewClient());
        WebSettings webSettings = webAbout.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);

        if (app.mWhichServer == AppConstants.PLUTO) {
            String cnt = app.cms.get("XXGABOUT").PageContents;

            PackageInfo pInfo = null;
            try {
                pInfo = getActivity().getPackageManager().getPackageInfo(
                        getActivity().getPackageName(), 0);
                String versionName = pInfo.versionName;
                // replace swaps every occurrence, so with versionName "2.1" each "##VERSION##"
                // becomes "2.1_LW".
                cnt = cnt.replace("##VERSION##", versionName + "_LW");
                loadData(cnt, webAbout);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            loadUrl("file:///android_asset/web/index_TL.html", webAbout);
        }

        return rootView;
    }
}
