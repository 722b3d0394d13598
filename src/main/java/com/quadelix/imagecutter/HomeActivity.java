package com.quadelix.imagecutter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadelix.imagecutter.background.SelectBackgroundActivity;
import com.quadelix.imagecutter.carousel.Carousel;
import com.quadelix.imagecutter.carousel.CarouselAdapter;
import com.quadelix.imagecutter.crop.CropActivity;
import com.quadelix.imagecutter.edit.SelectToEditActivity;
import com.quadelix.imagecutter.utility.ButtonHighLighter;
import com.quadelix.imagecutter.utility.RealPathUtil;
import com.quadelix.imagecutter.utility.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen: a three-item carousel (pick background, cut photo, edit) plus links to store pages.
 * Only the centred item reacts to a click. The cut item opens a gallery/camera picker, whose
 * result is resolved to a file path and handed to CropActivity.
 */
public class HomeActivity extends Activity implements CarouselAdapter.OnItemSelectedListener,
		CarouselAdapter.OnItemClickListener, View.OnClickListener {

	/**
	 * Request codes for startActivityForResult. onActivityResult treats every code other than
	 * CAPTURE_PICTURE as a gallery pick.
	 */
	private static final int SELECT_PICTURE = 1, CAPTURE_PICTURE = 2;
	private static final int INTENT_GALLERY_KITKAT = 3;
	private Carousel carousel = null;
	private TextView txtSelectedView = null;
	private Dialog dialog = null;
	private ImageView imgGallery = null, imgCamera = null;
	/**
	 * 0 = nothing chosen, 1 = gallery, 2 = camera. Set in the picker dialog and read after it
	 * closes, including when a permission prompt returns.
	 */
	private int fromPicSelection = 0;
	/**
	 * Where the camera app writes the photo. Camera results are never read from the intent, so
	 * this field is the only route back to the file and is saved across recreation.
	 */
	private Uri fileUri = null;
	/**
	 * True for one second after a back press; a second press inside that window finishes the
	 * activity.
	 */
	private boolean isBackPressedToExit = false;

	/**
	 * Matched in onRequestPermissionsResult; any other code goes to the superclass.
	 */
	private static final int PERMISSIONS_REQUEST = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_home);
		initControls();
	}

	/**
	 * initialization of all controls and widgets
	 */
	private void initControls() {
		TextView txtHeader = (TextView) findViewById(R.id.txtHeader);
		txtHeader.setText(R.string.image_cutter);
		carousel = (Carousel) findViewById(R.id.carousel);
		carousel.setOnItemSelectedListener(this);
		carousel.setOnItemClickListener(this);
		txtSelectedView = (TextView) findViewById(R.id.txtSelectedView);

		// create
		RelativeLayout layoutCreations = (RelativeLayout) findViewById(R.id.layoutCreations);
		layoutCreations.setOnTouchListener(new ButtonHighLighter(
				layoutCreations));
		layoutCreations.setOnClickListener(this);

		// paint app
		LinearLayout layoutPaintApp = (LinearLayout) findViewById(R.id.layoutPaintApp);
		layoutPaintApp.setOnClickListener(this);

		// mbackup app
		LinearLayout layoutMBackupApp = (LinearLayout) findViewById(R.id.layoutMBackupApp);
		layoutMBackupApp.setOnClickListener(this);

		// secure pass app
		LinearLayout layoutSecurePasswordApp = (LinearLayout) findViewById(R.id.layoutSecurePasswordApp);
		layoutSecurePasswordApp.setOnClickListener(this);

		// location app
		LinearLayout layoutLocationApp = (LinearLayout) findViewById(R.id.layoutLocationApp);
		layoutLocationApp.setOnClickListener(this);

		// birthday app
		LinearLayout layoutBirthdayApp = (LinearLayout) findViewById(R.id.layoutBirthdayApp);
		layoutBirthdayApp.setOnClickListener(this);

		// pocket medicine app
		LinearLayout layoutPocketMedicineApp = (LinearLayout) findViewById(R.id.layoutPocketMedicineApp);
		layoutPocketMedicineApp.setOnClickListener(this);
	}

	/**
	 * Called when an item in the carousel items has been selected.
	 * 
	 * @param parent
	 *            The AdapterView where the selection happened
	 * @param view
	 *            The view that was selected within the AdapterView
	 * @param position
	 *            The position of the view in the adapter
	 * @param id
	 *            The row id of the item that is selected
	 */
	@Override
	public void onItemSelected(CarouselAdapter<?> parent, View view, int position,
			long id) {
		// The centred item's image is swapped before the caption is updated.
		carousel.replaceImage(position);
		// Positions outside 0..2 leave the caption unchanged.
		switch (position) {
		case 0:
			txtSelectedView.setText(R.string.select_photos);
			break;
		case 1:
			txtSelectedView.setText(R.string.cut_photos);
			break;
		case 2:
			txtSelectedView.setText(R.string.edit_photos);
			break;
		}
	}

	/**
	 * Called when nothing is selected
	 * 
	 * @param parent
	 *            The AdapterView that now contains no selected item
	 */
	@Override
	public void onNothingSelected(CarouselAdapter<?> parent) {
	}

	/**
	 * Callback method to be invoked when an item in this AdapterView has been
	 * clicked.
	 * 
	 * @param parent
	 *            The AdapterView where the click happened.
	 * @param view
	 *            The view within the AdapterView that was clicked (this will be
	 *            a view provided by the adapter)
	 * @param position
	 *            The position of the view in the adapter.
	 * @param id
	 *            The row id of the item that was clicked.
	 */
	@Override
	public void onItemClick(CarouselAdapter<?> parent, View view, int position,
			long id) {
		// A click on a side item has no effect here; an action runs only when the clicked item is
		// already the selected one.
		if (carousel.getSelectedItemPosition() == position) {
			// 0 opens backgrounds, 1 opens the picker, any other position opens editing.
			if (position == 0)
				startActivity(new Intent(this, SelectBackgroundActivity.class));
			else if (position == 1)
				openDialogPickerForImages();
			else
				startActivity(new Intent(this, SelectToEditActivity.class));

		}
	}

	/**
	 * dialog for photo selection from Gallery or Camera
	 */
	private void openDialogPickerForImages() {

		// A new dialog is built on every call, and the fields below are rebound to its views, so
		// onClick acts on the latest dialog. It starts with nothing chosen, as its icons show.
		fromPicSelection = 0;
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_select_photo);
		dialog.show();

		Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
		btnCancel.setOnTouchListener(new ButtonHighLighter(btnCancel));
		btnCancel.setOnClickListener(this);

		Button btnDone = (Button) dialog.findViewById(R.id.btnDone);
		btnDone.setOnTouchListener(new ButtonHighLighter(btnDone));
		btnDone.setOnClickListener(this);

		imgGallery = (ImageView) dialog.findViewById(R.id.imgGallery);
		imgGallery.setOnTouchListener(new ButtonHighLighter(imgGallery));
		imgGallery.setOnClickListener(this);

		imgCamera = (ImageView) dialog.findViewById(R.id.imgCamera);
		imgCamera.setOnTouchListener(new ButtonHighLighter(imgCamera));
		imgCamera.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One handler for the home layout views and the picker dialog views. The dialog cases use
		// fields set in openDialogPickerForImages, so they only arrive after it has run.
		switch (v.getId()) {
		case R.id.btnCancel:
			// Clearing the choice makes a later Done with nothing chosen do nothing.
			fromPicSelection = 0;
			dialog.dismiss();
			break;
		case R.id.btnDone:
			// Dismissed before launching, so the dialog is not left over the gallery or camera.
			dialog.dismiss();
			getPhotoFromSelection();
			break;
		case R.id.imgGallery:
			// Highlights the chosen source and resets the other icon; the choice is acted on only
			// when Done is pressed.
			fromPicSelection = 1;
			imgGallery.setImageResource(R.mipmap.ic_gallery_select);
			imgCamera.setImageResource(R.mipmap.ic_camera_normal);
			break;
		case R.id.imgCamera:
			fromPicSelection = 2;
			imgGallery.setImageResource(R.mipmap.ic_gallery_normal);
			imgCamera.setImageResource(R.mipmap.ic_camera_select);
			break;

		case R.id.layoutCreations:
			startActivity(new Intent(this, MyCreationsActivity.class));
			break;

		// Each remaining case opens the store page for the given package id.
		case R.id.layoutPaintApp:
			openPlayStore("com.app.imagepainteditor");
			break;

		case R.id.layoutMBackupApp:
			openPlayStore("com.app.mbackup");
			break;

		case R.id.layoutSecurePasswordApp:
			openPlayStore("com.app.securepasswordbook");
			break;

		case R.id.layoutLocationApp:
			openPlayStore("com.example.locationreminder");
			break;

		case R.id.layoutBirthdayApp:
			openPlayStore("com.app.birthdays");
			break;

		case R.id.layoutPocketMedicineApp:
			openPlayStore("com.app.pocketmedicine");
			break;

		}
	}

	/**
	 * Does nothing when no source was chosen. From API 23 the permission check comes first and
	 * carries on to the pick itself. Below API 23 there is no runtime prompt, so the pick starts
	 * at once.
	 */
	private void getPhotoFromSelection() {
		if (fromPicSelection != 0) {
			// Marshmallow+
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				requestMultiplePermissions();
			} else {
				if (fromPicSelection == 1) {
					getFromGallery();
				} else {
					// Any value other than 1 means camera.
					if (Utility.isCameraAvailable(this))
						getFromCamera();
					else
						Utility.openAlertDialog(this,
								getString(R.string.device_does_not_support_camera));
				}
			}
		}
	}

	/**
	 * Asks in one prompt for whichever of write storage, read storage and camera is not yet
	 * granted, whichever source was chosen. If nothing is missing, the pick starts here; otherwise
	 * it resumes in onRequestPermissionsResult.
	 */
	private void requestMultiplePermissions() {
		String writeExternalPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		String readExternalPermission = Manifest.permission.READ_EXTERNAL_STORAGE;
		String cameraPermission = Manifest.permission.CAMERA;

		int hasWriteExternalPermission = checkSelfPermission(writeExternalPermission);
		int hasReadExternalPermission = checkSelfPermission(readExternalPermission);
		int hasCameraPermission = checkSelfPermission(cameraPermission);

		List<String> permissions = new ArrayList<>();

		if (hasWriteExternalPermission != PackageManager.PERMISSION_GRANTED) {
			permissions.add(writeExternalPermission);
		}
		if (hasReadExternalPermission != PackageManager.PERMISSION_GRANTED) {
			permissions.add(readExternalPermission);
		}

		if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
			permissions.add(cameraPermission);
		}

		if (!permissions.isEmpty()) {
			// With only CAMERA missing, for example, params is a one-element array.
			String[] params = permissions.toArray(new String[permissions.size()]);
			requestPermissions(params, PERMISSIONS_REQUEST);
		} else {
			if (fromPicSelection == 1) {
				getFromGallery();
			} else {
				if (Utility.isCameraAvailable(HomeActivity.this))
					getFromCamera();
				else
					Utility.openAlertDialog(this,
							getString(R.string.device_does_not_support_camera));
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
		case PERMISSIONS_REQUEST:
			// One granted permission from the prompt is enough to continue to the gallery; the
			// camera needs its own.
			boolean isAnyPermissionGranted = false;
			// grantResults runs parallel to permissions. An empty result (prompt interrupted)
			// leaves the flag false and shows the denial toast.
			for (int i = 0; i < permissions.length; i++) {
				if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					Utility.log("Permissions", "Permission Granted: "
							+ permissions[i]);
					isAnyPermissionGranted = true;
				} else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
					Utility.log("Permissions", "Permission Denied: "
							+ permissions[i]);
				}
			}

			if (isAnyPermissionGranted && (fromPicSelection == 1 || checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
				if (fromPicSelection == 1) {
					getFromGallery();
				} else {
					if (Utility.isCameraAvailable(HomeActivity.this))
						getFromCamera();
					else
						Utility.openAlertDialog(this,
								getString(R.string.device_does_not_support_camera));
				}
			} else {
				Toast.makeText(this,
						getString(R.string.all_permission_denied_by_user),
						Toast.LENGTH_LONG).show();
			}
			break;
		// Codes other than PERMISSIONS_REQUEST go to the framework.
		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}

	}

	/**
	 * intent for capturing image from Camera
	 */
	private void getFromCamera() {
		// The photo goes to fileUri; onActivityResult takes the path from that field, not from the
		// returned intent.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// create a file to save the image
		fileUri = Utility.getOutputMediaFileUri(HomeActivity.this);
		// set the image file name
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		// start the image capture Intent
		startActivityForResult(intent, CAPTURE_PICTURE);
	}

	/**
	 * intent for picking image from Gallery
	 */
	private void getFromGallery() {
		// Below API 19, ACTION_GET_CONTENT goes through a chooser. From API 19,
		// ACTION_OPEN_DOCUMENT is used, and onActivityResult makes its URI persistent under
		// INTENT_GALLERY_KITKAT.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(
					Intent.createChooser(intent, getString(R.string.select_picture)),
					SELECT_PICTURE);
		} else {
			Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			startActivityForResult(intent, INTENT_GALLERY_KITKAT);
		}
	}

	/**
	 * 
	 * @param appPackageName
	 *            Open details page on google play store for corresponding app
	 */
	private void openPlayStore(String appPackageName) {
		// Ids that Utility.isValueNull rejects open nothing.
		if (!Utility.isValueNull(appPackageName)) {
			try {
				// The market scheme needs a store app; when none handles it, the catch retries
				// with the web listing.
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + appPackageName)));
			} catch (ActivityNotFoundException anfe) {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id="
								+ appPackageName)));
			}
		}
	}

	/**
	 * check result from Camera or Gallery and pass selected path to next page
	 * for cropping
	 */
	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		// Cancelled or failed results are dropped without a message.
		if (resultCode == Activity.RESULT_OK) {
			// Stays empty when nothing resolves, which leads to the "Path not found" alert below.
			String selectedImagePath = "";

			// Camera path comes from fileUri, which onRestoreInstanceState restores if the
			// activity was recreated while the camera was in front.
			if (requestCode == CAPTURE_PICTURE) {
				// if the result is capturing Image from camera
				Uri selectedImageUri = fileUri;
				Utility.log("capturedImageUri", "===== " + selectedImageUri);
				selectedImagePath = selectedImageUri.getPath();
				Utility.log("getpath", "===== " + selectedImagePath);
			} else {
				// if the result is picking image from gallery
				if (imageReturnedIntent != null) {
					Uri selectedImageUri = imageReturnedIntent.getData();
					// Only ACTION_OPEN_DOCUMENT results get a persistable grant, limited to the
					// read/write flags the result carries.
					if (requestCode == INTENT_GALLERY_KITKAT) {
						final int takeFlags = imageReturnedIntent.getFlags()
								& (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						getContentResolver().takePersistableUriPermission(
								selectedImageUri, takeFlags);
					}
					if (selectedImageUri != null) {
						Utility.log("selectedImageUri", "===== "
								+ selectedImageUri);
						// get path for pickup from gallery for differnet api
						// level
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
							selectedImagePath = RealPathUtil
									.getRealPathFromURI_BelowAPI11(this,
											selectedImageUri);
						} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
							selectedImagePath = RealPathUtil
									.getRealPathFromURI_API11to18(this,
											selectedImageUri);
						} else {
							selectedImagePath = RealPathUtil
									.getRealPathFromURI_API19(this,
											selectedImageUri);
						}
						Utility.log("selectedImagePath", "===== "
								+ selectedImagePath);
					}
				}
			}

			// A null intent, null data or an unresolvable URI all end here.
			if (Utility.isValueNull(selectedImagePath)) {

				Utility.openAlertDialog(HomeActivity.this, "Path not found!!!");

			} else {

				// CropActivity receives the file path under the "selectedImagePath" extra.
				Intent intent = new Intent(HomeActivity.this,
						CropActivity.class);
				intent.putExtra("selectedImagePath", selectedImagePath);
				startActivity(intent);
			}
		}
	} // onActivityResult

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the camera URI is saved; it must survive the activity being destroyed while the
		// camera app is in front.
		if (fileUri != null)
			outState.putString("cameraImageUri", fileUri.toString());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Key must match the one written in onSaveInstanceState.
		if (savedInstanceState.containsKey("cameraImageUri")) {
			fileUri = Uri.parse(savedInstanceState.getString("cameraImageUri"));
		}
	}

	@Override
	public void onBackPressed() {
		pressBackTwiceToExit();
	}

	/**
	 * For exit application pressing back button
	 */
	private void pressBackTwiceToExit() {
		if (isBackPressedToExit) {
			finish();
		} else {
			isBackPressedToExit = true;
			Toast.makeText(this, getString(R.string.press_again_to_exit),
					Toast.LENGTH_SHORT).show();
			// Window length is 1000 ms; the Handler posts to the looper of the thread that pressed
			// back.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					isBackPressedToExit = false;
				}
			}, 1000);
		}
	}

}// HomeActivity
