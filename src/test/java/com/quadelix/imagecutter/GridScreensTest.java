/*
 * Robolectric tests for the two grid screens that list saved images from a folder:
 * MyCreationsActivity reads the Creation folder and SelectToEditActivity reads the Crop folder.
 * Tests seed PNGs with chosen modification times through TestSupport, start a screen, and check
 * both the grid order and the intent a tap sends to DisplayImageActivity. With an empty folder
 * each screen shows a prompt, and the tests drive its buttons and the source picker through
 * pickAfterPrompt. Results are then fed back through the activity shadow to check the hand-off to
 * CropActivity. The main looper is idled after each step that posts work, so dialogs and started
 * intents are in place before the assertions run.
 */
package com.quadelix.imagecutter;

import static com.quadelix.imagecutter.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadelix.imagecutter.crop.CropActivity;
import com.quadelix.imagecutter.edit.DisplayImageActivity;
import com.quadelix.imagecutter.edit.SelectToEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** My Creations (the creation folder) and Edit photos (the crop folder). */
@RunWith(RobolectricTestRunner.class)
public class GridScreensTest {

	/**
	 * Runs the full create, start and resume lifecycle and then drains the main looper, so
	 * anything the screen posts on start, such as the empty-folder prompt, has already happened
	 * when the test looks.
	 */
	private <T extends Activity> T start(Class<T> screen) {
		T activity = Robolectric.buildActivity(screen).setup().get();
		idle();
		return activity;
	}

	/** Two files in the folder: the grid shows both, newest first, and a tap opens the tapped one. */
	private DisplayImageActivity tapNewest(Activity activity, File newest) {
		// Item 0 must be the file with the later modification time, and the tests give the two
		// files times far apart.
		GridView grid = (GridView) activity.findViewById(R.id.gridView);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(newest, grid.getAdapter().getItem(0));
		// performItemClick with a null view and position 0 goes through the grid's item click
		// listener, which records the started intent on the shadow instead of launching anything.
		grid.performItemClick(null, 0, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(newest.getAbsolutePath(), intent.getStringExtra("selectedPath"));
		// The display screen is built from the recorded intent by hand, because Robolectric does
		// not launch started activities itself.
		return Robolectric.buildActivity(DisplayImageActivity.class, intent).setup().get();
	}

	/** OK on the empty-folder prompt, then the given source and Done in the picker. */
	private void pickAfterPrompt(int source) {
		// The prompt is the latest AlertDialog, and its positive button leads to the source
		// picker, which appears only after the looper is idled.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The picker is a plain Dialog, so it is fetched through ShadowDialog. The source is
		// clicked before Done because Done with nothing chosen does nothing.
		Dialog picker = ShadowDialog.getLatestDialog();
		picker.findViewById(source).performClick();
		picker.findViewById(R.id.btnDone).performClick();
	}

	private String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.txtHeader)).getText().toString();
	}

	@Test
	public void myCreationsOpensTheTappedCreation() throws Exception {
		// The times 1_000_000_000_000 and 1_700_000_000_000 ms differ widely, so new.png must come
		// first. Its 30 px width later tells it apart from the 10 px old.png on the display
		// screen.
		TestSupport.png(TestSupport.folder("Creation"), "old.png", 10, 10, Color.BLUE, 1_000_000_000_000L);
		File newest = TestSupport.png(TestSupport.folder("Creation"), "new.png", 30, 20, Color.GREEN, 1_700_000_000_000L);
		DisplayImageActivity display = tapNewest(start(MyCreationsActivity.class), newest);
		// The display header is expected to carry the title of the screen that opened it:
		// my_creations here and advance_edit in the next test.
		assertEquals(display.getString(R.string.my_creations), title(display));
		ImageView image = (ImageView) display.findViewById(R.id.imgDisplay);
		assertEquals(30, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void editPhotosOpensTheTappedCutOut() throws Exception {
		// Both cut-outs have the same size and colour, so only the grid order and the selectedPath
		// extra tell them apart.
		TestSupport.png(TestSupport.folder("Crop"), "a.png", 10, 10, Color.BLUE, 1_000_000_000_000L);
		File newest = TestSupport.png(TestSupport.folder("Crop"), "b.png", 10, 10, Color.BLUE, 1_600_000_000_000L);
		DisplayImageActivity display = tapNewest(start(SelectToEditActivity.class), newest);
		assertEquals(display.getString(R.string.advance_edit), title(display));
	}

	@Test
	public void emptyFolderCancelClosesTheScreen() {
		MyCreationsActivity activity = start(MyCreationsActivity.class);
		// With no files in the Creation folder the screen opens straight into the prompt titled
		// crop_photo.
		AlertDialog askToCrop = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.crop_photo), shadowOf(askToCrop).getTitle().toString());
		// Cancel must finish the screen rather than leave an empty grid behind.
		askToCrop.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void emptyCreationsGalleryPickGoesToCrop() {
		// The fake MediaStore provider is registered before the screen starts, so the content Uri
		// returned below can resolve to a path.
		TestSupport.MediaProvider.register();
		MyCreationsActivity activity = start(MyCreationsActivity.class);
		pickAfterPrompt(R.id.imgGallery);
		Intent gallery = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, gallery.getAction());

		// receiveResult answers the ACTION_OPEN_DOCUMENT intent as if media row 3 were picked. The
		// fake provider's query takes 3 from the Uri's last segment and returns
		// /storage/photo_3.jpg.
		shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/3")));
		Intent crop = shadowOf(activity).getNextStartedActivity();
		assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
		assertEquals("/storage/photo_3.jpg", crop.getStringExtra("selectedImagePath"));
		// After the hand-off to crop the screen finishes itself.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void emptyCreationsCameraNeedsItsPermission() {
		MyCreationsActivity activity = start(MyCreationsActivity.class);
		// With a camera present but no permission granted, the camera choice must end in the
		// denial toast and no started activity.
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
		pickAfterPrompt(R.id.imgCamera);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(activity.getString(R.string.all_permission_denied_by_user), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyCutOutsCameraCaptureAsksPermissionsThenGoesToCrop() {
		SelectToEditActivity activity = start(SelectToEditActivity.class);
		pickAfterPrompt(R.id.imgCamera);
		// The camera choice asks for three permissions at once, and the results are fed back below
		// by hand in the same order.
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(3, request.requestedPermissions.length);
		// Storage granted, camera denied: after the prompt, the camera is not opened.
		shadowOf(activity).getNextStartedActivity();
		// A camera feature is added first, so the denied third result is the only thing left to
		// block the capture.
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { 0, 0, -1 });
		assertNull(shadowOf(activity).getNextStartedActivity());

		// grantAllAndCamera grants all three permissions and registers the fake provider. With
		// every result PERMISSION_GRANTED the capture intent now goes out.
		TestSupport.grantAllAndCamera();
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { 0, 0, 0 });
		Intent capture = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The EXTRA_OUTPUT Uri is where the camera writes, and its path is what goes on to crop.
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

		// RESULT_OK with null data is enough, because the path comes from the stored output Uri
		// and not from the result.
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
		assertEquals(output.getPath(), shadowOf(activity).getNextStartedActivity().getStringExtra("selectedImagePath"));
		assertTrue(activity.isFinishing());
	}
}
