/*
 * Stateless helpers used across the screens. The bitmap helpers decode files scaled down, render
 * text views to bitmaps and write PNGs under the app's folder on external storage. The geometry
 * helpers give the distance and angle between two points.
 */
package com.quadelix.imagecutter.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.quadelix.imagecutter.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers shared by the screens: logging, dialogs, files and bitmaps.
 */
public class Utility {

	private static final String TAG = Utility.class.getSimpleName();

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}

	/**
	 * @return true for null, empty or blank text
	 */
	public static boolean isValueNull(String value) {
		// Blank text counts as null, so "  " gives true.
		return value == null || value.trim().length() == 0;
	}

	/**
	 * Shows the message with an OK button that dismisses it.
	 */
	public static void openAlertDialog(Context context, String message) {
		new AlertDialog.Builder(context).setTitle(R.string.app_name).setMessage(message)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	public static boolean isCameraAvailable(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
	}

	/**
	 * A new file: Uri, named from the current time, for the photo the camera app will write into
	 * <external storage>/<Pictures>/<app_name>.
	 */
	public static Uri getOutputMediaFileUri(Context context) {
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				context.getString(R.string.app_name));
		// The result of mkdirs is not checked; it also returns false when the folder already
		// exists.
		folder.mkdirs();
		return Uri.fromFile(new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg"));
	}

	/**
	 * @return the PNG and JPEG files in the folder
	 */
	public static List<File> getListFiles(File folder) {
		List<File> files = new ArrayList<>();
		// listFiles gives null when the folder is not a readable directory, which yields an empty
		// list. Only direct children are listed, the extension check ignores case, and the order
		// is whatever the file system returns.
		File[] all = folder.listFiles();
		if (all != null) {
			for (File file : all) {
				String name = file.getName().toLowerCase();
				if (file.isFile() && (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg")))
					files.add(file);
			}
		}
		return files;
	}

	/**
	 * Decodes the file at the smallest power-of-two sample size that brings it within
	 * reqWidth x reqHeight.
	 */
	public static Bitmap decodeSampledBitmapFromUri(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image size and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		// Uses integer division. Example, 4000 x 3000 against 1080 x 1920: at size 1 the width
		// 4000 is over 1080, and at 2 the width 2000 still is. At 4 the image is 1000 x 750, which
		// fits, so the loop stops at 4.
		while (options.outWidth / inSampleSize > reqWidth || options.outHeight / inSampleSize > reqHeight) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight) {
		// true turns on filtering for smoother scaling. The proportions follow the size asked for,
		// so unequal ratios distort the image.
		return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
	}

	/**
	 * @return the screen width in pixels
	 */
	public static int getDeviceWidth(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}

	public static float getDistance(float x1, float y1, float x2, float y2) {
		// Example: (0, 0) to (3, 4) gives 5.
		return (float) Math.hypot(x2 - x1, y2 - y1);
	}

	/**
	 * @return the angle in degrees, -180 to 180, of the line from (x1, y1) to (x2, y2)
	 */
	public static float getInclination(float x1, float y1, float x2, float y2) {
		// Screen y points down, so a positive angle turns clockwise. Example: (0, 0) to (0, 10)
		// gives 90.
		return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
	}

	/**
	 * Lays the text view out at its natural size and draws it into a new bitmap.
	 */
	public static Bitmap drawText(TextView textView) {
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		// UNSPECIFIED lets the text take its natural width and height. The layout call is needed
		// because draw uses the bounds that layout sets.
		textView.measure(unspecified, unspecified);
		textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(textView.getMeasuredWidth(), textView.getMeasuredHeight(),
				Bitmap.Config.ARGB_8888);
		textView.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Writes the bitmap as a PNG into <external storage>/<app_name>/<crop> for a cut-out, else
	 * into .../<creation>. Runs on worker threads, so it shows nothing.
	 *
	 * @param isCrop   true for a cut-out
	 * @param fileName the file's name, or null for one made from the current time
	 * @param recycle  true to free the bitmap once it is written
	 */
	public static void saveToSDCard(Bitmap bitmap, Context context, boolean isCrop, String fileName, boolean recycle) {
		File folder = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name)
				+ File.separator + context.getString(isCrop ? R.string.crop : R.string.creation));
		folder.mkdirs();
		// FileOutputStream replaces any existing file of the same name.
		File file = new File(folder, fileName != null ? fileName : System.currentTimeMillis() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The quality of 100 has no effect on PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			log(TAG, "Not saved: " + e);
		}
		// The bitmap is recycled even when writing failed, so a caller passing true must not use
		// it afterwards.
		if (recycle)
			bitmap.recycle();
	}
}
