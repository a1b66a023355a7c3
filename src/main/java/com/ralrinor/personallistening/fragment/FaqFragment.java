/*
 * Shows the FAQ screen by passing the bundled asset page FAQs.html to the inherited loadUrl and
 * making the shared back button visible. Unlike its sibling screens it sets no caption on tvFaq,
 * so that title keeps whatever text the layout gives it.
 */
package com.ralrinor.personallistening.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralrinor.personallistening.BaseTabActivity;
import com.ralrinor.personallistening.R;
import com.ralrinor.personallistening.fragmenttab.SettingsFragment;

public class FaqFragment extends SettingsFragment {

    private WebView webAbout;

    TextView tvFaq;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_webview_faq,
                container, false);
        BaseTabActivity.ivActionBtnBack.setVisibility(View.VISIBLE);

        tvFaq = (TextView) rootView.findViewById(R.id.tvFaq);

        webAbout = (WebView) rootView.findViewById(R.id.webAbout);
        loadUrl("file:///android_asset/web/FAQs.html", webAbout);

        return rootView;
    }
}
