/*
 * Stand-in for the colour picker library's button listener (com.flask.colorpicker), which no
 * registry this project reaches serves. Written from the app's calls; see README.md.
 */
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
	void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
