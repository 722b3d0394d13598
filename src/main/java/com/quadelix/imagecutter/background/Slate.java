/*
 * A see-through overlay that draws rings over the pictures. update takes the whole pointer table,
 * keeps only the points that are down and valid, and redraws.
 */
package com.quadelix.imagecutter.background;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Drawn over the pictures: a ring at each finger that is down on a picture. It takes no touches.
 */
public class Slate extends View {

	private static final float RING_RADIUS = 40;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<TouchPoint> points = new ArrayList<>();

	public Slate(Context context) {
		super(context);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		paint.setColor(Color.argb(160, 255, 152, 0));
	}

	public void update(Hashtable<Integer, TouchPoint> pointers) {
		// Cleared first, so a finger lifted since the last update loses its ring.
		points.clear();
		for (TouchPoint tp : pointers.values()) {
			if (tp.isDown && tp.isValid())
				points.add(tp);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (TouchPoint tp : points) {
			// Each ring has a radius of 40 pixels about the finger's current point.
			canvas.drawCircle(tp.getX(), tp.getY(), RING_RADIUS, paint);
		}
	}
}
