package com.zalbevex.androidlib.mathLib;

/**
 * To compute the angle just use Math.atan2( y, x );
 */
public class Point2i {
	public int x;
	public int y;


	public Point2i() {

	}

	public Point2i(int xVal, int yVal) {
		x = xVal;
		y = yVal;
	}

	public Point2i(Point2i p) {
		this.x = p.x;
		this.y = p.y;
	}

	public int x() {
		return x;
	}

	public int y() {
		return y;
	}

	public int length() {
		// The result is truncated: (2,3) gives 3. Squares overflow int once a component passes
		// 46340.
		return (int) Math.sqrt(x * x + y * y);
	}
	
	public int lengthSquared() {
		return x*x + y*y;
	}


	public Point2i sub(Point2i p) {
		Point2i ret = new Point2i(x - p.x, y - p.y);
		return ret;
	}

	public void subEquals(Point2i p) {
		x -= p.x;
		y -= p.y;
	}

	public Point2i add(Point2i p) {
		Point2i ret = new Point2i(x + p.x, y + p.y);
		return ret;
	}

	public void addEquals(Point2i p) {
		x += p.x;
		y += p.y;
	}
	
	/**
	 * distance between two points
	 * @param p
	 * @return
	 */
	public int dist( Point2i p ) {
		int dx = x - p.x;
		int dy = y - p.y;

		// Truncated like length: a difference of (1,1) gives 1.
		return (int) Math.sqrt( dx*dx + dy*dy );
	}

	/** Distance to a line segment line + ends */
	public int distToLine(Point2i a, Point2i b) {

		// get the vector from the postion to line point 0
		Point2i relPos = this.sub(a);
		// When a equals b, dot is 0 and dist(b) is used, so there is no division by zero.
		Point2i lineVec = b.sub(a);
		
		// does it point the wrong way?
		int dot = relPos.dot( lineVec );
		
		// the minimal vector
		return (dot < 0) ? this.dist(a) 
			 : (dot < lineVec.dot(lineVec)) ? this.dist(a.add( lineVec.mul(dot).div(lineVec.dot(lineVec)))) 
			 : this.dist(b);
	}
	

	/** Vector division component wise */
	public Point2i div(Point2i p) {
		// Integer division truncates toward zero, and a zero component in p throws
		// ArithmeticException.
		Point2i ret = new Point2i(x / p.x, y / p.y);
		return ret;
	}

	/** Vector divide component wise */
	public void divEquals(Point2i p) {
		x /= p.x;
		y /= p.y;
	}

	public Point2i div(int i) {
		Point2i ret = new Point2i(x / i, y / i);
		return ret;
	}

	public void divEquals(int f) {
		x /= f;
		y /= f;
	}

	/** Vector multiplications component wise */
	public Point2i mul(Point2i p) {
		Point2i ret = new Point2i(x * p.x, y * p.y);
		return ret;
	}

	/** Vector multiply component wise */
	public void mulEquals(Point2i p) {
		x *= p.x;
		y *= p.y;
	}

	public Point2i mul(int f) {
		Point2i ret = new Point2i(x * f, y * f);
		return ret;
	}

	public void mulEquals(int f) {
		x *= f;
		y *= f;
	}

	public int dot(Point2i p) {
		return x * p.x + y * p.y;
	}

	/**
	 * Overloads Object.equals rather than overriding it.
	 */
	public boolean equals(Point2i p) {
		return x == p.x && y == p.y;
	}


	public void set( Point2i p ) {
		x = p.x; 
		y = p.y;
	}
	
	
	public Point2i set(int x, int y) {
		this.x = x;
		this.y = y;
		
		return this;
	}


	public void setX(int newX) {
		x = newX;
	}

	public void setY(int newY) {
		y = newY;
	}

	public Point2i max(Point2i p) {
		return new Point2i(Math.max(x, p.x), Math.max(y, p.y));
	}

	public Point2i min(Point2i p) {
		return new Point2i(Math.min(x, p.x), Math.min(y, p.y));
	}

	/**
	 * Works per component, so the result can take x from one point and y from the other.
	 */
	public void maxEquals(Point2i p) {
		if (p.x > x)
			x = p.x;
		if (p.y > y)
			y = p.y;
	}

	public void minEquals(Point2i p) {
		if (p.x < x)
			x = p.x;
		if (p.y < y)
			y = p.y;
	}

	public String toString() {
		return ("(" + x + ", " + y + ")");
	}

	/**
	 * For testing some methods
	 * 
	 * @param args
	 */
	public static void main(String[] args) {

	}


}
