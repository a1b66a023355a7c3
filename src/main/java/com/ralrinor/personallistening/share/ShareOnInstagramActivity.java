/*
 * Lets the user take a photo or pick one from the gallery, previews a downscaled copy and sends
 * the image to the Instagram app. onCreate wires the buttons and ends with copyAssets, which
 * writes a bundled logo to storage and points the uri field at it, so Post has an image before the
 * user chooses one. Camera and gallery requests come back through onActivityResult, which resolves
 * each result to a file URI in uri and previews it via resizeBitmap. Post then hands uri to
 * shareInstagram. Caption texts are set in onResume from app.caption.
 */
package com.ralrinor.personallistening.share;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrinor.personallistening.App;
import com.ralrinor.personallistening.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;

public class ShareOnInstagramActivity extends Activity {
	

	/**
	 * Request codes that route each returned result to its branch in onActivityResult; openGallery
	 * picks one of the two gallery codes by platform version.
	 */
	private static final int CAPTURE_IMAGE = 111;
	private static final int GALLERY_IMAGE = 222;
	private static final int GALLERY_KITKAT_INTENT_CALLED = 333;
	App app;
	TextView actionbar_title, postBtn, take_photo, btngallery;
	private ImageView preview;
	/**
	 * Absolute path of the last captured or chosen image; for the document picker it is read from
	 * the media DATA column.
	 */
	private String selectedImagePath;
	/**
	 * Image that Post shares and that resizeBitmap decodes by its path.
	 */
	private Uri uri;
	/**
	 * File URI given to the camera as its output, kept so the CAPTURE_IMAGE result is read from it
	 * rather than from the returned intent.
	 */
	private Uri captureUri;
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Dims a view to half opacity while pressed and restores it on release; returning
			// false leaves the event unconsumed, so the click listeners still fire.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.setAlpha(.5f);
				break;
			case MotionEvent.ACTION_UP:

				v.setAlpha(1f);

				break;

