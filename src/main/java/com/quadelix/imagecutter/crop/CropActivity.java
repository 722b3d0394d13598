/*
 * Loads the chosen photo scaled down to about screen size and shows it in CropView. CropView fits
 * the photo to the view and records one closed finger path. On save, the path is mapped back into
 * photo pixels and used as a mask to copy the photo onto a transparent bitmap. That bitmap is
 * written to disk and the screen closes. With no outline, or one lying wholly off the photo, an
 * alert is shown and the screen stays open.
 */
package com.quadelix.imagecutter.crop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadelix.imagecutter.R;
import com.quadelix.imagecutter.utility.ButtonHighLighter;
import com.quadelix.imagecutter.utility.Utility;

import java.io.File;

/**
 * Cuts a shape out of the photo at "selectedImagePath": the user draws its outline free hand, and
 * save keeps what lies inside it, on a transparent ground, as a PNG in the crop folder.
 */
public class CropActivity extends Activity implements View.OnClickListener {

	private String imagePath = null;
	private CropView cropView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_crop);
		initControls();
	}

	private void initControls() {
		((TextView) findViewById(R.id.txtHeader)).setText(R.string.cut_photos);

		ImageView imgDone = (ImageView) findViewById(R.id.imgDone);
		imgDone.setVisibility(View.VISIBLE);
		imgDone.setImageResource(R.mipmap.ic_save);
		imgDone.setOnTouchListener(new ButtonHighLighter(imgDone));
		imgDone.setOnClickListener(this);

		imagePath = getIntent().getStringExtra("selectedImagePath");
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Sampled down by powers of two until it fits within the screen's pixel size, so the
		// bitmap is about one screen's worth.
		Bitmap bitmap = Utility.decodeSampledBitmapFromUri(imagePath, metrics.widthPixels, metrics.heightPixels);
		cropView = new CropView(this, bitmap);
		((FrameLayout) findViewById(R.id.frmCrop)).addView(cropView);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imgDone) {
			Bitmap cutOut = cropView.cutOut();
			if (cutOut == null) {
				Utility.openAlertDialog(this, getString(R.string.draw_outline_first));
			} else {
				// Named after the photo it was cut from.
				String name = new File(imagePath).getName().replaceFirst("\\.[^.]*$", "");
				// The pattern drops only the last extension: "beach.photo.jpg" becomes
				// "beach.photo", saved as "beach.photo_<millis>.png". The last true recycles
				// cutOut after it is written, so it must not be used after this call.
				Utility.saveToSDCard(cutOut, this, true, name + "_" + System.currentTimeMillis() + ".png", true);
				Toast.makeText(this, R.string.image_cut_saved, Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}

	/**
	 * Shows the photo fitted inside the view and records the outline drawn on it with a finger.
	 */
	private class CropView extends View {

		private final Bitmap bitmap;
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		/**
		 * The photo's place in the view: scale and offset, set when the view gets its size.
		 */
		private final Matrix photoToView = new Matrix();
		private Path outline = null;

		public CropView(Context context, Bitmap bitmap) {
			super(context);
			this.bitmap = bitmap;
			outlinePaint.setStyle(Paint.Style.STROKE);
			outlinePaint.setStrokeWidth(4);
			outlinePaint.setColor(Color.YELLOW);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			// Fits the photo inside the view and keeps its proportions. Example: a 1000 x 500
			// photo in an 800 x 800 view gets scale 0.8. It is drawn 800 x 400, and the translate
			// moves it 200 pixels down to centre it.
			float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
			photoToView.setScale(scale, scale);
			photoToView.postTranslate((w - bitmap.getWidth() * scale) / 2, (h - bitmap.getHeight() * scale) / 2);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			canvas.drawBitmap(bitmap, photoToView, paint);
			if (outline != null)
				canvas.drawPath(outline, outlinePaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Each new touch starts a fresh outline and drops the previous one.
				outline = new Path();
				outline.moveTo(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				outline.lineTo(x, y);
				break;
			case MotionEvent.ACTION_UP:
				outline.lineTo(x, y);
				// Closing joins the last point to the first, so cutOut gets a closed shape to fill
				// as its mask.
				outline.close();
				break;
			default:
				// Other actions are not consumed and cause no redraw.
				return false;
			}
			invalidate();
			return true;
		}

		/**
		 * @return the part of the photo inside the outline, in the photo's own pixels, cropped to
		 *         the outline's bounds; null when no outline encloses any of the photo
		 */
		public Bitmap cutOut() {
			if (outline == null)
				return null;
			Matrix viewToPhoto = new Matrix();
			// The outline is in view pixels. The inverse of the fit takes it to photo pixels,
			// where the crop and the mask are made.
			photoToView.invert(viewToPhoto);
			Path path = new Path(outline);
			path.transform(viewToPhoto);
			RectF bounds = new RectF();
			path.computeBounds(bounds, true);
			Rect crop = new Rect();
			bounds.roundOut(crop);
			// intersect clips the bounds to the photo and returns false when the two do not
			// overlap at all.
			if (!crop.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight()) || crop.isEmpty())
				return null;

			Bitmap result = Bitmap.createBitmap(crop.width(), crop.height(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(result);
			// Shifts the drawing so photo pixel (crop.left, crop.top) lands at the result's
			// origin.
			canvas.translate(-crop.left, -crop.top);
			Paint cutPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// With the paint's default fill style, the closed path is painted opaque. SRC_IN then
			// keeps photo pixels only where this mask has alpha and leaves everything else
			// transparent.
			canvas.drawPath(path, cutPaint);
			cutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, 0, 0, cutPaint);
			return result;
		}
	}
}
