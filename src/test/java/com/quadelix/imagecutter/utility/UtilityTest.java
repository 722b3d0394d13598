/*
 * Checks two Utility helpers against worked numbers: sampled decoding of a 400 x 200 red PNG, and
 * the angle and length of the line between two points.
 */
package com.quadelix.imagecutter.utility;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.quadelix.imagecutter.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilityTest {

	@Test
	public void sampledDecodeIsNotLargerThanAsked() throws Exception {
		File file = TestSupport.png(RuntimeEnvironment.getApplication().getCacheDir(), "big.png", 400, 200, Color.RED, 0);
		Bitmap sampled = Utility.decodeSampledBitmapFromUri(file.getAbsolutePath(), 100, 100);
		// Asked for 100 x 100, the 400 x 200 image comes back at a quarter of each side, 100 x 50,
		// keeping its 2:1 shape.
		assertEquals(100, sampled.getWidth());
		assertEquals(50, sampled.getHeight());
		// Already within the size: decoded whole.
		assertEquals(400, Utility.decodeSampledBitmapFromUri(file.getAbsolutePath(), 400, 300).getWidth());
	}

	@Test
	public void inclinationIsTheLineAngleInDegrees() {
		assertEquals(45, Utility.getInclination(0, 0, 10, 10), 0.001);
		// Angles go past 90 both ways: pointing left gives 180, and a drop in y gives -90.
		assertEquals(180, Utility.getInclination(0, 0, -10, 0), 0.001);
		assertEquals(-90, Utility.getInclination(5, 5, 5, -5), 0.001);
		// (1,1) to (4,5) is a 3-4-5 right triangle.
		assertEquals(5, Utility.getDistance(1, 1, 4, 5), 0.001);
	}
}
