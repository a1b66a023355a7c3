/*
 * Robolectric tests of ShareOnInstagramActivity. Sharing must send an ACTION_SEND intent to the
 * Instagram package, recorded in host.external, carrying either a file copy of the bundled logo or
 * a picture taken by the camera or picked from the gallery. Package installs are faked through the
 * shadow package manager. host.media is a MediaStandIn content provider: its files map output Uris
 * to files, and its rows map a selection string, or null, to a file path. Previews are checked by
 * bitmap width, which shows how each picture is scaled.
 */
package com.ralrinor.personallistening.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.ralrinor.personallistening.Hosted;
import com.ralrinor.personallistening.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

import standin.MediaStandIn;

public class ShareOnInstagramTest extends Hosted {
	/**
	 * Only this exact package name counts as Instagram; the second test shows that a similarly
	 * named package is not enough.
	 */
	private static final String INSTAGRAM = "com.instagram.android";

	@Before
	public void captions() {
		// Loads captions so the button texts and the install prompt match the caption table.
		app.getLanguageCaption(app.getSharedPreferences("ListenWiFi", 0));
	}

	@Test
	public void sharesTheLogoWithInstagramOrAsksToInstallIt() throws Exception {
		ShareOnInstagramActivity share = open();
		assertEquals("Instagram", text(share, R.id.actionbar_title));
		assertEquals("Share", text(share, R.id.actionbar_post));
		assertEquals("Take a Photo", text(share, R.id.take_photo));
		assertEquals("Choose from Library", text(share, R.id.btngallery));

		// Without Instagram installed, Post shows the install prompt and sends nothing.
		tap(share, R.id.actionbar_post);
		assertEquals(app.caption.get("XXGPIIAIYDTUSF").captionValue,
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertTrue(host.external.isEmpty());

		install(INSTAGRAM);
		Intent sent = send(share);
		assertEquals("image/*", sent.getType());
		assertEquals("Listening live with Personal Listening.", sent.getStringExtra(Intent.EXTRA_TEXT));
		Uri logo = sent.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("file", logo.getScheme());
		// The shared file must be a byte-for-byte copy of the post_pl_logo.png asset.
		try (InputStream asset = app.getAssets().open("post_pl_logo.png")) {
			assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(new File(logo.getPath()).toPath()));
		}

		new File(logo.getPath()).delete();
		new File(logo.getPath(), "taken").mkdirs(); // the next copy of the logo fails
		// A fresh screen tries to copy the logo again. Because a directory now sits at that path,
		// the attempt shows a dialog with the Choose from Library text and sends nothing.
		tap(open(), R.id.actionbar_post);
		assertEquals("Choose from Library", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertTrue(host.external.isEmpty());
	}

	@Test
	public void cameraAndGalleryPicturesReplaceTheLogoScaledByTheirSize() throws Exception {
		// A package whose name only begins like Instagram's does not count as installed, so Post
		// sends nothing.
		install("com.instagram.android.other");
		ShareOnInstagramActivity share = open();
		tap(share, R.id.actionbar_post);
		assertTrue(host.external.isEmpty());
		install(INSTAGRAM);
		MediaStandIn media = host.media;

		tap(share, R.id.take_photo);
		Intent camera = host.external.remove(0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File shot = media.files.get((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		picture(shot, 1200, 900);
		shadowOf(share).receiveResult(camera, Activity.RESULT_OK, null);
		// The preview widths traced here are 1200 to 300, 400 to 400, and 600 to 300, so the scale
		// applied depends on the picture's size.
		assertEquals(300, preview(share).getWidth());
		assertEquals(Uri.fromFile(shot), send(share).getParcelableExtra(Intent.EXTRA_STREAM));

		tap(share, R.id.btngallery);
		Intent gallery = host.external.remove(0);
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, gallery.getAction());
		assertEquals("image/*", gallery.getType());
		File picked = new File(app.getCacheDir(), "picked.png");
		picture(picked, 400, 300);
		// The document id image%3A42 is set up so that a media query selecting _ID=42 returns the
		// picked file's path.
		media.rows.put(MediaStore.Images.Media._ID + "=42", picked.getPath());
		Uri document = Uri.parse("content://com.android.providers.media.documents/document/image%3A42");
		shadowOf(share).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(document)
				.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
		assertEquals(400, preview(share).getWidth());
		assertEquals(Uri.fromFile(picked), send(share).getParcelableExtra(Intent.EXTRA_STREAM));

		// a document from downloads, and a content URI from the gallery before API 19, are read from their files
		File download = new File(app.getCacheDir(), "download.png");
		picture(download, 600, 450);
		Robolectric.setupContentProvider(MediaStandIn.class, "com.android.providers.downloads.documents").rows.put(null, download.getPath());
		tap(share, R.id.btngallery);
		shadowOf(share).receiveResult(host.external.remove(0), Activity.RESULT_OK, new Intent()
				.setData(Uri.parse("content://com.android.providers.downloads.documents/document/17")).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
		assertEquals(300, preview(share).getWidth());
		assertEquals(Uri.fromFile(download), send(share).getParcelableExtra(Intent.EXTRA_STREAM));
		media.rows.put(null, picked.getPath());
		// Before this direct onActivityResult call with request code 222 and no grant flag, the
		// null-selection row is repointed at picked, so the media query finds that file.
		share.onActivityResult(222, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/42")));
		assertEquals(400, preview(share).getWidth());
		assertEquals(Uri.fromFile(picked), send(share).getParcelableExtra(Intent.EXTRA_STREAM));
	}

	private ShareOnInstagramActivity open() {
		return (ShareOnInstagramActivity) host.start(new Intent(app, ShareOnInstagramActivity.class));
	}

	/**
	 * Clicks, then pumps the main looper so any started activities and dialogs are recorded before
	 * the asserts.
	 */
	private void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		host.pump();
	}

	private Intent send(ShareOnInstagramActivity share) {
		tap(share, R.id.actionbar_post);
		// Takes the most recently started external intent, which must be an ACTION_SEND aimed at
		// Instagram.
		Intent sent = host.external.remove(host.external.size() - 1);
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals(INSTAGRAM, sent.getPackage());
		return sent;
	}

	/**
	 * Registers a minimal package with the shadow package manager, so the activity's lookup finds
	 * it installed.
	 */
	private void install(String name) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = name;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/**
	 * Writes a blank PNG of the given size after creating parent directories, since only the size
	 * matters for the preview checks.
	 */
	private static void picture(File file, int width, int height) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Casting fails if the preview does not hold a BitmapDrawable.
	 */
	private static Bitmap preview(Activity activity) {
		return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.preview)).getDrawable()).getBitmap();
	}
}
