/*
 * A picture view on the background screen that callers move with translate, turn with setAngle and
 * scale with setScale; each call redraws. onDraw moves the canvas to the centre, rotates it and
 * scales it, so the bitmap is drawn about its own middle. isPointInROI runs the same steps in
 * reverse to test touches. Fingers holding the picture are kept as TouchPoints, up to
 * maxPointsOfContact. The optional remove button is placed in frame coordinates on every draw.
 */
package com.quadelix.imagecutter.background;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.quadelix.imagecutter.keyinterface.KeyInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * One picture on the background, filling its frame and drawn round its own centre, turned by its
 * angle and grown by its scale. It starts at the centre of the frame.
 */
public class Photograph extends View implements KeyInterface {

	private static final float MIN_SCALE = 0.1f;
	private static final int REMOVE_MARK_SIZE = 20;

	private final Bitmap bitmap;
	private final Bitmap lowBitmap;
	/**
	 * The unscaled rectangle the picture is drawn into, centred on (0, 0).
	 */
	private final RectF drawRect;
	private final int maxPointsOfContact;
	private final List<TouchPoint> pointsOfContact = new ArrayList<>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint removePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * -1 means the centre has not been placed yet; onSizeChanged fills it in once.
	 */
	private float centerX = -1;
	private float centerY = -1;
	private float angle;
	private float scale = 1;
	private boolean isTransparent = true;
	private boolean isRemovable = false;

	/**
	 * The remove button's rectangle in frame coordinates; null while not removable.
	 */
	public RectF markerRectFillRemove = null;
	public boolean isHighlighted = false;
	public boolean isMarked = false;
	public boolean isLocked = false;
	public boolean isHighQuality = false;

	/**
	 * @param angle              start angle in degrees
	 * @param width              the width the picture is drawn at; the height keeps the bitmap's
	 *                           proportions
	 * @param maxPointsOfContact how many fingers may hold it at once
	 */
	public Photograph(Context context, Bitmap bitmap, Bitmap lowBitmap, float angle, int width,
			int maxPointsOfContact, boolean isRemovable) {
		super(context);
		this.bitmap = bitmap;
		this.lowBitmap = lowBitmap;
		this.angle = angle;
		this.maxPointsOfContact = maxPointsOfContact;
		// The height keeps the bitmap's proportions: a 400 x 300 bitmap at width 200 gives height
		// 150 and drawRect (-100, -75, 100, 75).
		float height = (float) width * bitmap.getHeight() / bitmap.getWidth();
		drawRect = new RectF(-width / 2f, -height / 2f, width / 2f, height / 2f);
		highlightPaint.setStyle(Paint.Style.STROKE);
		highlightPaint.setStrokeWidth(4);
		highlightPaint.setColor(Color.rgb(255, 152, 0));
		removePaint.setColor(Color.rgb(198, 40, 40));
		setRemovable(isRemovable);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only the first size centres the picture, so a later resize keeps it wherever it has been
		// moved.
		if (centerX < 0) {
			centerX = w / 2f;
			centerY = h / 2f;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Translate, rotate, then scale means the picture is scaled and turned about its centre.
		// The highlight frame below is drawn under the same transform, so it follows the turn.
		canvas.save();
		canvas.translate(centerX, centerY);
		canvas.rotate(angle);
		canvas.scale(scale, scale);
		canvas.drawBitmap(isHighQuality ? bitmap : lowBitmap, null, drawRect, paint);
		if (!isTransparent)
			canvas.drawRect(drawRect, highlightPaint);
		// Restored before the marker, so the button is drawn upright in plain frame coordinates.
		canvas.restore();
		if (isRemovable) {
			// The marker's place is worked out again on every draw, so markerRectFillRemove
			// follows the picture only once it has been drawn.
			placeRemoveMarker();
			canvas.drawRect(markerRectFillRemove, removePaint);
		}
	}

	/**
	 * Puts the remove button at the top left of the picture's unturned, scaled rectangle.
	 */
	private void placeRemoveMarker() {
		// The offsets and paddings come from KeyInterface, which this class implements. The button
		// is REMOVE_MARK_SIZE plus the paddings on each side.
		float left = centerX + drawRect.left * scale + PHOTOGRAPH_REMOVE_BUTTON_LEFT;
		float top = centerY + drawRect.top * scale + PHOTOGRAPH_REMOVE_BUTTON_TOP;
		markerRectFillRemove.set(left, top,
				left + PHOTOGRAPH_REMOVE_BUTTON_PADDING_LEFT + REMOVE_MARK_SIZE + PHOTOGRAPH_REMOVE_BUTTON_PADDING_RIGHT,
				top + PHOTOGRAPH_REMOVE_BUTTON_PADDING_TOP + REMOVE_MARK_SIZE + PHOTOGRAPH_REMOVE_BUTTON_PADDING_BOTTOM);
	}

	public void translate(int dx, int dy) {
		centerX += dx;
		centerY += dy;
		invalidate();
	}

	public float getAngle() {
		return angle;
	}

	public void setAngle(float angle) {
		this.angle = angle;
		invalidate();
	}

	/**
	 * Grows or shrinks the picture by diff x factor, never below MIN_SCALE.
	 */
	public void setScale(int diff, float factor) {
		// Example: scale 1, diff -20 and factor 0.05 give 0, which is held at 0.1.
		scale = Math.max(MIN_SCALE, scale + diff * factor);
		invalidate();
	}

	/**
	 * @return whether the point, in frame coordinates, lies inside the turned and scaled picture
	 */
	public boolean isPointInROI(int x, int y) {
		// The inverse of onDraw, with the steps reversed. Example: centre (500, 500), angle 90,
		// scale 2. The point (500, 600) moves to (0, 100), turns to (100, 0) and shrinks to (50,
		// 0), which lies inside drawRect (-100, -75, 100, 75).
		Matrix toPicture = new Matrix();
		toPicture.setTranslate(-centerX, -centerY);
		toPicture.postRotate(-angle);
		toPicture.postScale(1 / scale, 1 / scale);
		float[] point = { x, y };
		toPicture.mapPoints(point);
		return drawRect.contains(point[0], point[1]);
	}

	public void addTouchPoint(TouchPoint touchPoint) {
		// Fingers beyond the limit are dropped without notice.
		if (pointsOfContact.size() < maxPointsOfContact)
			pointsOfContact.add(touchPoint);
	}

	public void removeTouchPoint(int pointerId) {
		// Walks backwards so a removal does not skip the next entry. Every point with that id is
		// removed.
		for (int i = pointsOfContact.size() - 1; i >= 0; i--) {
			if (pointsOfContact.get(i).pointerId == pointerId)
				pointsOfContact.remove(i);
		}
	}

	public int getCountPointsOfContact() {
		return pointsOfContact.size();
	}

	public TouchPoint[] getPointsOfContact() {
		// Returns a copy, so callers can loop over it while points are added or removed.
		return pointsOfContact.toArray(new TouchPoint[0]);
	}

	public void refresh() {
		invalidate();
	}

	/**
	 * @param isTransparent false draws a highlight frame round the picture
	 */
	public void setTransparent(boolean isTransparent) {
		this.isTransparent = isTransparent;
		invalidate();
	}

	public void setRemovable(boolean isRemovable) {
		this.isRemovable = isRemovable;
		// A fresh rect stays empty at the origin until the next draw places it.
		markerRectFillRemove = isRemovable ? new RectF() : null;
		invalidate();
	}
}
