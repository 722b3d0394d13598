/*
 * Opens the text screen the way BackgroundActivity's Text tab does, by clicking the tab and
 * replaying the intent it started for a result, so that the result can be fed back to the same
 * background. One test types text, picks the Medic font and presses done. It checks the extras,
 * hands the result back and expects one Photograph in frmParent covering its centre. The other
 * presses done with nothing typed and expects the screen to stay with a toast.
 */
package com.quadelix.imagecutter.drawtext;

import static com.quadelix.imagecutter.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.quadelix.imagecutter.R;
import com.quadelix.imagecutter.background.BackgroundActivity;
import com.quadelix.imagecutter.background.Photograph;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextActivityTest {

	/**
	 * Kept so the first test can deliver the result to the same BackgroundActivity that started
	 * the text screen.
	 */
	private BackgroundActivity background;

	/** Opens TextActivity as BackgroundActivity's Text tab does. */
	private TextActivity openFromTextTab() {
		background = Robolectric.buildActivity(BackgroundActivity.class).setup().get();
		background.findViewById(R.id.layoutText).performClick();
		// Peeking leaves the intent queued, so getNextStartedActivity can still take it when the
		// result is handed back.
		ShadowActivity.IntentForResult started = shadowOf(background).peekNextStartedActivityForResult();
		assertEquals(1000, started.requestCode);
		return Robolectric.buildActivity(TextActivity.class, started.intent).setup().get();
	}

	@Test
	public void typedTextComesBackAsAPicture() {
		TextActivity text = openFromTextTab();
		((EditText) text.findViewById(R.id.edtText)).setText("Hello");
		text.findViewById(R.id.rbFontMedic).performClick();
		text.findViewById(R.id.imgDone).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
		Intent result = shadowOf(text).getResultIntent();
		assertEquals("Hello", result.getStringExtra("USER_TEXT"));
		assertEquals("TheMedicRegular.ttf", result.getStringExtra("TEXT_TYPE"));
		// The colour is never changed here, so the default, black, is expected.
		assertEquals(Color.BLACK, result.getIntExtra("TEXT_COLOR", 0));
		// The fallback is true, so this passes only when the extra is present and false.
		assertFalse(result.getBooleanExtra("EDIT_MODE", true));

		shadowOf(background).receiveResult(shadowOf(background).getNextStartedActivity(), Activity.RESULT_OK, result);
		// Lets queued main-thread work run before the layout is inspected.
		idle();
		FrameLayout frmParent = (FrameLayout) background.findViewById(R.id.frmParent);
		assertEquals(1, frmParent.getChildCount());
		Photograph pic = (Photograph) frmParent.getChildAt(0);
		assertTrue(pic.isPointInROI(frmParent.getWidth() / 2, frmParent.getHeight() / 2));
	}

	@Test
	public void doneWithEmptyTextStays() {
		TextActivity text = openFromTextTab();
		text.findViewById(R.id.imgDone).performClick();
		assertFalse(text.isFinishing());
		// RESULT_CANCELED is what an activity reports when setResult was never called, so done
		// sent nothing back.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(text).getResultCode());
		assertEquals(text.getString(R.string.enter_text), ShadowToast.getTextOfLatestToast());
	}
}
