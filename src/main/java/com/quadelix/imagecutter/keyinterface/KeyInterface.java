/*
 * Shared integer constants: two source markers for image and text, a request code for a text
 * activity, and offset and padding values for a photograph's remove button.
 */
package com.quadelix.imagecutter.keyinterface;

/**
 * This interface use to declare the key variables
 *
 */
public interface KeyInterface {
	int IS_FROM_IMAGE = 1;
	int IS_FROM_TEXT = 2;
	int REQUEST_CODE_TEXT_ACTIVITY = 1000;
	int PHOTOGRAPH_REMOVE_BUTTON_TOP = 15;
	int PHOTOGRAPH_REMOVE_BUTTON_LEFT = 15;
	int PHOTOGRAPH_REMOVE_BUTTON_PADDING_TOP = 5;
	int PHOTOGRAPH_REMOVE_BUTTON_PADDING_LEFT = 5;
	int PHOTOGRAPH_REMOVE_BUTTON_PADDING_RIGHT = 5;
	int PHOTOGRAPH_REMOVE_BUTTON_PADDING_BOTTOM = 5;


}
