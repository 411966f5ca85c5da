/*
 * Holds a 3D float vector whose public fields callers read and change directly; plain operations
 * return new points, the Equals variants change this point in place, and pos() meets Pos3f by
 * returning a copy.
 */
package com.zalbevex.androidlib.mathLib;

public class Point3f implements Pos3f  {
	public float x;
	public float y;
	public float z;


	public Point3f() {

	}


	public Point3f(float xVal, float yVal, float zVal) {
		x = xVal;
		y = yVal;
		z = zVal;
	}

	public Point3f(Point3f p) {
		this.x = p.x;
		this.y = p.y;
		this.z = p.z;
	}

	@Override
	public Point3f pos() {
		// A fresh copy, so changing the result never moves this point.
		return new Point3f( x, y, z );
	}

	public float x() {
		return x;
	}

	public float y() {
		return y;
	}

	public float z() {
		return z;
	}

	public float length() {
		return (float) Math.sqrt(x * x + y * y + z * z);
	}
	
	public float lengthSquared() {
		// Skips the square root, which is enough for comparing lengths.
		return x*x + y*y + z*z;
	}

	public Point3f sub(Point3f p) {
		Point3f ret = new Point3f(x - p.x, y - p.y, z - p.z);
		return ret;
	}

	public void subEquals(Point3f p) {
		x -= p.x;
		y -= p.y;
		z -= p.z;
	}

	public Point3f add(Point3f p) {
		Point3f ret = new Point3f(x + p.x, y + p.y, z + p.z);
		return ret;
	}

	public void addEquals(Point3f p) {
		x += p.x;
		y += p.y;
		z += p.z;
	}
	
	/**
	 * distance between two points
	 * @param p
	 * @return
	 */
	public float dist( Point3f p ) {
		float dx = x - p.x;
		float dy = y - p.y;
		float dz = z - p.z;

		return (float) Math.sqrt( dx*dx + dy*dy + dz*dz );
	}

	/** Distance to a line segment line + ends */
	public float distToLine(Point3f a, Point3f b) {

		// get the vector from the postion to line point 0
		Point3f relPos = this.sub(a);
		// lineVec is the segment from a to b; dot below 0 means the nearest point is a, dot at or
		// past |ab|² means b, else the foot a + ab·(dot/|ab|²). For (1,1,0) with a (0,0,0), b
		// (2,0,0): dot 2, |ab|² 4, foot (1,0,0), distance 1. If a equals b, dot is 0 and the
		// result is dist(b).
		Point3f lineVec = b.sub(a);
		
		// does it point the wrong way?
		float dot = relPos.dot( lineVec );
		
		// the minimal vector
		return (dot < 0) ? this.dist(a) 
			 : (dot < lineVec.dot(lineVec)) ? this.dist(a.add( lineVec.mul(dot / lineVec.dot(lineVec)))) 
			 : this.dist(b);
	}
	

	/** Vector division component wise */
	public Point3f div(Point3f p) {
		Point3f ret = new Point3f(x / p.x, y / p.y, z / p.z);
		return ret;
	}

	/** Vector divide component wise */
	public void divEquals(Point3f p) {
		x /= p.x;
		y /= p.y;
		z /= p.z;
	}

	public Point3f div(float f) {
		Point3f ret = new Point3f(x / f, y / f, z / f);
		return ret;
	}

	public void divEquals(float f) {
		x /= f;
		y /= f;
		z /= f;
	}

	/** Vector multiplications component wise */
	public Point3f mul(Point3f p) {
		Point3f ret = new Point3f(x * p.x, y * p.y, z * p.z);
		return ret;
	}

	/** Vector multiply component wise */
	public void mulEquals(Point3f p) {
		x *= p.x;
		y *= p.y;
		z *= p.z;
	}

	public Point3f mul(float f) {
		Point3f ret = new Point3f(x * f, y * f, z * f);
		return ret;
	}

	public void mulEquals(float f) {
		x *= f;
		y *= f;
		z *= f;
	}

	public float dot(Point3f p) {
		return x * p.x + y * p.y + z * p.z;
	}

	/**
	 * Exact float comparison, and an overload that Object.equals callers never reach.
	 */
	public boolean equals(Point3f p) {
		return x == p.x && y == p.y && z == p.z;
	}

	public Point3f normalize() {
		// A zero vector comes back as an unchanged copy; (3,0,4) has length 5 and gives
		// (0.6,0,0.8).
		float len = length();
		Point3f ret = new Point3f(x, y, z);
		if ( len != 0 ) {
			ret = mul(1.0f / len);
		}

		return ret;
	}

	public void normalizeEquals() {
		// Leaves a zero vector untouched instead of dividing by zero.
		float len = length();
		if ( len != 0 ) {
			x *= 1.0f / len;
			y *= 1.0f / len;
			z *= 1.0f / len;
		}
	}

	public Point3f pow(int i) {
		Point3f ret = new Point3f((float) Math.pow(x, i), (float) Math.pow(y, i), (float) Math.pow(z, i));
		return ret;
	}

	public void powEquals(int i) {
		x = (float) Math.pow(x, i);
		y = (float) Math.pow(y, i);
		z = (float) Math.pow(z, i);
	}

	
	public void set( Point3f p ) {
		x = p.x; 
		y = p.y;
		z = p.z;
	}
	
	public void lerpEquals( Point3f p, float blend) {
		// Blend 0 keeps this point and 1 moves it onto p; values outside 0..1 go past either end.
		x = x * (1f - blend) + p.x() * blend;
		y = y * (1f - blend) + p.y() * blend;
		z = z * (1f - blend) + p.z() * blend;
	}
	
	public String toString() {
		return ("(" + x + ", " + y + ", " + z + ")");
	}

	/**
	 * For testing some methods
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		// Two equal points, so the printed dot product is the squared length.
		Point3f p = new Point3f(4.23f, 5.22f, 1.33f);
		Point3f p2 = new Point3f(4.23f, 5.22f, 1.33f);
		
		System.out.println( p.dot(p2) );

	}




}
