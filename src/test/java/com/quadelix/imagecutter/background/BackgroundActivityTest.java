/*
 * Robolectric tests for BackgroundActivity, the screen that lays cut-outs over a chosen
 * background. They run in native graphics mode so that pixels can be read back. Each test enters
 * the screen by picking the second background on SelectBackgroundActivity and building
 * BackgroundActivity from the intent that pick starts. Cut-outs are seeded into the Crop folder,
 * placed from the gallery strip as Photograph views in frmParent, and moved by synthetic touches
 * sent to frmGrandParent through TestSupport.touch. Paint, clear, delete and save are driven
 * through their buttons and checked by child counts, hit tests, pixels drawn into bitmaps and the
 * PNG written to the Creation folder.
 */
package com.quadelix.imagecutter.background;

import static com.quadelix.imagecutter.TestSupport.idle;
import static com.quadelix.imagecutter.TestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.flask.colorpicker.ColorPickerView;
import com.quadelix.imagecutter.R;
import com.quadelix.imagecutter.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundActivityTest {

	/**
	 * Set by start and replaced on every call, so the helpers always act on the latest screen.
	 */
	private BackgroundActivity activity;

	/** Picks the second background on SelectBackgroundActivity and opens the screen it starts. */
	private BackgroundActivity start() {
		// Position 1 is the second background, and the intent this tap starts carries the choice
		// to BackgroundActivity.
		SelectBackgroundActivity select = Robolectric.buildActivity(SelectBackgroundActivity.class).setup().get();
		((GridView) select.findViewById(R.id.gridView)).performItemClick(null, 1, 1);
		Intent intent = shadowOf(select).getNextStartedActivity();
		activity = Robolectric.buildActivity(BackgroundActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	/** Places the first cut-out of the strip, a 40 x 40 square, and waits for its fade-in. */
	private Photograph placeCutOut() throws Exception {
		// The only file in the Crop folder, so it is the strip's first entry.
		TestSupport.png(TestSupport.folder("Crop"), "cut.png", 40, 40, Color.RED, 0);
		start();
		return addCutOut();
	}

	/** Opens the strip, taps its cut-out and waits for the fade-in; gives the newest picture. */
	private Photograph addCutOut() {
		// The image button opens the strip only when the Crop folder has files; with none it shows
		// a toast instead.
		activity.findViewById(R.id.layoutImage).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.galleryView).getVisibility());
		LinearLayout strip = (LinearLayout) activity.findViewById(R.id.myGallery);
		((ViewGroup) strip.getChildAt(0)).getChildAt(0).performClick();
		// The fade-in runs on the main looper, and advancing one second lets it finish before the
		// picture is touched.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// New pictures are added last, so the last child of frmParent is the one just placed.
		return (Photograph) frmParent().getChildAt(frmParent().getChildCount() - 1);
	}

	/** One finger down at (x, y), dx to the right, and up; dx 0 is a tap. */
	private void drag(int x, int y, int dx) {
		// Touches go to frmGrandParent rather than to a picture, so which picture moves depends on
		// the screen's own selection.
		touch(grandParent(), MotionEvent.ACTION_DOWN, x, y);
		touch(grandParent(), MotionEvent.ACTION_MOVE, x + dx, y);
		touch(grandParent(), MotionEvent.ACTION_UP, x + dx, y);
	}

	private FrameLayout frmParent() {
		return (FrameLayout) activity.findViewById(R.id.frmParent);
	}

	private View grandParent() {
		return activity.findViewById(R.id.frmGrandParent);
	}

	private int centreX() {
		// A newly placed cut-out is centred in frmParent, so this is where it starts.
		return frmParent().getWidth() / 2;
	}

	private int centreY() {
		return frmParent().getHeight() / 2;
	}

	@Test
	public void chosenBackgroundIsSet() {
		start();
		BitmapDrawable background = (BitmapDrawable) activity.findViewById(R.id.mainParent).getBackground();
		// Picking position 1 must give a background whose bitmap holds exactly this colour at its
		// top-left pixel.
		assertEquals(0xFFA5D6A7, background.getBitmap().getPixel(0, 0));
	}

	@Test
	public void tappedCutOutIsPlacedAndOneFingerMovesIt() throws Exception {
		Photograph pic = placeCutOut();
		assertEquals(1, frmParent().getChildCount());
		assertEquals(View.GONE, activity.findViewById(R.id.galleryView).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imgDelete).getVisibility());
		// The 40 px square starts centred, so the centre point hits it.
		assertTrue(pic.isPointInROI(centreX(), centreY()));

		// A 40 px drag moves the square's span from centre-20..centre+20 to centre+20..centre+60,
		// which covers +55 and no longer covers -15.
		drag(centreX(), centreY(), 40);
		assertTrue(pic.isPointInROI(centreX() + 55, centreY()));
		assertFalse(pic.isPointInROI(centreX() - 15, centreY()));
	}

	@Test
	public void aPictureAddedAfterADeleteMovesItself() throws Exception {
		placeCutOut();
		// The first picture is moved 100 px right, clear of the second one, which lands at the
		// centre.
		drag(centreX(), centreY(), 100);
		Photograph second = addCutOut();
		// A tap at centre+100 selects the first picture again so that delete removes it.
		drag(centreX() + 100, centreY(), 0);
		activity.findViewById(R.id.imgDelete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Only the second picture remains, now at index 0.
		assertEquals(second, frmParent().getChildAt(0));

		Photograph third = addCutOut();
		// The newest picture must be the one a drag moves: third shifts 40 px right, while second
		// stays centred and still covers -15.
		drag(centreX(), centreY(), 40);
		assertTrue(third.isPointInROI(centreX() + 55, centreY()));
		assertTrue(second.isPointInROI(centreX() - 15, centreY()));
	}

	@Test
	public void twoFingersTurnAndScale() throws Exception {
		Photograph pic = placeCutOut();
		int x = centreX(), y = centreY();
		touch(grandParent(), MotionEvent.ACTION_DOWN, x, y);
		// ACTION_POINTER_DOWN with pointer index 1 shifted into the action's index bits adds a
		// second finger 10 px right of the first.
		touch(grandParent(), MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, x + 10, y);
		// Both fingers count as contacts on the picture once the second one is down.
		assertEquals(2, pic.getCountPointsOfContact());
		// The second finger swings from 10 px right of the first to 30 px below it.
		touch(grandParent(), MotionEvent.ACTION_MOVE, x, y, x, y + 30);
		assertEquals(90, pic.getAngle(), 0.01);
		// 20 px further apart: scale 1 + 20 x 0.005, so the 40 px square reaches 22 px from its centre.
		assertTrue(pic.isPointInROI(x + 21, y));
		// The half width after scaling is 40 x 1.1 / 2 = 22 px; after a 90 degree turn a square
		// keeps that extent along x, so +21 hits and +23 misses.
		assertFalse(pic.isPointInROI(x + 23, y));
	}

	@Test
	public void deleteNeedsASelectionThenConfirmRemoves() throws Exception {
		placeCutOut();
		// With nothing selected yet, delete only shows a message.
		activity.findViewById(R.id.imgDelete).performClick();
		assertEquals(activity.getString(R.string.please_select_image_to_delete),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// A touch on empty space selects nothing.
		drag(2, 2, 0);
		activity.findViewById(R.id.imgDelete).performClick();
		assertEquals(activity.getString(R.string.please_select_image_to_delete),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// A tap on the picture selects it, and only then does delete ask for confirmation.
		drag(centreX(), centreY(), 0);
		activity.findViewById(R.id.imgDelete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.are_you_sure_want_to_delete), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, frmParent().getChildCount());
		// With no pictures left, the delete button hides again.
		assertEquals(View.GONE, activity.findViewById(R.id.imgDelete).getVisibility());
	}

	/**
	 * Hue 0, full saturation and value 0.6: the colour this test expects from the swatch that
	 * paintStroke taps.
	 */
	private static final int DARK_RED = Color.HSVToColor(new float[] { 0, 1, 0.6f });

	/** Paints a stroke at half height, 12 px wide, in the first dark swatch's colour. */
	private View paintStroke() {
		activity.findViewById(R.id.layoutPaint).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutStroke).getVisibility());
		((SeekBar) activity.findViewById(R.id.seekStroke)).setProgress(12);
		activity.findViewById(R.id.viewColor).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// The picker view sits somewhere inside the dialog window, so it is found by walking the
		// view tree.
		ColorPickerView colors = findPicker(picker.getWindow().getDecorView());
		((ViewGroup) colors.getChildAt(1)).getChildAt(0).performClick();
		// OK applies the chosen colour to the viewColor swatch, which is read back from its
		// ColorDrawable.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(DARK_RED, ((ColorDrawable) activity.findViewById(R.id.viewColor).getBackground()).getColor());

		// The drawing surface is the first child of frmCanvas. The stroke runs at half height from
		// 10 px inside the left edge to 10 px inside the right edge.
		View drawView = ((FrameLayout) activity.findViewById(R.id.frmCanvas)).getChildAt(0);
		int y = drawView.getHeight() / 2;
		touch(drawView, MotionEvent.ACTION_DOWN, 10, y);
		touch(drawView, MotionEvent.ACTION_MOVE, drawView.getWidth() - 10, y);
		touch(drawView, MotionEvent.ACTION_UP, drawView.getWidth() - 10, y);
		return drawView;
	}

	/**
	 * Depth-first search that returns the first ColorPickerView found, or null if there is none.
	 */
	private static ColorPickerView findPicker(View view) {
		if (view instanceof ColorPickerView)
			return (ColorPickerView) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ColorPickerView found = findPicker(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private static Bitmap draw(View view) {
		// Needs a laid-out view with a non-zero size, because createBitmap rejects a zero width or
		// height.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void paintDrawsInChosenWidthAndColour() {
		start();
		View drawView = paintStroke();
		Bitmap painted = draw(drawView);
		int x = drawView.getWidth() / 2, y = drawView.getHeight() / 2;
		// A 12 px stroke reaches 6 px either side of the line, so 4 px below it is painted and 9
		// px below it is clear.
		assertEquals(DARK_RED, painted.getPixel(x, y + 4));
		assertEquals(Color.TRANSPARENT, painted.getPixel(x, y + 9));
	}

	@Test
	public void clearRemovesStrokesAndPictures() throws Exception {
		placeCutOut();
		View drawView = paintStroke();
		// Clear must remove every picture, wipe the paint and switch which indicator view is
		// shown.
		activity.findViewById(R.id.layoutClear).performClick();
		assertEquals(0, frmParent().getChildCount());
		assertEquals(Color.TRANSPARENT, draw(drawView).getPixel(drawView.getWidth() / 2, drawView.getHeight() / 2));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.viewClear).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.viewPaint).getVisibility());
	}

	@Test
	public void saveNeedsAPictureThenWritesTheCreation() throws Exception {
		start();
		// With no picture placed, save refuses with a toast.
		activity.findViewById(R.id.imgDone).performClick();
		assertEquals(activity.getString(R.string.please_add_atleast_one_image), ShadowToast.getTextOfLatestToast());

		placeCutOut();
		activity.findViewById(R.id.imgDone).performClick();
		// The picture is saved where it was at the tap, though a drag follows at once.
		drag(centreX(), centreY(), 40);
		File creations = TestSupport.folder("Creation");
		// Saving finishes asynchronously, so the test polls up to 100 times, 50 ms apart, idling
		// the looper each time until the activity finishes.
		for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(activity.isFinishing());
		assertEquals(activity.getString(R.string.image_saved_you_can_access_anytime_from_your_creations_section),
				ShadowToast.getTextOfLatestToast());
		// Only one creation is written, so the first listed file is that creation.
		Bitmap saved = android.graphics.BitmapFactory.decodeFile(creations.listFiles()[0].getAbsolutePath());
		View mainParent = activity.findViewById(R.id.mainParent);
		// The saved image must span the full screen width, with the cut-out's colour at the centre
		// and the background colour near a corner.
		assertEquals(mainParent.getWidth(), saved.getWidth());
		assertEquals(Color.RED, saved.getPixel(centreX(), centreY()));
		assertEquals(0xFFA5D6A7, saved.getPixel(2, 2));
	}

	@Test
	public void imagesWithEmptyCropFolderSaysNoImages() {
		start();
		// With the Crop folder empty, the image button shows a toast and opens no strip.
		activity.findViewById(R.id.layoutImage).performClick();
		assertEquals(activity.getString(R.string.no_images_available), ShadowToast.getTextOfLatestToast());
	}
}
