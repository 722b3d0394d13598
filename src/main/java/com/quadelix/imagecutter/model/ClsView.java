/*
 * A record of one placed item, filled field by field through setters; only position can be read
 * back in this class. Fields never set keep Java's defaults: null, zero or false.
 */
package com.quadelix.imagecutter.model;

import android.graphics.Bitmap;

/**
 * One picture placed on the background: its bitmap, position, source (KeyInterface.IS_FROM_IMAGE
 * or IS_FROM_TEXT) and, for text, its colour, font and words.
 */
public class ClsView {

	private Bitmap bitmap;
	private int position;
	private boolean isEditMode;
	private int isFrom;
	private int color;
	private String style;
	private String text;

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setIsEditMode(boolean isEditMode) {
		this.isEditMode = isEditMode;
	}

	public void setIsFrom(int isFrom) {
		this.isFrom = isFrom;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public void setText(String text) {
		this.text = text;
	}
}
