/*
 * Sends one form-encoded HTTP request in the background as soon as it is constructed, then handles
 * the reply on the UI thread according to requestCode. Code 1 parses languages and captions,
 * starts the flag image downloads, saves everything through app.dbHelper and stores languageTime.
 * It then chains a new instance with code 2. Code 2 parses CMS pages, saves them and cmsTime, then
 * calls getDefaultLang. A null reply, a non-200 status or a parse exception also ends in
 * getDefaultLang.
 */
package com.ralrinor.personallistening.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.ralrinor.personallistening.App;
import com.ralrinor.personallistening.R;
import com.ralrinor.personallistening.model.CMS;
import com.ralrinor.personallistening.model.Caption;
import com.ralrinor.personallistening.model.Language;
import com.sdk.ralrinor.utils.L;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloaDBAndImage {
	/**
	 * Holds the target under "url" plus the request parameters. doInBackground removes "url", so
	 * the caller's map is changed.
	 */
	private Map<String, String> map;
	private String method;
	private Context context;
	/**
	 * Selects the branch in onTaskCompleted: 1 for languages and captions, 2 for CMS pages.
	 */
	private int requestCode;
	/**
	 * The same "ListenWiFi" preferences file is read by LanguageSelectionActivity.
	 */
	protected SharedPreferences prefs;
	public App app;
	ArrayList<Language> languageList = new ArrayList<Language>();
	ArrayList<CMS> cmsList = new ArrayList<CMS>();
	ArrayList<Caption> captionList = new ArrayList<Caption>();

	public DownloaDBAndImage(Context context, Map<String, String> map,
			int requestCode, String method) {
		this.context = context;
		this.requestCode = requestCode;
		this.method = method;
		this.map = map;
		this.prefs = context.getSharedPreferences("ListenWiFi", Context.MODE_PRIVATE);
		app = App.getAppInstance();
		// The request starts inside the constructor, so callers do not need to keep the instance.
		new AsyncHttpRequest().execute(this.map.get("url"));

	}

	class AsyncHttpRequest extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... urls) {
			L.e("::urls ::" + urls[0]);
			HttpURLConnection conn = null;
			// Must happen before the query string is built, or the url would be sent as a
			// parameter.
			map.remove("url");
			try {
				if (method.equals("GET")) {
					String postParameters = createQueryStringForParameters(map);
					// No '?' is inserted, so the url value must already end in a way that lets the
					// parameters follow directly.
					URL url = new URL(urls[0] + postParameters);
					L.e("Requested URL >> " + url.toString());

					conn = (HttpURLConnection) url.openConnection();
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded");

				} else {
					String rawdata = createQueryStringForParameters(map);

					L.e("Simple Requested URL >> " + urls[0] + rawdata);
					URL url = new URL(urls[0]);
					conn = (HttpURLConnection) url.openConnection();
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					// The declared length must equal the bytes written. The values are
					// URL-encoded, which keeps character and byte counts equal for them.
					conn.setFixedLengthStreamingMode(rawdata.getBytes().length);
					conn.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded");

					// send the POST out
					PrintWriter out = new PrintWriter(conn.getOutputStream());
					out.print(rawdata);
					// Closing the writer flushes the body before the response code is read.
					out.close();
				}

				// Any status other than 200 returns null, which onPostExecute treats as an error.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				return getContent(conn.getInputStream());

			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (conn != null)
					conn.disconnect();
			}
			return null;

		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread, so the database and preference work in onTaskCompleted
			// happens there too.
			if (result != null) {
				L.e("Responce :: " + result);
				onTaskCompleted(result, requestCode);
			} else {
				onError();
			}

			super.onPostExecute(result);
		}

		private static final char PARAMETER_DELIMITER = '&';
		private static final char PARAMETER_EQUALS_CHAR = '=';

		/**
		 * Produces "k1=v1&k2=v2" in map iteration order. Values are encoded and keys are not. For
		 * example, {lang: "en gb"} gives "lang=en+gb". A null or empty map gives "".
		 */
		public String createQueryStringForParameters(
				Map<String, String> parameters) {
			StringBuilder parametersAsQueryString = new StringBuilder();
			if (parameters != null) {
				boolean firstParameter = true;

				for (String parameterName : parameters.keySet()) {
					if (!firstParameter) {
						parametersAsQueryString.append(PARAMETER_DELIMITER);
					}

					parametersAsQueryString.append(parameterName)
							.append(PARAMETER_EQUALS_CHAR)
							.append(URLEncoder.encode(parameters
									.get(parameterName)));

					firstParameter = false;
				}
			}
			return parametersAsQueryString.toString();
		}

		private String getContent(InputStream is) throws IOException {
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();
			String data;
			// readLine drops line terminators, so a multi-line body is joined without newlines.
			while ((data = br.readLine()) != null) {
				sb.append(data);
			}
			data = sb.toString();
			is.close();
			br.close();
			return data;
		}
	}

	/**
	 * Returns a folder named after app_name inside the cache directory and creates it on first
	 * use.
	 */
	public static String getPhotoPath(Context context) {
		File f = new File(context.getCacheDir(), context.getResources()
				.getString(R.string.app_name));
		if (!f.exists())
			f.mkdir();
		return f.getPath();
	}

	/**
	 * Returns 32 lowercase hex digits. Each byte is padded to two digits, so 0x0A becomes "0a". If
	 * MD5 is unavailable it returns "".
	 */
	public String md5(String s) {
		try {
			MessageDigest digest = java.security.MessageDigest
					.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuilder hexString = new StringBuilder();
			for (byte bytes : messageDigest) {
				String h = Integer.toHexString(0xFF & bytes);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	private ExecutorService executorService;
	private HashMap<String, Future<?>> queue = new HashMap<String, Future<?>>();

	/**
	 * Returns the local path at once, before the download finishes. The file name comes from
	 * md5(url), so the same URL always maps to the same file, and an existing file skips the
	 * download.
	 */
	public String downloadimage(String url) {
		String imageName = md5(url);
		Log.e("imagename: ", imageName);
		String saveTopath = getPhotoPath(context);
		File localFile = new File(saveTopath, imageName + ".jpg");
		if (!localFile.exists()) {
			// A new pool is made for each download. shutdown lets the submitted task finish and
			// then releases the threads.
			executorService = Executors.newFixedThreadPool(5);
			DownloadLoader dm = new DownloadLoader(url, localFile.getPath());
			Future<?> future = executorService.submit(dm);
			queue.put(url, future);
			executorService.shutdown();
		}
		return localFile.getAbsoluteFile().toString();
	}

	private class DownloadLoader implements Runnable {
		private String urlPath, storePath;
		private FileOutputStream fileOutput = null;
		private HttpURLConnection urlConnection = null;
		private InputStream inputStream = null;
		private File file;

		public DownloadLoader(String path, String storePath) {
			this.urlPath = path;
			this.storePath = storePath;
		}

		@Override
		public void run() {
			try {
				// set the path where we want to save the file
				file = new File(storePath);
				URL url = new URL(urlPath);
				urlConnection = (HttpURLConnection) url.openConnection();

				// The file exists from this point. On failure the catch deletes it, so a partial
				// file is not mistaken for a finished one by the exists check.
				file.createNewFile();
				urlConnection.connect();
				fileOutput = new FileOutputStream(file);
				inputStream = urlConnection.getInputStream();
				byte[] buffer = new byte[1024 * 50];
				int bufferLength = 0;

				// Copies in 50 KB chunks until read returns -1 at end of stream.
				while ((bufferLength = inputStream.read(buffer)) > 0) {
					fileOutput.write(buffer, 0, bufferLength);
				}

			} catch (Exception e) {
				e.printStackTrace();
				file.delete();
			} finally {
				try {
					if (fileOutput != null)
						fileOutput.close();
					if (inputStream != null)
						inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (urlConnection != null)
					urlConnection.disconnect();
			}

		}
	};

	/**
	 * Handles the server response for the given request code.
	 */
	public void onTaskCompleted(String result, int requestCode) {
		try {
			if (result != null && requestCode == 1) {
				JSONObject js = new JSONObject(result);

				// Tables are replaced only when "response" is "update" and "success" is "true".
				// Otherwise the timestamp is still saved and the CMS request still runs. A missing
				// key throws and lands in the catch.
				if (js.getString("response").equals("update")
						&& js.getString("success").equals("true")) {

					JSONArray ja = js.getJSONArray("languages");
					languageList.clear();
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jsl = ja.getJSONObject(i);
						Language lng = new Language();
						lng.languageId = jsl.getString("id");
						lng.languageName = jsl.getString("name");
						// Stores the local file path, not the remote URL, while the image is still
						// loading.
						lng.flag = downloadimage(jsl.getString("flagurl"));
						languageList.add(lng);
					}

					JSONArray jac = js.getJSONArray("languagescap");
					captionList.clear();
					for (int i = 0; i < jac.length(); i++) {
						JSONObject jsl = jac.getJSONObject(i);
						Caption lng = new Caption();
						lng.languageId = jsl.getString("LanguageId");
						lng.captionId = jsl.getString("Captionkey");
						lng.captionValue = jsl.getString("Captionvalue");
						captionList.add(lng);
					}
					app.dbHelper.updateLanguageTabel(languageList);
					app.dbHelper.updateCaptionTabel(captionList);
					
				}
				if (js.has("languageTime")) {
					SharedPreferences.Editor edtl = prefs.edit();
					// Stored under the key exactly as spelled here, so any reader must use the
					// same spelling.
					edtl.putString("langaugeTime", js.getString("languageTime"));
					edtl.commit();
				}

				Map<String, String> map = new HashMap<>();
				map.put("url", "http://api.vendor.example/API/App/GetCms");
				// When a cmsTime was saved by an earlier code 2 reply, it is sent as
				// lastcmsUpdateTime.
				if (prefs.contains("cmsTime")) {
					map.put("lastcmsUpdateTime", prefs.getString("cmsTime", ""));
				}

				// The chained request runs on a fresh instance, so its cmsList starts empty.
				new DownloaDBAndImage(context, map, 2, "POST");

			} else if (result != null && requestCode == 2) {
				L.e("");
				JSONObject js = new JSONObject(result);
				if (js.getString("response").equals("update")
						&& js.getString("success").equals("true")) {

					JSONArray ja = js.getJSONArray("cmsContent");
					languageList.clear();
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jsl = ja.getJSONObject(i);
						CMS lng = new CMS();
						lng.Pageid = jsl.getString("Pageid");
						lng.PageName = jsl.getString("PageName");
						lng.PageContents = jsl.getString("PageContents");
						lng.LanguageId = jsl.getString("LanguageId");
						lng.Pagekey = jsl.getString("Pagekey");
						// PageSubject is optional and defaults to an empty string.
						if (jsl.has("PageSubject")) {
							lng.PageSubject = jsl.getString("PageSubject");
						}else{
							lng.PageSubject="";
						}
						cmsList.add(lng);
					}
					app.dbHelper.updateCMSTabel(cmsList);
				}
				if (js.has("cmsTime")) {
					SharedPreferences.Editor edtl = prefs.edit();
					edtl.putString("cmsTime", js.getString("cmsTime"));
					edtl.commit();
				}
				// Runs whether or not CMS content was updated.
				getDefaultLang();

			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any parse or database exception still loads the default captions, so that step is
			// not skipped.
			getDefaultLang();

		}

	}

	/**
	 * On error
	 */
	public void onError() {
		L.e("onError");
		getDefaultLang();
	}

	public void getDefaultLang() {
		app.getLanguageCaption(prefs);
	}
}
