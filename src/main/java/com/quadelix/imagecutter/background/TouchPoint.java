/*
 * A mutable record of one pointer, updated in place as the finger moves.
 */
package com.quadelix.imagecutter.background;

/**
 * One finger on the screen: where it is, which pointer it is, whether it is down and valid (on a
 * picture), and the tag of the picture it holds (extra).
 */
public class TouchPoint {

	public int pointerId;
	public int pointerIndex;
	public boolean isDown = false;
	public Object extra;

	private int x;
	private int y;
	/**
	 * A point starts valid but not down. Slate draws a ring for it only once isDown is true, and
	 * setValidity(false) removes the ring.
	 */
	private boolean isValid = true;

	public TouchPoint(int x, int y, int pointerId, int pointerIndex, Object extra) {
		this.x = x;
		this.y = y;
		this.pointerId = pointerId;
		this.pointerIndex = pointerIndex;
		this.extra = extra;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void putXY(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void setValidity(boolean isValid) {
		this.isValid = isValid;
	}

	public boolean isValid() {
		return isValid;
	}
}
