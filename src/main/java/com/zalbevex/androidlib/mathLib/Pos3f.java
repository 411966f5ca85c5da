/*
 * Declares reading a position as a Point3f, with no setter.
 */
package com.zalbevex.androidlib.mathLib;

public interface Pos3f {

	public Point3f pos();

}
