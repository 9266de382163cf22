// Stand-in for the device's media scanner: a Robolectric shadow of MediaScannerConnection whose
// scanFile reports each path back to its listener, with the uri of the path's row in the media
// store (null when it has none), as the scanner does once a file is indexed. Runs and tests use it
// through @Config(shadows = ShadowMediaScanner.class).
package device;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore.Images;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaScannerConnection.class)
public class ShadowMediaScanner {

	@Implementation
	protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
			MediaScannerConnection.OnScanCompletedListener callback) {
		for (String path : paths) {
			Uri uri = null;
			// Adds no row; the real scanner indexes the file before calling back.
			Cursor cursor = context.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { Images.Media._ID }, Images.Media.DATA + " = ?", new String[] { path }, null);
			if (cursor != null && cursor.moveToFirst()) {
				uri = ContentUris.withAppendedId(Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
			}
			if (cursor != null) {
				cursor.close();
			}
			if (callback != null) {
				callback.onScanCompleted(path, uri);
			}
		}
	}
}
