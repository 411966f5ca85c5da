package com.zalbevex.androidlib.collisionDetection;

import com.zalbevex.androidlib.mathLib.Bounds;
import com.zalbevex.androidlib.mathLib.Point2f;
import com.zalbevex.androidlib.mathLib.Point2i;

/**
 * Oriented rectangle centred on pos, rotated by rot degrees. nearestPointOutside, intersectRay and
 * getBounds return member objects that the next call overwrites, so copy a result to keep it.
 */
public class Rectangle extends AbstractConvexShape2
{
	private float  mWidth,  mLength;
	private float  mWidthHalf, mLengthHalf;
	private Bounds mBounds;

	// Temporaries
	private Point2f mTempStart, mTempVec;
	private Point2f mTempOffsetX, mTempOffsetY;
	private Point2f mTempInterX, mTempInterY;
	private Point2f mTempPos, mNearestPos;
	/**
	 * Created lazily by getBounds, not by the constructor.
	 */
	private Point2f mTempCorner;

	// ***** CONSTRUCTORS *****
	/**
	 * Creates a rectangle centered at pos, rotated by rot degrees, with the
	 * given width (x-axis) and length (y-axis).
	 */
	public Rectangle(Point2f pos, float rot, float width, float length)
	{
		super(pos, rot);

		// Initialize temporaries
		mTempStart  = new Point2f();
		mTempVec    = new Point2f();
		mTempOffsetX = new Point2f();
		mTempOffsetY = new Point2f();
		mTempInterX = new Point2f();
		mTempInterY = new Point2f();
		mTempPos    = new Point2f();
		mNearestPos = new Point2f();

		// Set width, length, and their halves
		mWidth       = width;
		mLength      = length;
		// Cached half sizes; there are no setters, so they always match width and length.
		mWidthHalf  = mWidth / 2;
		mLengthHalf = mLength / 2;
	}

	// ***** CONVEXSHAPE2 INTERFACE *****
	public float distance(Point2f p)
	{
		return p.dist(nearestPoint(p));
	}

	/**
	 * The tolerance absorbs float error from the rotate-and-back round trip in nearestPoint;
	 * points on the edge count as inside.
	 */
	public boolean isInside(Point2f p) { return distance(p) < 1E-5f; }

	// ***** RECTANGLE PUBLIC INTERFACE *****
	@Override
	public Point2f nearestPointOutside(Point2f sphereC, float sphereRad)
	{
		// Transform sphere center to rectangle coordinate space
		mTempPos.set(sphereC);
		mTempPos.subEquals(pos());
		mTempPos.rotateRadEquals((float)Math.toRadians(-rot()));

		// Initialize nearest point to be a point on the rectangle (origin is temporary value)
		mNearestPos.set(0,0);
		boolean outside = false;

		// Check to see if sphere is over a corners
		if (mTempPos.x < -mWidthHalf)
		{
			// Sphere is over left corners
			mNearestPos.x = -mWidthHalf;
			outside = true;
		}
		else if (mTempPos.x > mWidthHalf)
		{
			// Sphere is over right corners
			mNearestPos.x = mWidthHalf;
			outside = true;
		}
		else
		{
			// sphere is between the corners, nearest x is the sphere center x
			mNearestPos.x = mTempPos.x;
		}
		if (mTempPos.y < -mLengthHalf)
		{
			// sphere is under the bottom corners
			mNearestPos.y = -mLengthHalf;
			outside = true;
		}
		else if (mTempPos.y > mLengthHalf)
		{
			// sphere is over the top corners
			mNearestPos.y = mLengthHalf;
			outside = true;
		}
		else
		{
			// sphere is in between the corners, nearest y is the sphere center y
			mNearestPos.y = mTempPos.y;
		}

		// If the sphere center is inside the rectangle
		if (!outside)
		{
			// Push the sphere out through the closest rectangle side
			float xDist;
			// Each distance is to the nearer side on that axis; the centre is placed sphereRad
			// beyond the closer side, and ties go to y. Example: half sizes 2 by 1, centre (1.5,
			// 0): xDist 0.5 < yDist 1, so x becomes 2 + sphereRad.
			Point2f xPos;
			// Calculate the distance to the left and right sides
			if (mTempPos.x < 0)
			{
				// Left side is closer x
				xDist = mWidthHalf + mTempPos.x;
				xPos  = new Point2f(-mWidthHalf - sphereRad, mTempPos.y);
			}
			else
			{
				// Right side is closer/equal x
				xDist = mWidthHalf - mTempPos.x;
				xPos  = new Point2f(mWidthHalf + sphereRad, mTempPos.y);
			}
			float yDist;
			Point2f yPos;
			// Calculate the distance to the top and bottom sides
			if (mTempPos.y < 0)
			{
				// Top side is closer y
				yDist = mLengthHalf + mTempPos.y;
				yPos  = new Point2f(mTempPos.x, -mLengthHalf - sphereRad);
			}
			else
			{
				// Bottom side is closer/equal y
				yDist = mLengthHalf - mTempPos.y;
				yPos  = new Point2f(mTempPos.x, mLengthHalf + sphereRad);
			}

			// Pick the side with the smallest distance
			if (xDist < yDist)
				mNearestPos.set(xPos);
			else
				mNearestPos.set(yPos);
		}
		else
		{
			// Calculate the vector from the nearest point to the sphere center
			mTempVec.set(mTempPos);
			mTempVec.subEquals(mNearestPos);
			// Beyond sphereRad there is no overlap and the centre comes back unchanged; otherwise
			// it is moved to exactly sphereRad from the nearest point, keeping the same direction.
			float dist = mTempVec.length();

			// If the closest point is outside the sphere (no collision)
			if (dist > sphereRad)
			{
				// The sphere center stays where it is
				mNearestPos.set(mTempPos);
			}
			else
			{
				// Set the nearest point to the exact surface
				mTempVec.normalizeEquals();
				mTempVec.mulEquals(sphereRad);
				mNearestPos.addEquals(mTempVec);
			}
		}

		// Transform back to world coordinates and return
		mNearestPos.rotateRadEquals((float)Math.toRadians(rot()));
		mNearestPos.addEquals(pos());
		// This is mNearestPos itself, not a copy.
		return mNearestPos;
	}

