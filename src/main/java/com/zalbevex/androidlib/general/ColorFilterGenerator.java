package com.zalbevex.androidlib.general;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;

/**
 * Builds colour filters for previews.
 */
public class ColorFilterGenerator
{
	// Luminance weights: a rotation about the grey axis keeps each colour's brightness.
	private static final float LUM_R = 0.213f;
	private static final float LUM_G = 0.715f;
	private static final float LUM_B = 0.072f;

	/**
	 * Turns every hue by the given number of degrees; 0 leaves colours as they are.
	 */
	public static ColorFilter adjustHue(float degrees)
	{
		double radians = Math.toRadians(degrees);
		float cos = (float) Math.cos(radians);
		float sin = (float) Math.sin(radians);

		float[] matrix = {
				LUM_R + cos * (1 - LUM_R) - sin * LUM_R, LUM_G - cos * LUM_G - sin * LUM_G, LUM_B - cos * LUM_B + sin * (1 - LUM_B), 0, 0,
				LUM_R - cos * LUM_R + sin * 0.143f, LUM_G + cos * (1 - LUM_G) + sin * 0.140f, LUM_B - cos * LUM_B - sin * 0.283f, 0, 0,
				LUM_R - cos * LUM_R - sin * (1 - LUM_R), LUM_G - cos * LUM_G + sin * LUM_G, LUM_B + cos * (1 - LUM_B) + sin * LUM_B, 0, 0,
				0, 0, 0, 1, 0
		};
		return new ColorMatrixColorFilter(matrix);
	}
}
