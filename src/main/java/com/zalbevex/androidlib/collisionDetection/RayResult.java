package com.zalbevex.androidlib.collisionDetection;

import com.zalbevex.androidlib.mathLib.Point2f;

/**
 * Pairs what a ray hit with where; both values are stored as given.
 */
public class RayResult
{
	private Object mHitObject;
	private Point2f mHitPos;

	public RayResult(Object hitObject, Point2f hitPos)
	{
		mHitObject = hitObject;
		mHitPos    = hitPos;
	}

	/**
	 * The hit object. Feel free to cast!
	 */
	public Object hitObject() { return mHitObject; }

	/**
	 * The position the ray hit.
	 */
	public Point2f hitPos() { return mHitPos; }
}
