/*
 * Stand-in for the colour picker library's dialog builder (com.flask.colorpicker), which no
 * registry this project reaches serves. Written from the app's calls; see README.md. It builds an
 * AlertDialog around the stand-in ColorPickerView; the wheel type is not used.
 */
package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;

public class ColorPickerDialogBuilder {

	private final Context context;
	private String title;
	private int initialColor;
	private int density;
	private OnColorSelectedListener onColorSelectedListener;
	private String positiveText;
	private ColorPickerClickListener positiveListener;
	private String negativeText;
	private DialogInterface.OnClickListener negativeListener;

	private ColorPickerDialogBuilder(Context context) {
		this.context = context;
	}

	public static ColorPickerDialogBuilder with(Context context) {
		return new ColorPickerDialogBuilder(context);
	}

	public ColorPickerDialogBuilder setTitle(String title) {
		this.title = title;
		return this;
	}

	public ColorPickerDialogBuilder initialColor(int initialColor) {
		this.initialColor = initialColor;
		return this;
	}

	public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
		return this;
	}

	public ColorPickerDialogBuilder density(int density) {
		this.density = density;
		return this;
	}

	public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
		onColorSelectedListener = listener;
		return this;
	}

	public ColorPickerDialogBuilder setPositiveButton(String text, ColorPickerClickListener listener) {
		positiveText = text;
		positiveListener = listener;
		return this;
	}

	public ColorPickerDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
		negativeText = text;
		negativeListener = listener;
		return this;
	}

	public AlertDialog build() {
		final ColorPickerView pickerView = new ColorPickerView(context, density, initialColor, onColorSelectedListener);
		return new AlertDialog.Builder(context).setTitle(title).setView(pickerView)
				.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int color = pickerView.getSelectedColor();
						positiveListener.onClick(dialog, color, new Integer[] { color });
					}
				}).setNegativeButton(negativeText, negativeListener).create();
	}
}
