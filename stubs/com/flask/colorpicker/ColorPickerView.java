/*
 * Stand-in for the colour picker library's view (com.flask.colorpicker), which no registry this
 * project reaches serves. Written from the app's calls; see README.md. Instead of a wheel it shows
 * a grid of swatches, `density` hues wide, in dark, full and light shades plus a row of greys, with
 * the chosen colour in a strip above them.
 */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerView extends LinearLayout {

	/**
	 * The library's enum also has CIRCLE; only FLOWER is declared here.
	 */
	public enum WHEEL_TYPE {
		FLOWER
	}

	private static final int SWATCH_HEIGHT = 72;

	private static final int MARK_WIDTH = 6;

	private final View preview;
	private final List<View> swatches = new ArrayList<>();
	private int selectedColor;

	/**
	 * The library's view has no constructor taking density, colour and listener; here the builder
	 * passes its settings straight in.
	 */
	public ColorPickerView(Context context, int density, int initialColor, final OnColorSelectedListener listener) {
		super(context);
		setOrientation(VERTICAL);
		preview = new View(context);
		addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, SWATCH_HEIGHT));
		for (int row = 0; row < 4; row++) {
			LinearLayout rowView = new LinearLayout(context);
			for (int column = 0; column < density; column++) {
				final int color = row == 3
						? Color.HSVToColor(new float[] { 0, 0, column / (float) (density - 1) })
						: Color.HSVToColor(new float[] { column * 360f / density, row == 2 ? 0.4f : 1f, row == 0 ? 0.6f : 1f });
				View swatch = new View(context);
				GradientDrawable face = new GradientDrawable();
				face.setColor(color);
				swatch.setBackground(face);
				swatch.setTag(color);
				swatch.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						setSelectedColor(color);
						if (listener != null)
							listener.onColorSelected(color);
					}
				});
				rowView.addView(swatch, new LayoutParams(0, SWATCH_HEIGHT, 1));
				swatches.add(swatch);
			}
			addView(rowView);
		}
		setSelectedColor(initialColor);
	}

	/** Shows the colour in the strip and outlines each swatch of that colour, in black or white to stand out. */
	private void setSelectedColor(int color) {
		selectedColor = color;
		preview.setBackgroundColor(color);
		int mark = Color.red(color) + Color.green(color) + Color.blue(color) > 3 * 128 ? Color.BLACK : Color.WHITE;
		for (View swatch : swatches) {
			boolean marked = (Integer) swatch.getTag() == color;
			swatch.setSelected(marked);
			((GradientDrawable) swatch.getBackground()).setStroke(marked ? MARK_WIDTH : 0, mark);
		}
	}

	public int getSelectedColor() {
		return selectedColor;
	}
}
