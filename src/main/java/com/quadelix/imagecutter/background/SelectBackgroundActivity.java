/*
 * Shows the fixed set of background drawables in a grid. A tap starts BackgroundActivity with the
 * chosen drawable's resource id. The inner adapter reads the same array, so grid position and
 * array index always match.
 */
package com.quadelix.imagecutter.background;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadelix.imagecutter.R;

/**
 * Grid of the app's backgrounds. A tap opens BackgroundActivity on that background ("pic").
 */
public class SelectBackgroundActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * The order here is the order shown in the grid. A background is added by adding its drawable
	 * to this array.
	 */
	private static final int[] BACKGROUNDS = { R.drawable.bg_sky, R.drawable.bg_grass, R.drawable.bg_rose,
			R.drawable.bg_sand };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_select_to_edit);
		((TextView) findViewById(R.id.txtHeader)).setText(R.string.select_background);
		GridView gridView = (GridView) findViewById(R.id.gridView);
		gridView.setAdapter(new BackgroundAdapter());
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, BackgroundActivity.class);
		// The extra carries the drawable's resource id, an int, not the grid position.
		intent.putExtra("pic", BACKGROUNDS[position]);
		startActivity(intent);
	}

	private class BackgroundAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return BACKGROUNDS.length;
		}

		@Override
		public Object getItem(int position) {
			return BACKGROUNDS[position];
		}

		@Override
		public long getItemId(int position) {
			// The resource id doubles as the item id, so the id stays the same whatever the order.
			return BACKGROUNDS[position];
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = new ImageView(SelectBackgroundActivity.this);
				// Cells are full width and 300 pixels high. FIT_XY stretches each drawable to fill
				// its cell, ignoring its proportions.
				imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			imageView.setImageResource(BACKGROUNDS[position]);
			return imageView;
		}
	}
}
