package com.zalbevex.androidlib.mathLib;

public class Point2f implements Pos2f {
	/**
	 * Use finals to avoid a lot of unnecessary creations. This is useful when
	 * doing distToLine or other temporary structure calcs in a loop where a lot
	 * of points are created and destroyed on the fly. Be warned that when using
	 * these, changes to values will make bad things happen all over the code.
	 * NEVER EVER change these, so again, if you use them, just READ their
	 * values.
	 */
	private static final Point2f mZero = new Point2f(0, 0);
	
	public float x;
	public float y;

	public Point2f() {

	}

	public Point2f(float xVal, float yVal) {
		x = xVal;
		y = yVal;
	}

	public Point2f(Point2f p) {
		this.x = p.x;
		this.y = p.y;
	}
	
	/**
	 * Parse as a string like: '2.32,8.12'
	 * 
	 * @param str
	 */
	public Point2f( String str ) {
		// A null str throws NullPointerException. '1,2,' also passes the check, because split
		// drops trailing empty strings.
		String[] values = str.split( "," );
		if( values.length != 2 ) throw new IllegalArgumentException( "The string isn't of the format 'x,y'." );

		try {
			x = new Float( values[0] );
			y = new Float( values[1] );
		}
		catch( NumberFormatException e ) {
			// Keeps the whole input string in the message so the bad value can be seen.
			throw new IllegalArgumentException( "The string '" + str + "' could not be parsed as a Point2f" );
		}
	}
	
	/** Get the (0, 0) constant. NEVER EVER change these values, so again, if you use them, just READ their values. */
	public static Point2f getZero() { 
		// Returns the shared instance, not a copy. The fields are public, so any write shows up
		// for every caller.
		return mZero; 
	}
	
	
	@Override
	public Point2f pos() {
		// Returns a new point, so changes to the result do not move this one.
		return new Point2f( x, y );
	}
	
	
	public float x() {
		return x;
	}

	public float y() {
		return y;
	}

	public float length() {
		return (float) Math.sqrt(x * x + y * y);
	}
	
	public float lengthSquared() {
		return x*x + y*y;
	}
	
	@Override
	public void setPos( Point2f pos ) {
		x = pos.x;
		y = pos.y;
	}


	public Point2f sub(Point2f p) {
		Point2f ret = new Point2f(x - p.x, y - p.y);
		return ret;
	}

	public void subEquals(Point2f p) {
		x -= p.x;
		y -= p.y;
	}

	public Point2f add(Point2f p) {
		Point2f ret = new Point2f(x + p.x, y + p.y);
		return ret;
	}

	/**
	 * Returns this so calls can be chained.
	 */
	public Point2f addEquals(Point2f p) {
		x += p.x;
		y += p.y;
		
		return this;
	}
	
	/**
	 * distance between two points
	 * @param p
	 * @return
	 */
	public float dist(Point2f p) {
		float dx = x - p.x;
		float dy = y - p.y;

		return (float) Math.sqrt( dx*dx + dy*dy );
	}

	/** Distance to a line segment line + ends */
	public float distToLine(Point2f a, Point2f b) {

		// get the vector from the postion to line point 0
		Point2f relPos = this.sub(a);
		// Projects onto segment a-b. A negative dot means the nearest point is a. A dot of at
		// least |ab|² means it is b. Otherwise the nearest point is a + ab*(dot/|ab|²). For (1,1)
		// and segment (0,0)-(2,0): dot 2, |ab|² 4, foot (1,0), distance 1. When a equals b, dot is
		// 0 and dist(b) is used, with no division.
		Point2f lineVec = b.sub(a);
		
		// does it point the wrong way?
		float dot = relPos.dot( lineVec );
		
		// the minimal vector
		return (dot < 0) ? this.dist(a) 
			 : (dot < lineVec.dot(lineVec)) ? this.dist(a.add( lineVec.mul(dot / lineVec.dot(lineVec)))) 
			 : this.dist(b);
	}
	

	/** Vector division component wise */
	public Point2f div(Point2f p) {
		// Float division: a zero component in p gives infinity or NaN.
		Point2f ret = new Point2f(x / p.x, y / p.y);
		return ret;
	}

	/** Vector divide component wise */
	public void divEquals(Point2f p) {
		x /= p.x;
		y /= p.y;
	}

	public Point2f div(float f) {
		Point2f ret = new Point2f(x / f, y / f);
		return ret;
	}

	public void divEquals(float f) {
		x /= f;
		y /= f;
	}

	/** Vector multiplications component wise */
	public Point2f mul(Point2f p) {
		Point2f ret = new Point2f(x * p.x, y * p.y);
		return ret;
	}

	/** Vector multiply component wise */
	public void mulEquals(Point2f p) {
		x *= p.x;
		y *= p.y;
	}

	public Point2f mul(float f) {
		Point2f ret = new Point2f(x * f, y * f);
		return ret;
	}

	public Point2f mulEquals(float f) {
		x *= f;
		y *= f;
		return this;
	}

