/*
 * Holds a shape's world position and its rotation in degrees, and converts points between world
 * space and the shape's local frame, where the shape sits unrotated at the origin.
 */
package com.zalbevex.androidlib.collisionDetection;

import com.zalbevex.androidlib.mathLib.Point2f;

public abstract class AbstractConvexShape2 implements ConvexShape2
{
	// ***** MEMBER VARIABLES *****
	private Point2f mPos;
	private float   mRot;

	// ***** POS2F INTERFACE *****
	public Point2f pos()         { return mPos; }
	/**
	 * Writes into the stored point object instead of replacing it.
	 */
	public void setPos(Point2f p) { mPos.x = p.x; mPos.y = p.y; }

	// ***** CONVEXSHAPE2 INTERFACE *****
	public float rot() { return mRot; }

	// ***** CONSTRUCTORS *****
	AbstractConvexShape2(Point2f pos, float rot) { mPos = pos; mRot = rot; }

	// ***** PRIVATE METHODS *****
	void transformToLocal(Point2f p)
	{
		p.subEquals(pos());
		p.rotateRadEquals((float)Math.toRadians(-rot()));
	}

	/**
	 * Undoes transformToLocal by running its steps in reverse order: rotate first, then translate.
	 */
	void transformToWorld(Point2f p)
	{
		p.rotateRadEquals((float)Math.toRadians(rot()));
		p.addEquals(pos());
	}
}
