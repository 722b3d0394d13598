package com.quadelix.imagecutter.keyinterface;

/**
 * This interface use to detect the user has rotated the photograph to certain degrees properly
 * then the related object need to available for touch/tap by the user so that he/she can used to move/resize/rotate etc.
 *
 */
public interface OnComplete {
	/**
	 * Signals only that the rotation finished; no angle or object is passed.
	 */
	void onComplete();
}
