/*
 * Shows one image file with a header chosen by the fromCreation extra, which defaults to false.
 * The file is decoded at full size, with no sampling.
 */
package com.quadelix.imagecutter.edit;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadelix.imagecutter.R;

/**
 * Shows the image at "selectedPath" in full; "fromCreation" picks the title.
 */
public class DisplayImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the header and image views are looked up.
		setContentView(R.layout.layout_display_image);
		((TextView) findViewById(R.id.txtHeader)).setText(getIntent().getBooleanExtra("fromCreation", false)
				? R.string.my_creations : R.string.advance_edit);
		((ImageView) findViewById(R.id.imgDisplay))
				.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("selectedPath")));
	}
}
