package com.zalbevex.androidlib.mathLib;

public class MathUtils {
	
	/**
	 * Takes a value that is in some given range and fits it into another
	 * range
	 * @param value The value that needs to be fit into another range
	 * @param srcRangeMin The range in which the value already resides
	 * @param srcRangeMax
	 * @param destRangeMin Outcome => value reformatted to fit in new range
	 * @param destRangeMax
	 * @return
	 */
	public static float fit( float value, float srcRangeMin, float srcRangeMax, float destRangeMin, float destRangeMax ) {
		// where in the src range do we fit?
		float fit = (value - srcRangeMin) / (srcRangeMax - srcRangeMin);
		
		// clamp to 0 and 1
        if( fit < 0 ) fit = 0;
        // Values outside the source range snap to the destination ends, so fit(15, 0, 10, 100,
        // 200) gives 200. With equal source ends, value == srcRangeMin gives NaN, which passes
        // both clamps.
        fit = (fit > 1) ? 1 : fit;

		// return the resulting value
		return (fit * (destRangeMax - destRangeMin) + destRangeMin);
	}
	
	
	/**
	 * Maps value from destRangeMin..destRangeMax onto 0..1, clamped; 15 in 10..20 gives 0.5.
	 */
	public static float fit01( float value, float destRangeMin, float destRangeMax ) {
		// where in the src range do we fit?
		float fit = (value - destRangeMin) / (destRangeMax - destRangeMin);
		
		// clamp to 0 and 1
        if( fit < 0 ) fit = 0;
        fit = (fit > 1) ? 1 : fit;

		return fit;
	}
	
	public static float alignAngleDeg( float fromAngle, float toAngle ) {
		float turnAngle = toAngle - fromAngle;
		
		// Only one 360 correction is made, so the inputs must differ by at most 540. From 350 to
		// 10 gives 20.
		if( turnAngle > 180 )
			turnAngle -= 360;
		else if( turnAngle < -180 )
			turnAngle += 360;
		
		return turnAngle;
	}
		
	/**
	 * Clamp a variable in a certain range
	 * 
	 * @param val
	 * @param min
	 * @param max
	 * @return
	 */
	public static float clamp(float val, float min, float max) {		
		if( val < min ) val = min;
		else if( val > max ) val = max;
		
		return val;
	}

	public static int clamp(int val, int min, int max) {
		if (val < min)
			val = min;
		else if (val > max)
			val = max;
		return val;
	}

	
}
