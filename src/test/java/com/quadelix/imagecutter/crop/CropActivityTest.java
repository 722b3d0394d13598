/*
 * Drives the crop screen under Robolectric with native graphics. start() writes a 100 x 100 photo
 * to the cache folder, passes its path as "selectedImagePath" and brings the activity up. One test
 * draws a diamond outline with touch events, presses done and checks the single file saved in the
 * "Crop" folder, the toast and that the screen closes. The other presses done with no outline and
 * expects a dialog, no folder and an open screen.
 */
package com.quadelix.imagecutter.crop;

import static com.quadelix.imagecutter.TestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.quadelix.imagecutter.R;
import com.quadelix.imagecutter.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest {

	private CropActivity start() throws Exception {
		// The photo is filled with Color.RED so that the middle of the cut can be checked for red
		// later.
		File photo = TestSupport.png(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png", 100, 100, Color.RED, 0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class)
				.putExtra("selectedImagePath", photo.getAbsolutePath());
		// setup() takes the activity through create, start and resume and makes it visible, so the
		// crop view has the width and height used below.
		return Robolectric.buildActivity(CropActivity.class, intent).setup().get();
	}

	@Test
	public void outlineIsCutOutOnTransparentGroundAndSaved() throws Exception {
		CropActivity activity = start();
		// The crop view is taken as the first child of frmCrop, so the test depends on it being
		// added there during setup.
		View cropView = ((FrameLayout) activity.findViewById(R.id.frmCrop)).getChildAt(0);
		// Where the 100 x 100 photo is fitted in the view.
		float scale = Math.min(cropView.getWidth(), cropView.getHeight()) / 100f;
		// Photo points map to view points as left + x * scale; for a 400 x 600 view, scale is 4,
		// left is 0 and top is 100.
		float left = (cropView.getWidth() - 100 * scale) / 2, top = (cropView.getHeight() - 100 * scale) / 2;
		// A diamond round the photo's middle: (50,20) (80,50) (50,80) (20,50).
		float[][] outline = { { 50, 20 }, { 80, 50 }, { 50, 80 }, { 20, 50 } };
		for (int i = 0; i < outline.length; i++) {
			touch(cropView, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
					left + outline[i][0] * scale, top + outline[i][1] * scale);
		}
		// The up event falls on the last vertex, (20,50), and ends the stroke.
		touch(cropView, MotionEvent.ACTION_UP, left + 20 * scale, top + 50 * scale);

		activity.findViewById(R.id.imgDone).performClick();

		File[] saved = TestSupport.folder("Crop").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().startsWith("photo_"));
		Bitmap cut = BitmapFactory.decodeFile(saved[0].getAbsolutePath());
		// The diamond spans 20 to 80 on both axes of the photo, so the cut is its 60 x 60 bounding
		// box; a delta of 2 allows for rounding of the scaled touch points.
		assertEquals(60, cut.getWidth(), 2);
		assertEquals(60, cut.getHeight(), 2);
		// Corners of that box lie outside the diamond and must be transparent, while its middle,
		// photo point (50,50), lies inside and keeps the red.
		assertEquals(Color.TRANSPARENT, cut.getPixel(1, 1));
		assertEquals(Color.TRANSPARENT, cut.getPixel(cut.getWidth() - 2, cut.getHeight() - 2));
		assertEquals(Color.RED, cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2));
		assertEquals(activity.getString(R.string.image_cut_saved), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void saveWithoutOutlineAsksForOneAndSavesNothing() throws Exception {
		CropActivity activity = start();
		activity.findViewById(R.id.imgDone).performClick();
		assertEquals(activity.getString(R.string.draw_outline_first),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Pressing done with nothing drawn must not even create the Crop folder.
		assertFalse(TestSupport.folder("Crop").exists());
		assertFalse(activity.isFinishing());
	}
}
