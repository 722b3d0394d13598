/*
 * Stand-in for the colour picker library's listener (com.flask.colorpicker), which no registry
 * this project reaches serves. Written from the app's calls; see README.md.
 */
package com.flask.colorpicker;

public interface OnColorSelectedListener {
	void onColorSelected(int selectedColor);
}
