/*
 * Edits the words, colour and font of one text item. initControls reads the extras, falls back to
 * black and the first font, and shows the text in the chosen face and colour. The font buttons and
 * the colour picker change the fields that done sends back. POSITION is passed back unchanged, so
 * the caller can match the result to its item.
 */
package com.quadelix.imagecutter.drawtext;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.quadelix.imagecutter.R;
import com.quadelix.imagecutter.utility.ButtonHighLighter;
import com.quadelix.imagecutter.utility.Utility;

/**
 * Text to place on a background: the words, their colour and one of the two fonts in assets.
 * Started for result with USER_TEXT, TEXT_COLOR (Color.TRANSPARENT for none yet), TEXT_TYPE (empty
 * for none yet) and POSITION; done returns them with EDIT_MODE, true when it was opened with text.
 */
public class TextActivity extends Activity implements View.OnClickListener {

	/**
	 * File names under assets. The same index in FONT_BUTTONS is the radio button that shows that
	 * font, and the file name is what TEXT_TYPE carries.
	 */
	private static final String[] FONTS = { "AshleyScriptMTStd.otf", "TheMedicRegular.ttf" };
	private static final int[] FONT_BUTTONS = { R.id.rbFontScript, R.id.rbFontMedic };

	private EditText edtText = null;
	private View viewTextColor = null;
	private int textColor;
	private String textType;
	private boolean isEditMode;
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_text);
		initControls();
	}

	private void initControls() {
		((TextView) findViewById(R.id.txtHeader)).setText(R.string.add_text);

		ImageView imgDone = (ImageView) findViewById(R.id.imgDone);
		imgDone.setVisibility(View.VISIBLE);
		imgDone.setImageResource(R.mipmap.ic_save);
		imgDone.setOnTouchListener(new ButtonHighLighter(imgDone));
		imgDone.setOnClickListener(this);

		Intent intent = getIntent();
		String userText = intent.getStringExtra("USER_TEXT");
		// Edit mode means non-blank text arrived. Blank or missing text counts as a new item.
		isEditMode = !Utility.isValueNull(userText);
		position = intent.getIntExtra("POSITION", 0);
		int color = intent.getIntExtra("TEXT_COLOR", Color.TRANSPARENT);
		// Transparent stands for no colour yet and becomes black, so the editor never starts with
		// invisible text.
		textColor = color == Color.TRANSPARENT ? Color.BLACK : color;
		textType = intent.getStringExtra("TEXT_TYPE");
		if (Utility.isValueNull(textType))
			textType = FONTS[0];

		edtText = (EditText) findViewById(R.id.edtText);
		edtText.setText(userText);
		edtText.setTextColor(textColor);

		for (int i = 0; i < FONTS.length; i++) {
			RadioButton rbFont = (RadioButton) findViewById(FONT_BUTTONS[i]);
			rbFont.setTypeface(Typeface.createFromAsset(getAssets(), FONTS[i]));
			rbFont.setTag(FONTS[i]);
			rbFont.setOnClickListener(this);
			// Case is ignored. A TEXT_TYPE matching neither font checks no button and leaves the
			// edit box in its default face, while textType keeps the unmatched name.
			if (FONTS[i].equalsIgnoreCase(textType)) {
				rbFont.setChecked(true);
				edtText.setTypeface(rbFont.getTypeface());
			}
		}

		viewTextColor = findViewById(R.id.viewTextColor);
		viewTextColor.setBackgroundColor(textColor);
		viewTextColor.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rbFontScript:
		case R.id.rbFontMedic:
			// The tag set in initControls is the font's file name.
			textType = (String) v.getTag();
			edtText.setTypeface(((RadioButton) v).getTypeface());
			break;
		case R.id.viewTextColor:
			openColorPickerDialog();
			break;
		case R.id.imgDone:
			String userText = edtText.getText().toString();
			// An empty text would render an empty bitmap.
			if (Utility.isValueNull(userText)) {
				Toast.makeText(this, R.string.enter_text, Toast.LENGTH_SHORT).show();
				break;
			}
			Intent data = new Intent();
			data.putExtra("USER_TEXT", userText);
			data.putExtra("TEXT_COLOR", textColor);
			data.putExtra("TEXT_TYPE", textType);
			data.putExtra("EDIT_MODE", isEditMode);
			data.putExtra("POSITION", position);
			setResult(RESULT_OK, data);
			finish();
			break;
		}
	}

	private void openColorPickerDialog() {
		// Opens on the current colour. Only OK changes it, updating the field, the swatch and the
		// text together; cancel just closes and keeps the old colour.
		ColorPickerDialogBuilder
				.with(this)
				.setTitle(getString(R.string.choose_color))
				.initialColor(textColor)
				.wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
				.density(12)
				.setPositiveButton(getString(R.string.ok), new ColorPickerClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
						textColor = selectedColor;
						viewTextColor.setBackgroundColor(selectedColor);
						edtText.setTextColor(selectedColor);
						dialog.dismiss();
					}
				}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.build()
				.show();
	}
}