	/**
	 * Unlike nearestPointOutside, the returned point is newly allocated on each call.
	 */
	public Point2f nearestPoint(Point2f p)
	{
		Point2f relPos = p.sub(pos());
		relPos.rotateRadEquals((float)Math.toRadians(-rot()));

		// Find the nearest point
		Point2f nearestPt = new Point2f();
		// Clamps the local point into the box, so a point inside maps to itself and its distance
		// is zero.
		if (relPos.x <= -mWidthHalf)
			// left side
			nearestPt.x = -mWidthHalf;
		else if (relPos.x >= mWidthHalf)
			// right side
			nearestPt.x = mWidthHalf;
		else
			// top or bottom
			nearestPt.x = relPos.x;
		if (relPos.y < -mLengthHalf)
			nearestPt.y = -mLengthHalf;
		else if (relPos.y > mLengthHalf)
			nearestPt.y = mLengthHalf;
		else
			nearestPt.y = relPos.y;

		// Transform the point back and return
		nearestPt.rotateRadEquals((float)Math.toRadians(rot()));
		nearestPt.addEquals(pos());
		return nearestPt;
	}

	/**
	 * Get the width of this rectangle (x-axis dim).
	 * @return The width.
	 */
	public float width() { return mWidth; }

	/**
	 * Get the length of this rectangle (y-axis dim).
	 * @return The length.
	 */
	public float length() { return mLength; }

