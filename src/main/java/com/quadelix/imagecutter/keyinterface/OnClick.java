package com.quadelix.imagecutter.keyinterface;

/**
 * This interface use to detect the click of remove button placed at top side of Photograph i.e. it need to remove that photograph
 * when the user is trying to delete the selected photograph object.
 */
public interface OnClick {
	/**
	 * Receives the position of the photograph whose remove button was tapped.
	 */
	void onClick(int position);
}
