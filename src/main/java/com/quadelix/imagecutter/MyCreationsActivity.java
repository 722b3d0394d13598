package com.quadelix.imagecutter;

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

import com.quadelix.imagecutter.adapter.AdvancedEditAdapter;
import com.quadelix.imagecutter.crop.CropActivity;
import com.quadelix.imagecutter.edit.DisplayImageActivity;
import com.quadelix.imagecutter.utility.ButtonHighLighter;
import com.quadelix.imagecutter.utility.RealPathUtil;
import com.quadelix.imagecutter.utility.Utility;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Grid of saved creations from <external storage>/<app_name>/<creation>. Clicking one opens
 * DisplayImageActivity. An empty result prompts the user to pick and crop a photo instead, and a
 * successful pick closes this screen after opening CropActivity.
 */
public class MyCreationsActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Same request codes as HomeActivity; every code other than CAPTURE_PICTURE is handled as a
	 * gallery pick.
	 */
	private static final int SELECT_PICTURE = 1, CAPTURE_PICTURE = 2;
	private static final int INTENT_GALLERY_KITKAT = 3;

	/**
	 * Null until the creations folder is first found. Positions match the grid adapter built from
	 * it.
	 */
	private List<File> files = null;
	private Dialog dialog = null;
	private AlertDialog alert = null;
	private ImageView imgGallery = null, imgCamera = null;
	/**
	 * 0 = nothing chosen, 1 = gallery, 2 = camera.
	 */
	private int fromPicSelection = 0;
	private Uri fileUri = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_select_to_edit);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt on every resume, so files saved on other screens appear on return.
		initControls();
	}

	/**
	 * initialization of all controls
	 */
	private void initControls() {
		TextView txtHeader = (TextView) findViewById(R.id.txtHeader);
		txtHeader.setText(R.string.my_creations);
		GridView gridView = (GridView) findViewById(R.id.gridView);
		gridView.setOnItemClickListener(this);
		// External storage root, then the app_name and creation string resources, joined by the
		// file separator.
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ File.separator
				+ getString(R.string.app_name)
				+ File.separator + getString(R.string.creation);
		File f = new File(path);
		// A missing folder leaves files unchanged, which is null on first run.
		if (f.exists())
			files = Utility.getListFiles(f);
		sortList();

		AdvancedEditAdapter adapter = new AdvancedEditAdapter(this, files);
		gridView.setAdapter(adapter);

		// Null and empty lists both lead to the prompt; the adapter has already been given that
		// list. A prompt or picker still showing from before this resume is not shown twice.
		if ((files == null || files.size() == 0) && (alert == null || !alert.isShowing()) && (dialog == null || !dialog.isShowing()))
			askToCropFirst();
	}

    /** sort file list by last modified date, newest first **/
	private void sortList() {
		if(files != null && files.size()>0)
		Collections.sort(files, new Comparator<File>() {
		    public int compare(File lhs, File rhs) {
		        
		    	return String.valueOf(rhs.lastModified()).compareTo(String.valueOf(lhs.lastModified()));
		    }
		});
	}

	/**
	 * Display a dialog when there is no photo to edit
	 */
	private void askToCropFirst() {
		// creating alert builder
		AlertDialog.Builder builder = new AlertDialog.Builder(MyCreationsActivity.this);
		builder.setTitle(R.string.crop_photo);
		builder.setMessage(R.string.there_is_no_photo_to_edit_please_crop_the_photo_first);// alert
																	// message
		//set alert dialog box not cancelable on outside or BACK button selected
		builder.setCancelable(false); 
		// OK leads to the photo picker. Cancel closes the screen, since there is nothing to show.
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				openDialogPickerForImages();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		
		alert = builder.create();
		// Animation set on the window params before show(), so it applies when the dialog appears.
		android.view.WindowManager.LayoutParams wmlp = alert.getWindow().getAttributes();
		wmlp.windowAnimations = R.style.DialogAnimation; 
		alert.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes the same list given to the adapter. A file deleted since the last
		// resume is skipped without a message.
		File file = files.get(position);
		if (file.exists()) {
			Intent intent = new Intent(this, DisplayImageActivity.class);
			intent.putExtra("selectedPath", file.getAbsolutePath());
			intent.putExtra("fromCreation", true);
			startActivity(intent);
		}
	}

	/**
	 * dialog for photo selection from Gallery or Camera
	 */
	private void openDialogPickerForImages() {

		// A new dialog is built on every call, and the fields below are rebound to its views.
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

	/**
	 * Only the picker dialog's views use this handler here.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCancel:
			// Clearing the choice resets the source for the next dialog.
			fromPicSelection = 0;
			dialog.dismiss();
			break;
		case R.id.btnDone:
			dialog.dismiss();
			getPhotoFromSelection();
			break;
		case R.id.imgGallery:
			fromPicSelection = 1;
			imgGallery.setImageResource(R.mipmap.ic_gallery_select);
			imgCamera.setImageResource(R.mipmap.ic_camera_normal);
			break;
		case R.id.imgCamera:
			fromPicSelection = 2;
			imgGallery.setImageResource(R.mipmap.ic_gallery_normal);
			imgCamera.setImageResource(R.mipmap.ic_camera_select);
			break;
		}
	}

	/**
	 * get image from Camera or Gallery according to pic selection
	 */
	private void getPhotoFromSelection() {
		// Any value other than 1 takes the camera path. No runtime permission prompt is made on
		// this screen, so the camera opens only once its permission has been granted.
		if (fromPicSelection == 1) {
			getFromGallery();
		} else if (checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			Toast.makeText(this, getString(R.string.all_permission_denied_by_user), Toast.LENGTH_LONG).show();
		} else {
			if (Utility.isCameraAvailable(MyCreationsActivity.this))
				getFromCamera();
			else
				Utility.openAlertDialog(this, getString(R.string.device_does_not_support_camera));
		}
	}

	/**
	 * intent for capturing image from Camera
	 */
	private void getFromCamera() {
		// The photo goes to fileUri; the returned intent is not read for camera results.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// create a file to save the image
		fileUri = Utility.getOutputMediaFileUri(MyCreationsActivity.this);
		// set the image file name
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		// start the image capture Intent
		startActivityForResult(intent, CAPTURE_PICTURE);
	}

	/**
	 * intent for picking image from Gallery
	 */
	private void getFromGallery() {
		// Below API 19, ACTION_GET_CONTENT goes through a chooser; from API 19,
		// ACTION_OPEN_DOCUMENT is used, with request code INTENT_GALLERY_KITKAT.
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

	/**
	 * check result from Camera or Gallery and pass selected path to next page
	 * for cropping
	 */
	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		if (resultCode == Activity.RESULT_OK) {
			String selectedImagePath = "";

			// Camera path comes from fileUri, which onRestoreInstanceState restores after
			// recreation.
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
					// flags the result carries.
					if (requestCode == INTENT_GALLERY_KITKAT) {
						final int takeFlags = imageReturnedIntent.getFlags()
							& (Intent.FLAG_GRANT_READ_URI_PERMISSION | 
								Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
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

				Utility.openAlertDialog(MyCreationsActivity.this, getString(R.string.path_not_found));

			} else {

				Intent intent = new Intent(MyCreationsActivity.this,
						CropActivity.class);
				intent.putExtra("selectedImagePath", selectedImagePath);
				startActivity(intent);
				// This screen is finished after the hand-off, so back from CropActivity does not
				// return here.
				finish();
			}
		}
	} // onActivityResult
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera URI if the activity is destroyed while the camera app is in front.
		if(fileUri!=null)
		outState.putString("cameraImageUri", fileUri.toString());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Key must match the one written in onSaveInstanceState.
		if(savedInstanceState.containsKey("cameraImageUri")){
			fileUri = Uri.parse(savedInstanceState.getString("cameraImageUri"));
		}
	}
}
