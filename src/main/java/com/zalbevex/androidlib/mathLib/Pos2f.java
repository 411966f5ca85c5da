/*
 * Point2f implements it, returning a copy from pos().
 */
package com.zalbevex.androidlib.mathLib;

public interface Pos2f {

	public Point2f pos();
	public void setPos( Point2f point );

}
