package com.zalbevex.androidlib.collisionDetection;

import com.zalbevex.androidlib.mathLib.Point2f;

/**
 * The ray runs from rayStart to rayEnd; hits beyond rayEnd are not reported.
 */
public interface RayIntersect
{
	/**
	 * Intersects a ray starting at rayStart and ending at rayEnd with a given
	 * object.
	 * @return null if it does not hit.  Returns the world position where the
	 * ray hits.
	 */
	public Point2f intersectRay(Point2f rayStart, Point2f rayEnd);
}
