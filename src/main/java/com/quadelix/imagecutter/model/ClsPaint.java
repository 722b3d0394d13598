/*
 * A plain holder for one stroke's colour and width. Both stay zero until set.
 */
package com.quadelix.imagecutter.model;

/**
 * Colour and width of one free-hand stroke.
 */
public class ClsPaint {

	private int color;
	private float strokeWidth;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
	}
}
