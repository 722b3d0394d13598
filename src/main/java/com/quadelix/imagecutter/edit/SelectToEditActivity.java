/*
 * Lists the image files in the app's Crop folder on external storage as a grid, newest first, and
 * opens a tapped file in DisplayImageActivity. When that folder is missing or empty, a prompt
 * leads to a picker dialog where the user chooses gallery or camera, and the choice is held in
 * fromPicSelection until Done is pressed. On Android M and later, that choice passes through a
 * runtime permission request before the gallery or camera intent starts. onActivityResult turns
 * the returned image into a file path and hands it to CropActivity, after which this screen
 * closes. The camera output Uri is held in fileUri and saved across recreation, so the capture
 * result can still be resolved.
 */
package com.quadelix.imagecutter.edit;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadelix.imagecutter.R;
import com.quadelix.imagecutter.adapter.AdvancedEditAdapter;
import com.quadelix.imagecutter.crop.CropActivity;
import com.quadelix.imagecutter.utility.ButtonHighLighter;
import com.quadelix.imagecutter.utility.RealPathUtil;
import com.quadelix.imagecutter.utility.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * This Activity is used to open Crop Folder i.e. User can only select the photo from "Crop" folder.
 */
public class SelectToEditActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Request codes for startActivityForResult. The gallery result uses SELECT_PICTURE below
	 * KitKat and INTENT_GALLERY_KITKAT from KitKat on.
	 */
	private static final int SELECT_PICTURE = 1;
	private static final int CAPTURE_PICTURE = 2;
	private static final int INTENT_GALLERY_KITKAT = 3;
	/**
	 * Request code for requestPermissions, matched in onRequestPermissionsResult.
	 */
	private static final int PERMISSIONS_REQUEST = 1000;

	/**
	 * Image files of the Crop folder, ordered by sortList. It stays null when the folder does not
	 * exist, and the adapter is given it as it is.
	 */
	private List<File> files = null;
	/**
	 * The picker dialog and the no-photo prompt are kept so initControls can tell whether either
	 * is already showing.
	 */
	private Dialog dialog = null;
	private AlertDialog prompt = null;
	private ImageView imgGallery = null;
	private ImageView imgCamera = null;
	/**
	 * Picker choice: 0 for none, 1 for gallery, 2 for camera. The dialog's image buttons set it,
	 * and it is read when Done is pressed.
	 */
	private int fromPicSelection = 0;
	/**
	 * Uri the camera is asked to write to. The CAPTURE_PICTURE result is resolved from this field,
	 * not from the returned intent.
	 */
	private Uri fileUri = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_select_to_edit);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume rather than in onCreate, so the grid is rebuilt and shows files
		// cropped while this screen was in the background.
		initControls();
	}

	private void initControls() {
		((TextView) findViewById(R.id.txtHeader)).setText(R.string.advance_edit);
		GridView gridView = (GridView) findViewById(R.id.gridView);
		gridView.setOnItemClickListener(this);
		// The folder is external storage / app_name / crop, with both folder names taken from
		// string resources.
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.app_name) + File.separator + getString(R.string.crop);
		File filePath = new File(path);
		if (filePath.exists()) {
			files = Utility.getListFiles(filePath);
		}

		sortList();

		AdvancedEditAdapter editAdapter = new AdvancedEditAdapter(this, files);
		gridView.setAdapter(editAdapter);
		// A prompt or picker still showing from before this resume is not shown twice.
		if ((files == null || files.size() == 0) && (prompt == null || !prompt.isShowing()) && (dialog == null || !dialog.isShowing())) {
			askToCropFirst();
		}
	}

	/**
	 * Orders files newest first by comparing each last-modified time as decimal text, with rhs
	 * before lhs; for example, 1700 against 1600 puts the 1700 file first. Does nothing when files
	 * is null or empty.
	 */
	private void sortList() {
		if (files != null && files.size() > 0) {
			Collections.sort(files, new Comparator<File>() {
				@Override
				public int compare(File lhs, File rhs) {
					return String.valueOf(rhs.lastModified()).compareTo(String.valueOf(lhs.lastModified()));
				}
			});

		}
	}

	private void askToCropFirst() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.crop_photo);
		builder.setMessage(R.string.there_is_no_photo_to_edit_please_crop_the_photo_first);
		// Not cancelable, so Back or an outside tap cannot dismiss it. The user must pick OK,
		// which opens the picker, or Cancel, which closes the activity.
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				openDialogPickerForImages();
			}
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		prompt = builder.create();
		prompt.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		prompt.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes files directly, because the adapter was built from the same list in
		// initControls.
		File file = files.get(position);
		// The file may have been removed since the list was built; in that case the tap does
		// nothing.
		if (file.exists()) {
			Intent intent = new Intent(this, DisplayImageActivity.class);
			intent.putExtra("selectedPath", file.getAbsolutePath());
			startActivity(intent);
		}
	}

	private void openDialogPickerForImages() {
		// A new dialog is created on each call and replaces the field that onClick dismisses.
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
		switch (v.getId()) {
			case R.id.btnCancel:
				// Cancel clears the choice, so a later Done without a new pick does nothing.
				fromPicSelection = 0;
				dialog.dismiss();
				break;
			case R.id.btnDone:
				dialog.dismiss();
				// Done keeps fromPicSelection, and getPhotoFromSelection ignores it while it is
				// still 0.
				getPhotoFromSelection();
				break;
			case R.id.imgGallery:
				fromPicSelection = 1;
				// Swaps the icons so only the chosen source appears selected.
				imgGallery.setImageResource(R.mipmap.ic_gallery_select);
				imgCamera.setImageResource(R.mipmap.ic_camera_normal);
				break;
			case R.id.imgCamera:
				fromPicSelection = 2;
				imgGallery.setImageResource(R.mipmap.ic_gallery_normal);
				imgCamera.setImageResource(R.mipmap.ic_camera_select);
				break;
			default:
				break;
		}
	}

	private void getPhotoFromSelection() {
		if (fromPicSelection != 0) {
			// From Android M on, permissions are checked first, and the chosen source starts only
			// once they are held.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				requestMultiplePermissions();
			} else {
				if (fromPicSelection == 1) {
					getFromGallery();
				} else {
					if (Utility.isCameraAvailable(this)) {
						getFromCamera();
					} else {
						Utility.openAlertDialog(this, getString(R.string.device_does_not_support_camera));
					}
				}
			}
		}
	}

	/**
	 * Collects whichever of write storage, read storage and camera are not yet granted and
	 * requests them together, for gallery and camera alike. If all three are held, it starts the
	 * chosen source at once; otherwise the flow continues in onRequestPermissionsResult.
	 */
	private void requestMultiplePermissions() {
		String permissionWriteExternal = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		String permissionReadExternal = Manifest.permission.READ_EXTERNAL_STORAGE;
		String permissionCamera = Manifest.permission.CAMERA;
		int hasPermissionWriteExternal = checkSelfPermission(permissionWriteExternal);
		int hasPermissionReadExternal = checkSelfPermission(permissionReadExternal);
		int hasPermissionCamera = checkSelfPermission(permissionCamera);
		List<String> permissions = new ArrayList<String>();

		if (hasPermissionWriteExternal != PackageManager.PERMISSION_GRANTED) {
			permissions.add(permissionWriteExternal);
		}

		if (hasPermissionReadExternal != PackageManager.PERMISSION_GRANTED) {
			permissions.add(permissionReadExternal);
		}

		if (hasPermissionCamera != PackageManager.PERMISSION_GRANTED) {
			permissions.add(permissionCamera);
		}

		if (!permissions.isEmpty()) {
			String[] params = permissions.toArray(new String[permissions.size()]);
			requestPermissions(params, PERMISSIONS_REQUEST);
		} else {
			if (fromPicSelection == 1) {
				getFromGallery();
			} else {
				if (Utility.isCameraAvailable(this)) {
					getFromCamera();
				} else {
					Utility.openAlertDialog(this, getString(R.string.device_does_not_support_camera));
				}
			}
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case PERMISSIONS_REQUEST: {
				boolean isPermissionGranted = false;
				// Walks the returned arrays, logging each outcome and noting whether any
				// permission came back granted.
				for (int i = 0; i < permissions.length; i++) {
					if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
						Utility.log("Permissions", "Permission Granted: " + permissions[i]);
						isPermissionGranted = true;
					} else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
						Utility.log("Permissions", "Permission Denied: " + permissions[i]);
					}
				}
				// Proceeds when at least one requested permission was granted, not only when all
				// were, but the camera needs its own. An interrupted request arrives with empty
				// arrays and ends in the denied toast.
				if(isPermissionGranted && (fromPicSelection == 1 || checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
					if (fromPicSelection == 1) {
						getFromGallery();
					} else {
						if (Utility.isCameraAvailable(this)) {
							getFromCamera();
						} else {
							Utility.openAlertDialog(this, getString(R.string.device_does_not_support_camera));
						}
					}
				}
				else {
					Toast.makeText(this, getString(R.string.all_permission_denied_by_user), Toast.LENGTH_LONG).show();
				}
			}
			break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Asks the camera app to save the full image at a Uri from Utility.getOutputMediaFileUri. The
	 * Uri is stored in fileUri first so onActivityResult and onSaveInstanceState can reach it.
	 */
	@SuppressLint("NewApi")
	private void getFromCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		fileUri = Utility.getOutputMediaFileUri(this);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		startActivityForResult(intent, CAPTURE_PICTURE);
	}

	@SuppressLint("InlinedApi")
	@SuppressWarnings("deprecation")
	private void getFromGallery() {
		// Below KitKat, a chooser over ACTION_GET_CONTENT is used. From KitKat on,
		// ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE returns openable images whose grants
		// onActivityResult makes persistable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), SELECT_PICTURE);
		} else {
			Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");

			startActivityForResult(intent, INTENT_GALLERY_KITKAT);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed result does nothing, and the activity stays as it is.
		if (resultCode == RESULT_OK) {
			String selectedImagePath = "";
			if (requestCode == CAPTURE_PICTURE) {
				// The captured image is at the Uri chosen before launch, so its path comes from
				// fileUri, not from data.
				Uri capturedImageUri = fileUri;
				Utility.log("capturedImageUri", "===== " + capturedImageUri);
				selectedImagePath = capturedImageUri.getPath();
				Utility.log("getpath", "===== " + selectedImagePath);

			} else if (data != null) {
				Uri selectedImageUri = data.getData();
				if (requestCode == INTENT_GALLERY_KITKAT) {

					// Keeps only the read and write grant bits present in the result and takes
					// them as persistable, so access to the document outlasts this activity.
					final int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					getContentResolver().takePersistableUriPermission(selectedImageUri, takeFlags);
				}

				// getData() can be null; then selectedImagePath stays empty and the path-not-found
				// alert is shown.
				if (selectedImageUri != null) {
					Utility.log("selectedImageUri", "===== " + selectedImageUri);
					/**
					 * Below condition check is to get real path of selected image i.e. from the image that was selected from gallery
					 * (either from the drive or from the internal storage or from the cloud storage like DropBox)
					 */
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
						selectedImagePath = RealPathUtil.getRealPathFromURI_BelowAPI11(this, selectedImageUri);

					else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
						selectedImagePath = RealPathUtil.getRealPathFromURI_API11to18(this, selectedImageUri);

					// SDK >= 19
					else
						selectedImagePath = RealPathUtil.getRealPathFromURI_API19(this, selectedImageUri);

					Utility.log("selectedImagePath", "===== " + selectedImagePath);
				}
			}
			// An empty or unresolved path ends in an alert; otherwise the path goes to
			// CropActivity.
			if (Utility.isValueNull(selectedImagePath)) {
				Utility.openAlertDialog(this, getString(R.string.path_not_found));

			} else {
				Intent intent = new Intent(this, CropActivity.class);
				intent.putExtra("selectedImagePath", selectedImagePath);
				startActivity(intent);
				// Finishes so that going back from cropping does not return to this selection
				// screen.
				finish();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the camera Uri as text because the activity can be recreated while the camera app
		// is in front. Without it, the CAPTURE_PICTURE result would find fileUri null.
		if (fileUri != null) {
			outState.putString("cameraImageUri", fileUri.toString());
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The key is present only when a capture Uri was saved, and its value is parsed back into
		// fileUri.
		if (savedInstanceState.containsKey("cameraImageUri")) {
			fileUri = Uri.parse(savedInstanceState.getString("cameraImageUri"));
		}

	}
}