	/** Matrix multiplication */
	public Point2f mul(Matrix3 m) {

		// Row vector with an implied 1, so the matrix's pos translation is added.
		float x1 = x * m.x().x + y * m.y().x + m.pos().x;
		float y1 = x * m.x().y + y * m.y().y + m.pos().y;
		
		Point2f ret = new Point2f( x1, y1 );
		return ret;
	}

	/** Matrix multiplication */
	public Point2f mulEquals(Matrix3 m) {
		
		// Both results are computed before writing, because y1 needs the old x.
		float x1 = x * m.x().x + y * m.y().x + m.pos().x;
		float y1 = x * m.x().y + y * m.y().y + m.pos().y;

		x = x1;
		y = y1;
		return this;
	}

	/** Returns the given point unchanged. */
	public Point2f cross(Point2f p) {
		return p;
	}

	public float dot(Point2f p) {
		return x * p.x + y * p.y;
	}

	/**
	 * Overloads Object.equals and compares exactly, with no tolerance.
	 */
	public boolean equals(Point2f p) {
		return x == p.x && y == p.y;
	}

	public Point2f normalize() {
		float len = length();
		Point2f ret = new Point2f(x, y);
		// A zero-length vector comes back as an unchanged copy instead of dividing by zero.
		if ( len != 0 ) {
			ret = mul(1.0f / len);
		}

		return ret;
	}

	public Point2f normalizeEquals() {
		float len = length();
		// A zero vector is left as is.
		if ( len != 0 ) {
			x *= 1.0f / len;
			y *= 1.0f / len;
		}
		
		return this;
	}

	public Point2f pow(int i) {
		Point2f ret = new Point2f((float) Math.pow(x, i), (float) Math.pow(y, i));
		return ret;
	}

	public void powEquals(int i) {
		x = (float) Math.pow(x, i);
		y = (float) Math.pow(y, i);
	}

	/**
	 * @return the angle in radians
	 */
	public float toAngleRad() {
		float length = length();
		// atan2(x, y) measures from +y toward +x: (0,1) gives 0 and (1,0) gives π/2. A zero vector
		// takes the second branch and gives NaN.
		return ( length == 1) 
			 ? (float) Math.atan2( x, y )
			 : (float) Math.atan2( x / length, y / length );
	}
	
	/**
	 * @return the angle in degrees
	 */
	public float toAngleDeg() {
		return (float) Math.toDegrees( toAngleRad() );
	}	
	
	
	/**
	 * The shortest turn angle needed to align the current direction with this direction
	 * @param dir
	 */
	public float alignDeg( Point2f dir ) {
		float currentAngle = toAngleDeg();
		float targetAngle = dir.toAngleDeg();			
		// The result lies in -180..180 and follows toAngleDeg's convention.
		float turnAngle = MathUtils.alignAngleDeg( currentAngle, targetAngle );
		
		return turnAngle;
	}

	/** Rotate a direction, NOTE: this is not for location rotation!! */
	public Point2f rotateRad( float angle ) {
		Point2f res = new Point2f( this );
		res.rotateRadEquals( angle );

		return res;
	}
	
	/** Rotate a direction, NOTE: this is not for location rotation!! */
	public Point2f rotateDeg( float angle ) {
		return rotateRad( (float) Math.toRadians( angle ) );
	}
	
	public Point2f rotateRadEquals( float angle ) {
		// Rotates by -angle to match toAngleRad: rotating (0,1) by 90 degrees gives (1,0), whose
		// angle is 90 degrees.
		float c = (float) Math.cos( -angle );
		float s = (float) Math.sin( -angle );

		// Locals are used because resy still needs the old x.
		float resx = x * c - y * s;
		float resy = x * s + y * c;

		x = resx;
		y = resy;
		
		return this;
	}
	
	public Point2f rotateDegEquals( float angle ) {
		rotateRadEquals( (float) Math.toRadians( angle ) );
		return this;
	}
	
	
	public Point2f max(Point2f p) {
		return new Point2f(Math.max(x, p.x), Math.max(y, p.y));
	}

	public Point2f min(Point2f p) {
		return new Point2f(Math.min(x, p.x), Math.min(y, p.y));
	}

	public Point2f minEquals(Point2f p) {
		if (p.x < x)
			x = p.x;
		if (p.y < y)
			y = p.y;
		
		return this;
	}

	public Point2f maxEquals(Point2f p) {
		if (p.x > x)
			x = p.x;
		if (p.y > y)
			y = p.y;
		
		return this;
	}
	
	
	public Point2f set( Point2f p ) {
		x = p.x; 
		y = p.y;
		
		return this;
	}
	
	
	public Point2f set(float x, float y) {
		this.x = x;
		this.y = y;		
		
		return this;
	}


	public Point2f setX(float newX) {
		x = newX;
		return this;
	}

	public Point2f setY(float newY) {
		y = newY;
		return this;
	}


	public String toString() {
		return ( "(" + x + ", " + y + ")" );
	}

	/**
	 * For testing some methods
	 * 
	 * @param args 
	 */
	public static void main(String[] args) {
		Point2f p = new Point2f(4.23f, 5.22f);
		Point2f p2 = new Point2f(4.23f, 5.22f);
		
		System.out.println( p.dot(p2) );

	}




}
