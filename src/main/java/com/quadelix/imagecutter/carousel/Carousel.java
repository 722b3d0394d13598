/*
 * The home-screen selector built on CarouselAdapter. Each child ImageView passes its click to
 * performItemClick, which changes the selection and requests a new layout. onMeasure then gives
 * the selected child the large size. onLayout puts it in the middle slot, with its wrapped
 * neighbours on either side.
 */
package com.quadelix.imagecutter.carousel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.quadelix.imagecutter.R;

/**
 * The home screen's three items: 0 pick a background, 1 cut a photo, 2 edit photos. The selected
 * item stands large in the centre, with its neighbours at either side, wrapping round.
 */
public class Carousel extends CarouselAdapter<ImageView> {

	private static final int[] NORMAL_IMAGES = { R.mipmap.carousel_background_normal,
			R.mipmap.carousel_cut_normal, R.mipmap.carousel_edit_normal };
	private static final int[] SELECTED_IMAGES = { R.mipmap.carousel_background_selected,
			R.mipmap.carousel_cut_selected, R.mipmap.carousel_edit_selected };

	public Carousel(Context context, AttributeSet attrs) {
		// Item 1, cutting a photo, starts selected.
		super(context, attrs, 1);
		for (int i = 0; i < NORMAL_IMAGES.length; i++) {
			final int position = i;
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setImageResource(NORMAL_IMAGES[i]);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					performItemClick(position);
				}
			});
			addView(imageView);
		}
	}

	@Override
	protected ImageView getItemView(int position) {
		// Child order is item order, so the position is also the child index.
		return (ImageView) getChildAt(position);
	}

	/**
	 * Gives the item at position its selected image and the others their normal one.
	 */
	public void replaceImage(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			// Both image arrays need one entry per child, in child order.
			getItemView(i).setImageResource(i == position ? SELECTED_IMAGES[i] : NORMAL_IMAGES[i]);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Example: width 900 with a height that isn't fixed gives height 300. The selected item is
		// then 300 x 300 and the others 200 x 200.
		int height = resolveSize(width / 3, heightMeasureSpec);
		int side = Math.min(width / 3, height);
		for (int i = 0; i < getChildCount(); i++) {
			int size = i == getSelectedItemPosition() ? side : side * 2 / 3;
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		int width = r - l;
		// Centres of the left neighbour, the selected item and the right neighbour.
		int[] centres = { width / 6, width / 2, width * 5 / 6 };
		for (int slot = 0; slot < 3; slot++) {
			// Adding count keeps the index from going negative. With item 0 selected, slot 0 shows
			// child 2, slot 1 child 0 and slot 2 child 1.
			View child = getChildAt((getSelectedItemPosition() + slot - 1 + count) % count);
			int left = centres[slot] - child.getMeasuredWidth() / 2;
			// Each child is centred vertically in the view.
			int top = (b - t - child.getMeasuredHeight()) / 2;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}
}
