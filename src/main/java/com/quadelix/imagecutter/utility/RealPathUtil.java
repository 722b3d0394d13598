/*
 * Finds a picked image's file path by asking the content resolver for the media DATA column. Only
 * the API 19 entry handles media-document Uris specially, by looking the row up by id. The other
 * entries query the Uri as given.
 */
package com.quadelix.imagecutter.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns the Uri of a picked image into its file path; null when it can't be resolved.
 */
public class RealPathUtil {

	/**
	 * The lint check is silenced here, so this method must only be called on API 19 or later,
	 * where DocumentsContract exists.
	 */
	@SuppressLint("NewApi")
	public static String getRealPathFromURI_API19(Context context, Uri uri) {
		// A picked image from the media documents provider: "image:<id>" names its MediaStore row.
		if (DocumentsContract.isDocumentUri(context, uri)
				&& "com.android.providers.media.documents".equals(uri.getAuthority())) {
			// For a document id such as "image:42", the part after the colon is the MediaStore row
			// id.
			String id = DocumentsContract.getDocumentId(uri).split(":")[1];
			return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					MediaStore.Images.Media._ID + "=?", new String[] { id });
		}
		return getDataColumn(context, uri, null, null);
	}

	public static String getRealPathFromURI_API11to18(Context context, Uri uri) {
		return getDataColumn(context, uri, null, null);
	}

	public static String getRealPathFromURI_BelowAPI11(Context context, Uri uri) {
		return getDataColumn(context, uri, null, null);
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		String[] projection = { MediaStore.Images.Media.DATA };
		// try-with-resources closes the cursor and skips a null one. A result without the DATA
		// column throws from getColumnIndexOrThrow and ends in the catch, which returns null.
		try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
			if (cursor != null && cursor.moveToFirst())
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
		} catch (RuntimeException e) {
			Utility.log("RealPathUtil", "Not resolved: " + uri + " " + e);
		}
		return null;
	}
}