			default:
				break;
			}

			return false;
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_instagram);
		app = App.getAppInstance();
		actionbar_title = (TextView) findViewById(R.id.actionbar_title);
		postBtn = (TextView) findViewById(R.id.actionbar_post);
		take_photo = (TextView) findViewById(R.id.take_photo);
		btngallery = (TextView) findViewById(R.id.btngallery);
		preview = (ImageView) findViewById(R.id.preview);
		View backBtn = findViewById(R.id.back_btn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		backBtn.setOnTouchListener(touchListener);
		postBtn.setOnTouchListener(touchListener);
		postBtn.setVisibility(View.VISIBLE);
		postBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sharing needs the Instagram app installed; without it only a message is shown.
				if (isPackageExisted("com.instagram.android")) {
					
					// uri is the logo copied by copyAssets until a photo is captured or picked. It
					// is null if that copy failed, and then the user is asked to choose a photo.
					if (uri == null)
						showMessage(app.caption.get("XXSICHOOSEFROMLIBRARY").captionValue);
					else
						shareInstagram(uri);
				} else {
					showMessage(app.caption.get("XXGPIIAIYDTUSF").captionValue);
				}

			}
		});
		take_photo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openCamera();
				
			}
		});
		
		btngallery.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openGallery(getContext());
				
			}
		});
	   // Runs last so that uri already holds the bundled logo before the user captures or picks a
	   // photo.
	   copyAssets();
	}
	
	protected void showMessage(final String message) {
		// The OK button has an empty handler, so the click only closes the dialog.
		new AlertDialog.Builder(getContext())
	    .setMessage(message)
	    .setPositiveButton(app.caption.get("XXGOK").captionValue, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) { 
	            
	        }
	     })
	     .create().show();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Captions are applied on every resume, so they show app.caption's current values each
		// time the screen returns.
		actionbar_title.setText(app.caption.get("XXSIINSTAGRAM").captionValue);
		postBtn.setText(app.caption.get("XXSIPOST").captionValue);
		take_photo.setText(app.caption.get("XXSITAKEAPHOTO").captionValue);
		btngallery.setText(app.caption.get("XXSICHOOSEFROMLIBRARY").captionValue);
	}
	
	/**
	 * Scans every installed application for an exact package-name match and stops at the first
	 * match; an empty list gives false.
	 */
	public boolean isPackageExisted(String targetPackage) {
		  boolean value=false;
		  PackageManager pm = getPackageManager();
		  List<ApplicationInfo> packages = pm.getInstalledApplications(0);
		  for (ApplicationInfo packageInfo : packages) {
		   if(packageInfo.packageName.equals(targetPackage)) {
		    value=true;
		    break;
		   }
		   else{
		    value=false;
		   }
		  }
		  return value;
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	protected void openCamera() {
		// Photos go to <root>/images, which is created with its parents when absent. Each file is
		// named after the current time in milliseconds, for example 1500000000000.png, so
		// successive captures do not overwrite each other.
		String rootDir = getDirectoryPath(getContext());
		File dirImage = new File(rootDir, "images");
		if (!dirImage.exists())
			dirImage.mkdirs();

		rootDir = dirImage.getAbsolutePath();
		File f = new File(rootDir, new Date().getTime() + ".png");
		selectedImagePath = f.getAbsolutePath();
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		captureUri = Uri.fromFile(f);
		startActivityForResult(cameraIntent, CAPTURE_IMAGE);
	}
	
	/**
	 * With mounted external storage, the root is a folder on it named by the app_name string, made
	 * with mkdir (one level only); otherwise it is the app-private directory that getDir returns
	 * under that name.
	 */
	public static String getDirectoryPath(Context ctx) {
		String dirName = ctx.getResources().getString(R.string.app_name);
		String state = Environment.getExternalStorageState();

		File rootDir = null;
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			rootDir = new File(Environment.getExternalStorageDirectory(), dirName);
			if (!rootDir.exists()) {
				rootDir.mkdir();
			}
		} else {
			rootDir = ctx.getDir(dirName, Context.MODE_PRIVATE);
		}
		return rootDir.getAbsolutePath();
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static void openGallery(Activity context) {
		// Before KitKat the picker uses ACTION_GET_CONTENT; from KitKat on it uses
		// ACTION_OPEN_DOCUMENT limited to openable files. The two request codes let
		// onActivityResult tell the results apart, since their URIs are resolved differently.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {  
			Intent galleryIntent = new Intent();
			galleryIntent.setType("image/*");
			galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
			context.startActivityForResult(galleryIntent, GALLERY_IMAGE);
		} else {
			Intent galleryIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

			galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);

			galleryIntent.setType("image/*");

			context.startActivityForResult(galleryIntent, GALLERY_KITKAT_INTENT_CALLED);
		}
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CAPTURE_IMAGE && getContext() != null
				&& (resultCode == RESULT_OK)) {
			// Tells observers of the capture URI that its file changed, then decodes the file the
			// camera wrote.
			getContext().getContentResolver().notifyChange(captureUri, null);
			Log.e("check", captureUri.toString());
			selectedImagePath = captureUri.getPath();
			Log.e("path", "path "+selectedImagePath);
			uri = captureUri;
			Bitmap bmp = resizeBitmap(uri);
			preview.setImageBitmap(bmp);
			
		} else if (requestCode == GALLERY_IMAGE && getContext() != null
				&& (resultCode == RESULT_OK)) {
			uri = data.getData();
			// A picked content URI is read, and later shared, as its file.
			if ("content".equals(uri.getScheme()))
				uri = Uri.fromFile(new File(getPath(getContext(), uri)));
			Bitmap bmp = resizeBitmap(uri);
			preview.setImageBitmap(bmp);
		}
		else if (requestCode == GALLERY_KITKAT_INTENT_CALLED && getContext() != null
				&& resultCode == RESULT_OK) {
			Uri originalUri = data.getData();
			Log.e("check", "uri "+originalUri.toString());
			// Keeps only the read and write grant bits of the result, so
			// takePersistableUriPermission asks for no more than the picker granted, and the grant
			// persists beyond this activity.
			final int takeFlags = data.getFlags()
					& (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

			getContext().getContentResolver().takePersistableUriPermission(originalUri, takeFlags);

			// media document ids look like "image:<id>"; one without a colon (from downloads, for
			// example) names no media row, and the document's own URI is asked for its file.
			String wholeID = originalUri.getLastPathSegment();
			boolean media = wholeID.contains(":");
			// For example "image:42" gives id "42", which is looked up by _ID in the table from
			// getUri(). A colon-free id is kept as is and appears only in the log.
			String id = media ? wholeID.split(":")[1] : wholeID;
			String[] column = { MediaStore.Images.Media.DATA };
			Cursor cursor = media ? getContext().getContentResolver().query(getUri(), column,
					MediaStore.Images.Media._ID + "=" + id, null, null)
					: getContext().getContentResolver().query(originalUri, column, null, null, null);

			// When the query finds no row, selectedImagePath keeps its earlier value, and that
			// file is the one previewed and shared.
			if (cursor.moveToFirst()) {
				
				int columnIndex = cursor.getColumnIndex(column[0]);
				selectedImagePath = cursor.getString(columnIndex);
			}
			cursor.close();
			
			Log.e("check", "id "+id);
			Log.e("check", "selectedImagePath "+selectedImagePath);
		
			  
			File f   = new File(selectedImagePath);
			uri = Uri.fromFile(f);
			Bitmap bmp = resizeBitmap(uri);
			preview.setImageBitmap(bmp);
			
		}
	}
	/**
	 * Decodes the file at the uri field's path once at full size to measure it, then again with
	 * inSampleSize chosen by width-or-height thresholds. For example, a 1200x800 image meets the
	 * 1000 test, gets 4 and decodes to about 300x200. When both sides are under 500 the size stays
	 * 0, which the decoder treats as 1. The result is copied as a mutable RGB_565 bitmap.
	 */
	private Bitmap resizeBitmap(Uri selectedImageUri) {
		Bitmap bmp = BitmapFactory.decodeFile(uri.getPath());
		BitmapFactory.Options opt = new BitmapFactory.Options();
		int sampleSize = 0;
		if (bmp.getWidth() >= 2000 || bmp.getHeight() >= 2000) {
			sampleSize = 8;
		} else if (bmp.getWidth() >= 1500 || bmp.getHeight() >= 1500) {
			sampleSize = 6;
		} else if (bmp.getWidth() >= 1000 || bmp.getHeight() >= 1000) {
			sampleSize = 4;
		} else if (bmp.getWidth() >= 500 || bmp.getHeight() >= 500) {
			sampleSize = 2;

		}

		// calculate sampleSize
		opt.inSampleSize = sampleSize;
		bmp = BitmapFactory.decodeFile(uri.getPath(), opt);
		return bmp.copy(Bitmap.Config.RGB_565, true);
	}
	
	/**
	 * Chooses the external image table when external storage is mounted and the internal one
	 * otherwise.
	 */
	public static Uri getUri() {
		String state = Environment.getExternalStorageState();
		if (!state.equalsIgnoreCase(Environment.MEDIA_MOUNTED))
			return MediaStore.Images.Media.INTERNAL_CONTENT_URI;

		return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	}
	
	
	/**
	 * Returns the DATA column of the first row for uri, or an empty string when the query has no
	 * rows. getColumnIndexOrThrow throws if the column is absent, and the finally block closes the
	 * cursor on every path.
	 */
	public static String getPath(Activity activity, Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		ContentResolver cr = activity.getContentResolver();
		Cursor cursor = cr.query(uri, projection, null, null, null);
		try {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			if (cursor.moveToFirst()) {
				return cursor.getString(column_index);
			} else {
				return "";
			}
		} finally {
			cursor.close();
		}
	}
	
	private void shareInstagram(Uri imageUri) {

		Log.e("check", "uri "+imageUri.toString());
		if (!imageUri.toString().startsWith("file:")) {
			imageUri = Uri.parse("file:///" + imageUri.toString());
		}
		Log.e("check", "after uri "+imageUri.toString());
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, imageUri);
		intent.putExtra(Intent.EXTRA_TEXT, app.caption.get("XXSFPFLV").captionValue);

		// setPackage sends the intent straight to Instagram instead of offering a chooser; the
		// caption travels with it as EXTRA_TEXT.
		intent.setPackage("com.instagram.android");
		startActivity(intent);

	}
	
	/**
	 * Copies the bundled post_pl_logo.png asset to the external storage root when mounted, or else
	 * to getDirectoryPath, replacing any earlier copy. uri changes only when the copy completes
	 * and the file exists. On an IOException the error is logged, both streams are closed and uri
	 * keeps its value.
	 */
	private void copyAssets() {
		String filename = "post_pl_logo.png";
		InputStream in = null;
		OutputStream out = null;
		File outFile=null;
		try {
			in = getContext().getAssets().open(filename);
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				outFile = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(),filename);
			}
			else{
				 outFile = new File(getDirectoryPath(getContext()), filename);
			}
			
			if(outFile.exists()) {
				outFile.delete();
			}
			Log.e("check", "Out "+outFile.getAbsolutePath());
			out = new FileOutputStream(outFile);
			copyFile(in, out);
			in.close();
			out.flush();
			out.close();
			if(outFile.exists()) {
				uri = Uri.fromFile(outFile);
			}
		} catch (IOException e) {
			Log.e("tag", "Failed to copy asset file: " + filename, e);
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException ignored) {
			}
		}
	}
	
	private void copyFile(InputStream in, OutputStream out) throws IOException {
		// Moves the data in 1024-byte chunks until read returns -1, writing only the bytes read
		// each time; the caller closes both streams.
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}
	
    /**
     * Returns this activity for the calls that need a Context or an Activity.
     */
    private ShareOnInstagramActivity getContext() {
		return ShareOnInstagramActivity.this;
	}

}
