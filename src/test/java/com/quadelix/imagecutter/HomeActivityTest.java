/*
 * Robolectric tests for HomeActivity, the launcher screen: a three-item carousel with a caption, a
 * photo source picker, and links to other screens and store pages. setUp starts the activity from
 * the package's launch intent, so every test also checks that HomeActivity is the launcher entry.
 * The photo flow runs from carousel item 1 to the picker dialog, a permission request, then a
 * gallery or camera intent. The tests answer each step by hand through the activity shadow and
 * expect a CropActivity intent carrying the resolved file path. Other tests cover Uri resolution
 * through the fake MediaStore and documents providers, camera results after recreation, store
 * links and the double-back exit.
 */
package com.quadelix.imagecutter;

import static com.quadelix.imagecutter.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.widget.TextView;

import com.quadelix.imagecutter.background.SelectBackgroundActivity;
import com.quadelix.imagecutter.carousel.Carousel;
import com.quadelix.imagecutter.crop.CropActivity;
import com.quadelix.imagecutter.edit.SelectToEditActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	/**
	 * Kept so that a test can recreate the activity; activity then has to be replaced with the new
	 * instance.
	 */
	private ActivityController<HomeActivity> controller;
	private HomeActivity activity;

	@Before
	public void setUp() {
		// Started as the launcher starts it.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.quadelix.imagecutter");
		// Fails early if the manifest's launcher entry is not HomeActivity.
		assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
		controller = Robolectric.buildActivity(HomeActivity.class, launch).setup();
		activity = controller.get();
		idle();
	}

	/**
	 * Children 0, 1 and 2 are the carousel items. Item 1 is centred at start, as the opening
	 * caption check shows.
	 */
	private void tapItem(int position) {
		((Carousel) activity.findViewById(R.id.carousel)).getChildAt(position).performClick();
	}

	private String caption() {
		return ((TextView) activity.findViewById(R.id.txtSelectedView)).getText().toString();
	}

	/**
	 * Tapping the already centred item 1 opens the picker dialog. A source of 0 skips the choice
	 * and presses Done alone.
	 */
	private Dialog pick(int source) {
		tapItem(1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (source != 0)
			dialog.findViewById(source).performClick();
		dialog.findViewById(R.id.btnDone).performClick();
		return dialog;
	}

	/**
	 * Takes the next started intent and requires it to target CropActivity, so callers can read
	 * selectedImagePath from it.
	 */
	private Intent cropIntent() {
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(CropActivity.class.getName(), started.getComponent().getClassName());
		return started;
	}

	@Test
	public void captionFollowsSelectionAndOnlyTheCentredItemOpensItsScreen() {
		// A first tap on a side item only centres it and changes the caption. A second tap on the
		// now centred item starts its screen.
		assertEquals(activity.getString(R.string.cut_photos), caption());
		tapItem(0);
		assertEquals(activity.getString(R.string.select_photos), caption());
		assertNull(shadowOf(activity).getNextStartedActivity());
		tapItem(0);
		assertEquals(SelectBackgroundActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		tapItem(2);
		assertEquals(activity.getString(R.string.edit_photos), caption());
		tapItem(2);
		assertEquals(SelectToEditActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void doneWithNothingChosenDoesNothing() {
		// With no source chosen, Done just closes the dialog, asks for no permission and starts
		// nothing.
		Dialog dialog = pick(0);
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(activity).getLastRequestedPermission());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void galleryAsksPermissionsThenHandsResolvedPathToCrop() {
		// Registered so that the picked content Uri below resolves to a path.
		TestSupport.MediaProvider.register();
		pick(R.id.imgGallery);
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// Three permissions are requested. Here only the second is granted, and the document
		// picker still opens.
		assertEquals(3, request.requestedPermissions.length);
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED });
		Intent gallery = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, gallery.getAction());

		// Answering with media row 7 must come back from the fake provider's query as
		// /storage/photo_7.jpg.
		shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertEquals("/storage/photo_7.jpg", cropIntent().getStringExtra("selectedImagePath"));
	}

	@Test
	public void mediaDocumentResolvesThroughItsMediaStoreId() {
		TestSupport.MediaProvider.register();
		// A provider with the documents interface filter is registered under this authority, so
		// DocumentsContract treats the returned Uri as a document Uri. The id image:42 is then
		// expected to reach the fake provider as selection argument 42, giving
		// /storage/photo_42.jpg.
		String authority = "com.android.providers.media.documents";
		ProviderInfo provider = new ProviderInfo();
		provider.authority = authority;
		provider.packageName = "com.android.providers.media";
		provider.name = "MediaDocumentsProvider";
		shadowOf(activity.getPackageManager()).addOrUpdateProvider(provider);
		shadowOf(activity.getPackageManager()).addIntentFilterForProvider(
				new ComponentName(provider.packageName, provider.name), new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));

		// The result goes straight to onActivityResult with request code 3, skipping the picker.
		activity.onActivityResult(3, Activity.RESULT_OK,
				new Intent().setData(DocumentsContract.buildDocumentUri(authority, "image:42")));
		assertEquals("/storage/photo_42.jpg", cropIntent().getStringExtra("selectedImagePath"));
	}

	@Test
	public void unresolvableUriShowsPathNotFound() {
		// No provider serves this authority, so no path is found and an alert is shown instead of
		// a crop hand-off.
		activity.onActivityResult(3, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nobody/image/1")));
		assertEquals("Path not found!!!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void cameraPhotoGoesToCropEvenAfterRecreation() {
		// Permissions and the camera are in place before the pick, so the capture intent starts
		// without a permission request.
		TestSupport.grantAllAndCamera();
		pick(R.id.imgCamera);
		Intent capture = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The output must be a file Uri, because its path is what crop receives.
		assertEquals("file", output.getScheme());

		// The new instance must still know the output path after recreation; the result then
		// arrives with request code 2 and no data.
		activity = controller.recreate().get();
		activity.onActivityResult(2, Activity.RESULT_OK, null);
		assertEquals(output.getPath(), cropIntent().getStringExtra("selectedImagePath"));
	}

	@Test
	public void deniedPermissionsShowToastAndOpenNoCamera() {
		// No permissions are granted in this test, so the camera choice ends in a permission
		// request.
		pick(R.id.imgCamera);
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, 
				new int[] { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED });
		assertEquals(activity.getString(R.string.all_permission_denied_by_user), ShadowToast.getTextOfLatestToast());

		// Storage granted, camera denied: after the prompt, the camera is not opened.
		shadowOf(activity).getNextStartedActivity();
		// Toasts are cleared so that the next assertion sees a toast from the second answer, not
		// the first.
		ShadowToast.reset();
		// The camera feature is added so that only the denied third result can block the capture.
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED });
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(activity.getString(R.string.all_permission_denied_by_user), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void myCreationsOpens() {
		activity.findViewById(R.id.layoutCreations).performClick();
		assertEquals(MyCreationsActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void storeLinkFallsBackToWebPageWithoutStoreApp() {
		// Activity checking is off by default, so the market Uri is recorded as started even
		// though no app handles it.
		activity.findViewById(R.id.layoutPaintApp).performClick();
		assertEquals("market://details?id=com.app.imagepainteditor",
				shadowOf(activity).getNextStartedActivity().getDataString());

		// Only a browser now: the market link finds no app.
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.app.birthdays"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new android.content.pm.ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
		// With activity checking on, starting the market link fails for lack of a handler. The
		// screen is then expected to fall back to the https page, which the browser entry can
		// resolve.
		shadowOf(activity.getApplication()).checkActivities(true);
		activity.findViewById(R.id.layoutBirthdayApp).performClick();
		assertEquals(web.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void secondBackWithinASecondExits() {
		// The first back only shows the toast; a second back within the time window finishes the
		// activity.
		activity.onBackPressed();
		assertEquals(activity.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
