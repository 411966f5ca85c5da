/*
 * Tests Rectangle, built from a centre, a turn in degrees, a width and a height. They check the
 * nearest point on or in the box, pushing a circle out of it, the first side a segment crosses,
 * and the axis-aligned bounds after rotation. Each expected point is worked out from the box's
 * sides.
 */
package com.zalbevex.androidlib.collisionDetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalbevex.androidlib.mathLib.Bounds;
import com.zalbevex.androidlib.mathLib.Point2f;

import org.junit.Test;

/** Job 18: the oriented rectangle's nearest points, pushes, rays and bounds. */
public class RectangleTest {
	/**
	 * With no turn, width 4 and height 2, the box spans x from -2 to 2 and y from -1 to 1.
	 */
	private final Rectangle box = new Rectangle(new Point2f(0, 0), 0, 4, 2);

	private static void assertPoint(float x, float y, Point2f p) {
		assertEquals(x, p.x, 1e-4f);
		assertEquals(y, p.y, 1e-4f);
	}

	@Test
	public void nearestPointClampsIntoTheRotatedBox() {
		assertPoint(2, 0, box.nearestPoint(new Point2f(5, 0)));
		assertEquals(3, box.distance(new Point2f(5, 0)), 1e-5f);
		assertTrue(box.isInside(new Point2f(1, 0.5f)));
		assertFalse(box.isInside(new Point2f(1, 1.5f)));

		// A 90° turn swaps the sides, so this box spans y from 8 to 12 and x from 9 to 11. That is
		// why (10,15) clamps to (10,12).
		Rectangle turned = new Rectangle(new Point2f(10, 10), 90, 4, 2);
		assertPoint(10, 12, turned.nearestPoint(new Point2f(10, 15)));
		assertTrue(turned.isInside(new Point2f(10.5f, 11.5f)));
	}

	/**
	 * The centre ends exactly one radius beyond the nearest side. For (1.5,0) the right side is
	 * 0.5 away and the top is 1 away, so the right side wins: 2 + 0.5 = 2.5. For (0.5,0.75) the
	 * top at 1 is nearest: 1 + 0.25 = 1.25.
	 */
	@Test
	public void circlesArePushedOutThroughTheNearestSide() {
		// centre inside, nearer the right side than the top
		assertPoint(2.5f, 0, box.nearestPointOutside(new Point2f(1.5f, 0), 0.5f));
		// centre on the right side
		assertPoint(2.5f, 0, box.nearestPointOutside(new Point2f(2, 0), 0.5f));
		// centre outside but overlapping
		assertPoint(2.5f, 0, box.nearestPointOutside(new Point2f(2.3f, 0), 0.5f));
		// clear of the box
		assertPoint(5, 0, box.nearestPointOutside(new Point2f(5, 0), 0.5f));
		// nearer the top
		assertPoint(0.5f, 1.25f, box.nearestPointOutside(new Point2f(0.5f, 0.75f), 0.25f));
	}

	@Test
	public void raysHitTheSideTheyEnterThrough() {
		assertPoint(-2, 0, box.intersectRay(new Point2f(-5, 0), new Point2f(5, 0)));
		assertPoint(0, 1, box.intersectRay(new Point2f(0, 5), new Point2f(0, -5)));
		// The two points bound a segment: one that stops at x = -3 never reaches the side at -2
		// and returns null.
		assertNull(box.intersectRay(new Point2f(-5, 0), new Point2f(-3, 0)));
		assertNull(box.intersectRay(new Point2f(5, 0), new Point2f(10, 0)));
		assertNull(box.intersectRay(new Point2f(-5, 5), new Point2f(5, 5)));
	}

	@Test
	public void boundsHoldTheRotatedCorners() {
		// A 2-by-2 square turned 45° has its corners √2 from the centre along the axes, so the
		// bounds reach √2 either way.
		Bounds bounds = new Rectangle(new Point2f(1, 1), 45, 2, 2).getBounds();
		float half = (float) Math.sqrt(2);
		assertPoint(1 - half, 1 - half, bounds.min());
		assertPoint(1 + half, 1 + half, bounds.max());
	}
}