	// ***** RAYINTERSECT INTERFACE *****
	public Point2f intersectRay(Point2f rayStart, Point2f rayEnd)
	{
		// Transform the start and end into local coordinates
		mTempStart.set(rayStart);
		transformToLocal(mTempStart);
		mTempVec.set(rayEnd);
		transformToLocal(mTempVec);
		mTempVec.subEquals(mTempStart);
		// Squared segment length, compared with the squared hit offset below to reject hits past
		// rayEnd.
		float lengthSquared = mTempVec.lengthSquared();

		// Determine direction of ray projections
		Point2i dir = new Point2i(1, 1);
		if (mTempVec.x() < 0)
			dir.setX(-1);
		if (mTempVec.y() < 0)
			dir.setY(-1);

		// Check to see if the line could intersect
		boolean intersects = true;
		// Check to see if ray starts past one of the axes
		if (mTempVec.x() < 0 && mTempStart.x() < -mWidthHalf)
			intersects = false;
		else if (mTempVec.x() > 0 && mTempStart.x() > mWidthHalf)
			intersects = false;
		else if (mTempVec.y() < 0 && mTempStart.y() < -mLengthHalf)
			intersects = false;
		else if (mTempVec.y() > 0 && mTempStart.y() > mLengthHalf)
			intersects = false;

		// Ray intersection test
		Point2f intersection = null;
		if (intersects)
		{
			// Get the x and y distance to the sides the ray enters through
			float distx, disty;
			// The ray enters through the side facing its start: moving in +x it crosses x =
			// -mWidthHalf. distx and disty are offsets from the start to those side lines.
			if (dir.x() == 1)
				distx = -mWidthHalf - mTempStart.x();
			else
				distx = mWidthHalf - mTempStart.x();
			if (dir.y() == 1)
				disty = -mLengthHalf - mTempStart.y();
			else
				disty = mLengthHalf - mTempStart.y();
			// Calculate projections
			mTempOffsetX.set(distx, (mTempVec.y() * distx) / mTempVec.x());
			// Similar triangles give where the line meets each side line, as offsets from the
			// start. Example: vector (4, 2) with distx 2 gives offset X (2, 1).
			mTempOffsetY.set((mTempVec.x() * disty) / mTempVec.y(), disty);
			mTempInterX.set(mTempOffsetX);
			mTempInterX.addEquals(mTempStart);
			mTempInterY.set(mTempOffsetY);
			mTempInterY.addEquals(mTempStart);

			// If the start is within vertical range of the rectangle, use the horizontal only
			if (mTempStart.y() >= -mLengthHalf && mTempStart.y() <= mLengthHalf)
			{
				// Get the shortest distance between the horizontal projection and the vertical
				if (mTempInterX.y() >= -mLengthHalf && mTempInterX.y() <= mLengthHalf)
					// Always hit when intersecting from the side
					intersection = mTempOffsetX;
				else if (mTempStart.x() >= -mWidthHalf && mTempStart.x() <= mWidthHalf)
				{
					// Between points selection
					if (mTempOffsetX.length() < mTempOffsetY.length())
						intersection = mTempOffsetX;
					else
						intersection = mTempOffsetY;
				}
			}
			else // Otherwise, if the start is within horizontal range of the rectangle, use the vertical
				// only
				if (mTempStart.x() >= -mWidthHalf && mTempStart.x() <= mWidthHalf)
				{
					// Translate to  x axis
					if (mTempInterY.x() >= -mWidthHalf && mTempInterY.x() < mWidthHalf)
						intersection = mTempOffsetY;
				}
				else
				{
					// Use the later of the two side crossings
					if (mTempOffsetX.length() > mTempOffsetY.length())
					{
						// Starting outside both ranges, the ray reaches the box at the later of
						// its two side-line crossings.
						if (mTempInterX.y() >= -mLengthHalf && mTempInterX.y() <= mLengthHalf)
							intersection = mTempOffsetX;
					}
					else if (mTempInterY.x() >= -mWidthHalf && mTempInterY.x() < mWidthHalf)
						intersection = mTempOffsetY;
				}

			// Check to see if the point is within the line vector's magnitude
			if (intersection != null)
			{
				// Squared lengths are compared, so no square root is taken.
				float hitDistSquared = intersection.lengthSquared();
				if (hitDistSquared > lengthSquared)
					intersection = null;
				else
				{
					// Offsets become a local position before the conversion to world coordinates.
					intersection.addEquals(mTempStart);
					transformToWorld(intersection);
				}
			}
		}

		// A hit is mTempOffsetX or mTempOffsetY itself, overwritten by the next call.
		return intersection;
	}

	@Override
	public Bounds getBounds()
	{
		// One Bounds is reused, so the returned object is updated by every call.
		if (mBounds == null) mBounds = new Bounds();
		Point2f min = mBounds.min(), max = mBounds.max();

		if (mTempCorner == null) mTempCorner = new Point2f();

		// Transform top-left
		mTempCorner.set(-mWidthHalf, -mLengthHalf);
		transformToWorld(mTempCorner);
		// Seeding min and max with the first corner means no sentinel extremes are needed.
		min.x = max.x = mTempCorner.x;
		min.y = max.y = mTempCorner.y;

		// Transform top-right
		mTempCorner.set(mWidthHalf, -mLengthHalf);
		transformToWorld(mTempCorner);
		min.minEquals(mTempCorner);
		max.maxEquals(mTempCorner);

		// Transform bottom-right
		mTempCorner.set(mWidthHalf, mLengthHalf);
		transformToWorld(mTempCorner);
		min.minEquals(mTempCorner);
		max.maxEquals(mTempCorner);

		// Transform bottom-left
		mTempCorner.set(-mWidthHalf, mLengthHalf);
		transformToWorld(mTempCorner);
		min.minEquals(mTempCorner);
		max.maxEquals(mTempCorner);

		// Box around the four rotated corners. Example: a 2 by 2 square at 45 degrees gives
		// half-extents of about 1.414.
		return mBounds;
	}
}
