/*
 * Stand-in for the host's media store, which Robolectric doesn't have: a query finds an image's
 * file by the selection it was stored under (rows), and the scan call that the framework makes for
 * a file URI handed to another app (the camera's output, for a target below 30) gives the file a
 * content URI (files). Host registers it under MediaStore.AUTHORITY.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MediaStandIn extends ContentProvider {
	public final Map<String, String> rows = new HashMap<>();
	public final Map<Uri, File> files = new HashMap<>();

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor cursor = new MatrixCursor(projection);
		if (rows.containsKey(selection))
			cursor.addRow(new Object[] { rows.get(selection) });
		return cursor;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1000 + files.size());
		files.put(uri, new File(arg));
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, uri);
		return out;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
