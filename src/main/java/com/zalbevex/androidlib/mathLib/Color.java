/*
 * Holds red, green and blue as unclamped floats with component-wise arithmetic; each plain
 * operation returns a new Color, while each Equals variant changes this one in place and returns
 * nothing.
 */
package com.zalbevex.androidlib.mathLib;

public class Color {
	private float r;
	private float g;
	private float b;

	public Color() {
		
	}

	public Color(float r, float g, float b) {
		this.r = r;
		this.g = g;
		this.b = b;
	}

	public Color(Color p) {
		this.r = p.r;
		this.g = p.g;
		this.b = p.b;
	}
	
	/**
	 * Returns a copy, so changing the result leaves this color as it was.
	 */
	public Color pos() {
		return new Color( r, g, b );
	}
	
	public float r() { return r; }
	public float g() { return g; }
	public float b() { return b; }

	public Color sub(Color p) {
		Color ret = new Color( r - p.r, g - p.g, b - p.b );
		return ret;
	}

	public void subEquals(Color p) {
		r -= p.r;
		g -= p.g;
		b -= p.b;
	}

	public Color add(Color p) {
		Color ret = new Color( r + p.r, g + p.g, b + p.b );
		return ret;
	}

	public void addEquals(Color p) {
		r += p.r;
		g += p.g;
		b += p.b;
	}
	
	/**
	 * distance between two colors
	 * @param p
	 * @return
	 */
	public float dist( Color p ) {
		// Straight-line distance in RGB space: (0,0,0) to (1,2,2) gives sqrt(1+4+4) = 3.
		float dx = r - p.r;
		float dy = g - p.g;
		float dz = b - p.b;

		return (float) Math.sqrt( dx*dx + dy*dy + dz*dz );
	}

	/**
	 * color division component wise
	 */
	public Color div(Color p) {
		// A zero component in p gives infinity or NaN under float rules, not an exception.
		Color ret = new Color( r / p.r, g / p.g, b / p.b );
		return ret;
	}

	/**
	 * color divide component wise
	 */
	public void divEquals(Color p) {
		r /= p.r;
		g /= p.g;
		b /= p.b;
	}

	public Color div(float f) {
		Color ret = new Color( r / f, g / f, b / f );
		return ret;
	}

	public void divEquals(float f) {
		r /= f;
		g /= f;
		b /= f;
	}

	/**
	 * color multiplications component wise
	 */
	public Color mul(Color p) {
		Color ret = new Color( r * p.r, g * p.g, b * p.b );
		return ret;
	}

	/**
	 * color multiply component wise
	 */
	public void mulEquals(Color p) {
		r *= p.r;
		g *= p.g;
		b *= p.b;
	}

	public Color mul(float f) {
		Color ret = new Color( r * f, g * f, b * f );
		return ret;
	}

	public void mulEquals(float f) {
		r *= f;
		g *= f;
		b *= f;
	}

	/**
	 * Overloads rather than overrides Object.equals, so collections still compare by identity;
	 * floats must match exactly.
	 */
	public boolean equals(Color p) {
		return r == p.r && g == p.g && b == p.b;
	}

	public Color pow(int i) {
		// With a negative i, a zero component becomes infinity; 0.5 squared gives 0.25.
		Color ret = new Color((float) Math.pow(r, i), (float) Math.pow(g, i), (float) Math.pow(b, i));
		return ret;
	}

	public void powEquals(int i) {
		r = (float) Math.pow(r, i);
		g = (float) Math.pow(g, i);
		b = (float) Math.pow(b, i);
	}
	
	public void set( Color p ) {
		r= p.r;
		g = p.g;
		b = p.b;
	}
	
	public void lerpEquals( Color p, float blend) {
		// Blend 0 keeps this color, 1 takes p; r 0.2 toward 1.0 at 0.25 gives 0.2*0.75 + 1.0*0.25
		// = 0.4, and values outside 0..1 extrapolate.
		r = r * (1f - blend) + p.r() * blend;
		g = g * (1f - blend) + p.g() * blend;
		b = b * (1f - blend) + p.b() * blend;
	}

	public String toString() {
		return ("(" + r + ", " + g + ", " + b + ")");
	}

	public static void main(String[] args) {

	}
}
