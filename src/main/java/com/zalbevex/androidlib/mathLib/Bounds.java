/*
 * Keeps an axis-aligned rectangle as a min and a max corner, copied in by value on construction
 * and by the setters, and widened equally on every side by grow.
 */
package com.zalbevex.androidlib.mathLib;

public class Bounds {
	private Point2f mMin;
	private Point2f mMax;

	public Bounds(Point2f min, Point2f max) {
		mMin = new Point2f(min);
		mMax = new Point2f(max);
	}
	
	public Bounds() {
		mMin = new Point2f();
		mMax = new Point2f();
	}

	/**
	 * Returns the stored corner itself, so changing it changes these bounds.
	 */
	public Point2f min() {
		return mMin;
	}


	public void setMin(Point2f min ) {
		mMin.set( min );
	}
	
	public Point2f max() {
		return mMax;
	}
	
	public void setMax( Point2f max ) {
		mMax.set( max );
	}
	
	/**
	 * Adds nothing to check order: grow(-3) on (0,0)-(4,4) gives min (3,3) above max (1,1).
	 */
	public void grow(float amount ) {
		mMin.x -= amount;
		mMin.y -= amount;
		mMax.x += amount;
		mMax.y += amount;
	}
}
