/*
 * Static helpers shared by the Robolectric tests: the app's folders on external storage, PNG files
 * with set modification times, permission and camera setup, main-looper draining and multi-pointer
 * touch events. MediaProvider stands in for the MediaStore authority, so the app's Uri-to-path
 * lookups return predictable /storage/photo_<id>.jpg paths. Tests that resolve picked images must
 * call MediaProvider.register first; grantAllAndCamera does this itself.
 */
package com.quadelix.imagecutter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** Shared test helpers: image files, the app's folders, a media provider and touch input. */
public class TestSupport {

	public static File folder(String name) {
		// Each app folder sits under Image Cutter on external storage, for example Image
		// Cutter/Crop or Image Cutter/Creation.
		return new File(Environment.getExternalStorageDirectory(), "Image Cutter/" + name);
	}

	/** Writes a solid PNG of the given size and colour, with the given time as last modified. */
	public static File png(File folder, String name, int width, int height, int color, long modified) throws Exception {
		// Creates the folder on first use; the grid screens list their files from it.
		folder.mkdirs();
		File file = new File(folder, name);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The time is set after writing because writing sets it to now. The grid screens list
		// files newest first by this time.
		file.setLastModified(modified);
		return file;
	}

	/** Grants the permissions the picker asks for and gives the device a camera. */
	public static void grantAllAndCamera() {
		MediaProvider.register();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
				"android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA");
		// This feature string equals PackageManager.FEATURE_CAMERA_ANY.
		shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.camera.any", true);
	}

	public static void idle() {
		// Runs every task queued on the main looper that is due now; delayed tasks stay queued.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sends one touch event with one or more pointers, ids 0, 1, ... at the given x, y pairs. */
	public static void touch(View view, int action, float... xy) {
		// xy holds x, y pairs, so an odd trailing value is ignored. For example, touch(view,
		// action, 5, 6, 7, 8) sends pointer 0 at (5, 6) and pointer 1 at (7, 8).
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now. The remaining arguments give no meta or button
		// state, a precision of 1, and device, edge flags, source and flags of 0.
		MotionEvent event = MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		// Going through dispatchTouchEvent lets the view's listeners and onTouchEvent see the
		// event as real input; it is recycled afterwards.
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/**
	 * Answers MediaStore queries with the path /storage/photo_<id>.jpg for the row asked for, and
	 * the scan that the platform asks for when a file: Uri goes to the camera.
	 */
	public static class MediaProvider extends ContentProvider {

		public static void register() {
			// Installs the provider under MediaStore.AUTHORITY for the current test's content
			// resolver.
			Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { "/storage/photo_" + (args != null ? args[0] : uri.getLastPathSegment()) + ".jpg" });
			return cursor;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle scanned = new Bundle(); // the scanned file keeps its file: Uri
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return scanned;
		}

		@Override
		public boolean onCreate() {
			// Nothing to set up; returning true marks the provider as loaded.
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
}
