/*
 * Help screen that shows localized captions and a CMS HTML page taken from the App singleton's
 * maps. Its Done button returns RESULT_OK, and its language button opens language selection. When
 * that returns, captions are reloaded for the chosen language and the texts and page are drawn
 * again. Every lookup expects the XXGHELP, XXGDONE and XXGLANGUAGE keys; a missing key makes get
 * return null and .captionValue throw NullPointerException.
 */
package com.ralrinor.personallistening;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ralrinor.personallistening.databases.DatabaseHelper;
import com.ralrinor.personallistening.main.LanguageSelectionActivity;

public class ProblemsConnectinActivity extends Activity {

	protected SharedPreferences prefs;
	
	private WebView webAbout;
	
	private TextView tvDone;
	private TextView tvHelp;
	private TextView tvLng;
	
	private App app;
	/**
	 * Lets onActivityResult tell the language-selection result apart.
	 */
	public static final int REQUEST_LNG = 1234;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_problems_connecting);
		webAbout = (WebView) findViewById(R.id.webAbout);
		
		tvDone  = (TextView) findViewById(R.id.tvDone);
		tvHelp  = (TextView) findViewById(R.id.tvHelp);
		tvLng   = (TextView) findViewById(R.id.tvLng);
		
		app = App.getAppInstance();
		
		tvHelp.setText(app.caption.get("XXGHELP").captionValue);
		tvDone.setText(app.caption.get("XXGDONE").captionValue);
				
		 // PageContents holds HTML markup, not an address, and loadData renders it directly.
		 loadData(app.cms.get("XXGHELP").PageContents,webAbout);
		
		tvLng.setText(app.caption.get("XXGLANGUAGE").captionValue);
		
		tvDone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent intent = new Intent();
				 setResult(RESULT_OK, intent);
				 finish();
				
			}
		});
		tvLng.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(ProblemsConnectinActivity.this, LanguageSelectionActivity.class),REQUEST_LNG);
				
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Runs for any result code, including cancel. It reads the "ListenWiFi" prefs file, as
		// SplashActivity does, and gives App a fresh DatabaseHelper before reloading.
		case REQUEST_LNG:
			prefs = getSharedPreferences("ListenWiFi", Context.MODE_PRIVATE);
			app.dbHelper = new DatabaseHelper(ProblemsConnectinActivity.this);
			app.getLanguageCaption(prefs);
			
			tvHelp.setText(app.caption.get("XXGHELP").captionValue);
			tvLng.setText(app.caption.get("XXGLANGUAGE").captionValue);
			tvDone.setText(app.caption.get("XXGDONE").captionValue); 
			loadData(app.cms.get("XXGHELP").PageContents,webAbout);
			
			break;
	   } 
	}

	/**
	 * Null or empty content is skipped and leaves the view as it was. The client decides what
	 * happens to link taps; returning true means the WebView does not handle the link itself.
	 */
	public void loadData(String url, WebView descriptionView){
		 if(url!=null && !url.equals("")){
			 	descriptionView.loadData(url, "text/html", "UTF-8");
			 	descriptionView.setWebViewClient(new WebViewClient()
			 	{
			 	  @Override
			 	  public boolean shouldOverrideUrlLoading(WebView view, String url)
			 	  {
			 		  // For example, "tel:5551234" opens the dialer with the number filled in but
			 		  // not called, and the page is reloaded; any other link loads inside the same
			 		  // WebView.
			 		  if(url.startsWith("tel:")){
		        			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
		        			startActivity(intent);
		        			view.reload();
		        		}else{
		        			view.loadUrl(url);
		        		}
			 	   return true ;
			 	  }
			 	});
		 }
	 }
	
	/**
	 * Works like loadData but loads an address, and every link stays inside the WebView, with no
	 * tel: handling.
	 */
	public void loadUrl(String url, WebView descriptionView){
		 if(url!=null && !url.equals("")){
			 descriptionView.loadUrl(url);
			 
			 	descriptionView.setWebViewClient(new WebViewClient()
			 	{
			 	  @Override
			 	  public boolean shouldOverrideUrlLoading(WebView view, String url)
			 	  {
			 	   view.loadUrl(url);
			 	   return true ;
			 	  }
			 	});
		 }
	 }
}
