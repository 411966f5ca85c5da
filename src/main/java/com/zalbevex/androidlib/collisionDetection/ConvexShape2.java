package com.zalbevex.androidlib.collisionDetection;

import com.zalbevex.androidlib.mathLib.Bounds;
import com.zalbevex.androidlib.mathLib.Point2f;

/**
 * Interface defining the methods required in order to mechanically collide two
 * shapes.
 */
public interface ConvexShape2 extends CollisionShape2
{
	// ***** PUBLIC METHODS *****

	/**
	 * Returns the rotation of the shape.
	 */
	public float rot();

	/**
	 * Returns an axes aligned bounding box of the convex shape.
	 */
	public Bounds getBounds();

	/**
	 * Returns the closest point on the shape to the given point, in world
	 * coordinates.
	 */
	public Point2f nearestPoint(Point2f p);

	/**
	 * Returns the nearest position for a sphere of the given radius so that it
	 * does not overlap the shape, in world coordinates.
	 */
	public Point2f nearestPointOutside(Point2f sphereC, float sphereRad);

	/**
	 * Distance from p to the point nearestPoint returns for it.
	 */
	public float distance(Point2f p);
}
