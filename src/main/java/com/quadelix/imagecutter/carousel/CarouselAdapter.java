/*
 * Holds the selected index for a ViewGroup of items and turns taps into click and selection
 * callbacks. Subclasses supply item views through getItemView and call performItemClick from their
 * own click handlers. The id given to listeners always equals the position.
 */
package com.quadelix.imagecutter.carousel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of a view whose items of type T are shown one selected at a time. It holds the selection
 * and reports clicks and selection changes to its listeners.
 */
public abstract class CarouselAdapter<T extends View> extends ViewGroup {

	/**
	 * Told when an item becomes the selected one.
	 */
	public interface OnItemSelectedListener {
		void onItemSelected(CarouselAdapter<?> parent, View view, int position, long id);

		void onNothingSelected(CarouselAdapter<?> parent);
	}

	/**
	 * Told when an item is tapped, before any change of selection that the tap makes.
	 */
	public interface OnItemClickListener {
		void onItemClick(CarouselAdapter<?> parent, View view, int position, long id);
	}

	/**
	 * Not checked against the number of items, so subclasses must pass a valid start.
	 */
	private int selectedPosition;
	private OnItemSelectedListener onItemSelectedListener = null;
	private OnItemClickListener onItemClickListener = null;

	public CarouselAdapter(Context context, AttributeSet attrs, int selectedPosition) {
		super(context, attrs);
		this.selectedPosition = selectedPosition;
	}

	protected abstract T getItemView(int position);

	/**
	 * The current selection is reported once the listener is set, after the caller's own set-up.
	 */
	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		onItemSelectedListener = listener;
		// Posted to the view's queue, so the report runs on the UI thread after the current work
		// rather than inside this call.
		post(new Runnable() {
			@Override
			public void run() {
				fireSelected();
			}
		});
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	public int getSelectedItemPosition() {
		return selectedPosition;
	}

	/**
	 * Reports the click, then turns to the item if it was not the selected one.
	 */
	protected void performItemClick(int position) {
		if (onItemClickListener != null)
			onItemClickListener.onItemClick(this, getItemView(position), position, position);
		// A tap on the item already selected reports only the click: no new layout and no
		// selection callback.
		if (position != selectedPosition) {
			selectedPosition = position;
			// Needed because the subclass's sizes and slots depend on which item is selected.
			requestLayout();
			fireSelected();
		}
	}

	private void fireSelected() {
		// Does nothing while no listener is set.
		if (onItemSelectedListener != null)
			onItemSelectedListener.onItemSelected(this, getItemView(selectedPosition), selectedPosition,
					selectedPosition);
	}
}
