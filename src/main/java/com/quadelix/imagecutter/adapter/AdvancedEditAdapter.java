/*
 * Fills a grid with one thumbnail per file. Each cell is a plain ImageView that the grid recycles
 * through convertView. The file is decoded again every time a cell is bound.
 */
package com.quadelix.imagecutter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quadelix.imagecutter.utility.Utility;

import java.io.File;
import java.util.List;

/**
 * Grid adapter: one thumbnail a file, in list order. A null list is an empty grid.
 */
public class AdvancedEditAdapter extends BaseAdapter {

	private static final int THUMBNAIL_SIZE = 200;

	private final Context context;
	private final List<File> files;

	public AdvancedEditAdapter(Context context, List<File> files) {
		this.context = context;
		this.files = files;
	}

	@Override
	public int getCount() {
		return files == null ? 0 : files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, THUMBNAIL_SIZE));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// Decoding is sampled down to at most 200 by 200, so each cell holds a small bitmap.
		// CENTER_CROP then fills the full-width, 200-pixel-high cell without distortion.
		imageView.setImageBitmap(Utility.decodeSampledBitmapFromUri(files.get(position).getAbsolutePath(),
				THUMBNAIL_SIZE, THUMBNAIL_SIZE));
		return imageView;
	}
}
