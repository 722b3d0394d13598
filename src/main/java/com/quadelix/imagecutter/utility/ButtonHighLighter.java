package com.quadelix.imagecutter.utility;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Button highlighter class implements on touch listener
 * This class is used to customize the background of button as per user touch
 * 
 */
@SuppressLint("NewApi")
public class ButtonHighLighter implements OnTouchListener {
	// normal color filter
	private static final int TRANSPARENT_GREY = Color.argb(0,185,185,185);
	
	//filtered color on touch
	private int FILTERED_GREY = Color.argb(155,185,185,185);
	
	/**
	 * Each constructor sets exactly one of these, and the checks in onTouch go in this order.
	 */
	ImageView imageView = null;
	Button button = null;
	TextView textView = null;
	ViewGroup viewGroup = null;

	/**
	 * Constructor initialize the filtered color
	 * @param view ViewGroup
	 */
	public ButtonHighLighter(ViewGroup view) {
		viewGroup = view;
		// Multiplying by 245/255 darkens each channel only about 4%.
		FILTERED_GREY = Color.argb(245, 245, 245, 245);
	}

	/**
	 * Constructor with a custom filtered color
	 * @param view ViewGroup
	 * @param filterdColor number
	 */
	public ButtonHighLighter(ViewGroup view, int filterdColor) {
		viewGroup = view;
		FILTERED_GREY = filterdColor;
	}
	
	
	/**
	 * Constructor initialize the filtered color
	 * @param v Button
	 */
	public ButtonHighLighter(Button v) {
		button = v;
		// Multiplying by 185/255 keeps about 73% of each channel.
		FILTERED_GREY = Color.argb(155, 185, 185, 185);
	}

	/**
	 * Constructor with a custom filtered color
	 * @param v Button
	 * @param filterdColor number
	 */
	public ButtonHighLighter(Button v, int filterdColor) {
		button = v;
		FILTERED_GREY = filterdColor;
	}

	/**
	 * Constructor initialize the filtered color
	 * @param v ImageView
	 */
	public ButtonHighLighter(ImageView v) {
		imageView = v;
		FILTERED_GREY = Color.argb(155, 185, 185, 185);
	}

	/**
	 * Constructor with a custom filtered color
	 * @param v ImageView
	 * @param filterdColor number
	 */
	public ButtonHighLighter(ImageView v, int filterdColor) {
		imageView = v;
		FILTERED_GREY = filterdColor;
	}

	/**
	 * Constructor initialize the filtered color
	 * @param v TextView
	 */
	public ButtonHighLighter(TextView v) {
		textView = v;
		FILTERED_GREY = Color.argb(155, 185, 185, 185);
	}

	/**
	 * Invoke on touch event of button view and customize the background image
	 * @return always false, so the touch event is not consumed
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (button != null) {
			// Any action besides down or move, such as UP or CANCEL, restores the look. Alpha 0
			// drawn with SRC_ATOP leaves the background unchanged.
			if (event.getAction() == MotionEvent.ACTION_DOWN
					|| event.getAction() == MotionEvent.ACTION_MOVE) // overlay with gray
				button.getBackground().setColorFilter(FILTERED_GREY,
						PorterDuff.Mode.MULTIPLY);
			else
				button.getBackground().setColorFilter(TRANSPARENT_GREY,
						PorterDuff.Mode.SRC_ATOP);
		} else if(viewGroup != null){
			if (event.getAction() == MotionEvent.ACTION_DOWN
					|| event.getAction() == MotionEvent.ACTION_MOVE) // overlay with gray
				viewGroup.getBackground().setColorFilter(FILTERED_GREY,
						PorterDuff.Mode.MULTIPLY);
			else
				viewGroup.getBackground().setColorFilter(TRANSPARENT_GREY,
						PorterDuff.Mode.SRC_ATOP);
		}
		else if (imageView != null) {
			// Only ACTION_UP clears the tint here, so CANCEL leaves it in place.
			// setColorFilter(int) tints with SRC_ATOP rather than multiplying.
			if (event.getAction() == MotionEvent.ACTION_DOWN
					|| event.getAction() == MotionEvent.ACTION_MOVE)
				imageView.setColorFilter(FILTERED_GREY);
			else if (event.getAction() == MotionEvent.ACTION_UP)
				imageView.setColorFilter(TRANSPARENT_GREY);
		} else {
			if (event.getAction() == MotionEvent.ACTION_DOWN
					|| event.getAction() == MotionEvent.ACTION_MOVE)
				textView.getBackground().setColorFilter(FILTERED_GREY,
						PorterDuff.Mode.MULTIPLY);
			else
				textView.getBackground().setColorFilter(TRANSPARENT_GREY,
						PorterDuff.Mode.SRC_ATOP);
		}
		// Returning false lets the view's own touch handling run. The view must consume
		// ACTION_DOWN itself, for example by being clickable, or the later events that clear the
		// filter never reach this listener.
		return false;
	}
}
