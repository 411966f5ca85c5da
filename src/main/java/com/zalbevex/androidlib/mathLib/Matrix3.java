package com.zalbevex.androidlib.mathLib;

/**
 * Layout:<br>
 * <code><pre>
 * x  y  pos
 * x  y  pos
 * x  y  pos
 * </pre></code>
 */
public class Matrix3 {
	/**
	 * Rows of a 2D affine transform: x and y hold the 2x2 linear part, and pos holds the
	 * translation added after it.
	 */
	private Point2f pos = new Point2f();
	private Point2f x = new Point2f();
	private Point2f y = new Point2f();
	
	public Matrix3() {
		
	}
	
	public Matrix3(float x1, float x2,
				   float y1, float y2,
				   float t1, float t2) {
		x.x = x1;
		x.y = x2;
		 
		y.x = y1;
		y.y = y2;
		 
		pos.x = t1;
		pos.y = t2;
	} 
	
	
	public Point2f x() {
		return x;
	}
	
	public Point2f y() {
		return y;
	}
	
	public Point2f pos() {
		return pos;
	}
	
	
	/**
	 *  Add an additional 0 0 1 to the matrices to be able to do a proper matrix multiplication
	 *  
	 *  This method returns a new matrix that is a = this * m
	 * @param m
	 * @return
	 */
	public Matrix3 mul(Matrix3 m) {
		// A point is a row vector with an implied 1, so this transform applies first and then m.
		// The result's pos picks up m.pos, while the x and y rows do not.
		float x1 = x.x * m.x.x + x.y * m.y.x;
		float x2 = x.x	* m.x.y	+ x.y * m.y.y;

		float y1 = y.x * m.x.x + y.y * m.y.x;
		float y2 = y.x * m.x.y + y.y * m.y.y;

		float p1 = pos.x * m.x.x + pos.y * m.y.x + m.pos.x;
		float p2 = pos.x * m.x.y + pos.y * m.y.y + m.pos.y;

		Matrix3 ret = new Matrix3( x1, x2, y1, y2, p1, p2 );
		return ret;
	}

	/**
	 *  Add an additional 0 0 1 to the matrices to be able to do a proper matrix multiplication
	 *  
	 *  This method sets this = this * m
	 * @param m
	 */
	public void mulEquals(Matrix3 m) {
		// All six values are computed before any field is written, since each reads the old
		// values. This also keeps m == this correct.
		float x1 = x.x * m.x.x + x.y * m.y.x;
		float x2 = x.x	* m.x.y	+ x.y * m.y.y;

		float y1 = y.x * m.x.x + y.y * m.y.x;
		float y2 = y.x * m.x.y + y.y * m.y.y;

		float p1 = pos.x * m.x.x + pos.y * m.y.x + m.pos.x;
		float p2 = pos.x * m.x.y + pos.y * m.y.y + m.pos.y;

        x.x = x1;
        x.y = x2;
        y.x = y1;
        y.y = y2;
        pos.x = p1;
        pos.y = p2;
	}
		

}
