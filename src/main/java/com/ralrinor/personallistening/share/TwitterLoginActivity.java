package com.ralrinor.personallistening.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralrinor.personallistening.R;

/**
 * Shows Twitter's authorization page (EXTRA_AUTH_URL) and, when the page goes to the callback URL,
 * returns its oauth_verifier (EXTRA_VERIFIER) as the result.
 */
public class TwitterLoginActivity extends Activity {

	public static final String EXTRA_AUTH_URL = "auth_url";
	public static final String EXTRA_VERIFIER = "oauth_verifier";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_twitter_login);
		final String callbackUrl = getString(R.string.twitter_callback_url);
		WebView webView = (WebView) findViewById(R.id.twitter_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!url.startsWith(callbackUrl))
					return false;
				// A refused authorization comes back without a verifier.
				String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
				Intent data = new Intent();
				data.putExtra(EXTRA_VERIFIER, verifier);
				setResult(verifier != null ? RESULT_OK : RESULT_CANCELED, data);
				finish();
				return true;
			}
		});
		webView.loadUrl(getIntent().getStringExtra(EXTRA_AUTH_URL));
	}
}
