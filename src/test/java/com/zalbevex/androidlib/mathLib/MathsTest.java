/*
 * Unit tests of the maths types. They cover Point2f length, normalising, distance to a segment,
 * angles, rotation and parsing; Matrix3 composition order; Point2i and Point3f arithmetic; Color
 * blending and scaling; and Bounds growth. The MathUtils helpers are checked for range mapping
 * with clamping, signed angle differences across 360°, and clamping. Expected values are worked by
 * hand, mostly within a 1e-5 tolerance.
 */
package com.zalbevex.androidlib.mathLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/** Job 19: points, matrices, colours, bounds and the helpers. */
public class MathsTest {

	private static void assertPoint(float x, float y, Point2f p) {
		assertEquals(x, p.x, 1e-5f);
		assertEquals(y, p.y, 1e-5f);
	}

	@Test
	public void point2fMeasuresTurnsAndParses() {
		Point2f p = new Point2f(3, 4);
		// A 3-4-5 triangle gives an exact length of 5.
		assertEquals(5, p.length(), 0);
		assertEquals(5, p.dist(new Point2f(0, 0)), 0);
		assertPoint(0.6f, 0.8f, p.normalize());
		// A zero vector normalises to zero instead of dividing by its zero length.
		assertPoint(0, 0, new Point2f(0, 0).normalize());
		assertEquals(1, new Point2f(1, 1).distToLine(new Point2f(0, 0), new Point2f(2, 0)), 1e-6f);
		// The distance is measured to the segment, not the infinite line. (3,1) lies past the end
		// (2,0), so it is √(1² + 1²) = √2 and not 1.
		assertEquals((float) Math.sqrt(2), new Point2f(3, 1).distToLine(new Point2f(0, 0), new Point2f(2, 0)), 1e-6f);

		// angles run from +y toward +x, and rotation follows them
		assertEquals(90, new Point2f(1, 0).toAngleDeg(), 1e-4f);
		// Turning (0,1) by +90° gives (1,0), the same sense as toAngleDeg, which puts +x at 90°.
		assertPoint(1, 0, new Point2f(0, 1).rotateDeg(90));
		// Going from +y at 0° to -x at -90° is a signed turn of -90°.
		assertEquals(-90, new Point2f(0, 1).alignDeg(new Point2f(-1, 0)), 1e-4f);

		assertPoint(2.5f, -3, new Point2f("2.5,-3"));
		// These inputs cover one value, three values and values that are not numbers.
		for (String bad : new String[] {"1", "1,2,3", "a,b"}) {
			try {
				new Point2f(bad);
				fail(bad + " was parsed");
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void matrixAppliesItselfThenTheOther() {
		// The first four numbers are the linear part and the last two the translation, here (5,0).
		// The quarter turn sends (1,0) to (0,1).
		Matrix3 translate = new Matrix3(1, 0, 0, 1, 5, 0);
		Matrix3 quarterTurn = new Matrix3(0, 1, -1, 0, 0, 0);
		// translate first, then turn: (1,0) -> (6,0) -> (0,6)
		assertPoint(0, 6, new Point2f(1, 0).mul(translate.mul(quarterTurn)));
		// the other way round: (1,0) -> (0,1) -> (5,1)
		Matrix3 m = new Matrix3(0, 1, -1, 0, 0, 0);
		// mulEquals follows the same order as mul: m, the turn, is applied first and translate
		// second.
		m.mulEquals(translate);
		assertPoint(5, 1, new Point2f(1, 0).mulEquals(m));
	}

	@Test
	public void integerAndThreeDimensionalPoints() {
		// The result is an integer, so a distance of √2 comes back as 1.
		assertEquals(1, new Point2i(0, 0).dist(new Point2i(1, 1)));
		assertEquals(2, new Point2i(1, 2).distToLine(new Point2i(-5, 0), new Point2i(5, 0)));
		// 1·3 + 2·4 = 11.
		assertEquals(11, new Point2i(1, 2).dot(new Point2i(3, 4)));

		Point3f p = new Point3f(2, 0, 0);
		// Halfway from (2,0,0) to (6,4,0) is (4,2,0).
		p.lerpEquals(new Point3f(6, 4, 0), 0.5f);
		assertTrue(p.equals(new Point3f(4, 2, 0)));
		assertEquals(1, new Point3f(0, 3, 4).normalize().length(), 1e-6f);
		// 4 + 10 + 18 = 32.
		assertEquals(32, new Point3f(1, 2, 3).dot(new Point3f(4, 5, 6)), 0);
	}

	@Test
	public void coloursBlendAndBoundsGrow() {
		Color c = new Color(0.2f, 0, 1);
		// Each channel moves a quarter of the way: red 0.2 + 0.25 × 0.8 = 0.4, green 0.25, and
		// blue stays 1.
		c.lerpEquals(new Color(1, 1, 1), 0.25f);
		assertEquals(0.4f, c.r(), 1e-6f);
		assertEquals(0.25f, c.g(), 1e-6f);
		assertEquals(1f, c.b(), 1e-6f);
		assertEquals((float) Math.sqrt(3), new Color(0, 0, 0).dist(new Color(1, 1, 1)), 1e-6f);
		// Scaling is not clamped to 1, so green becomes 2.
		assertTrue(new Color(0.5f, 1, 0.25f).mul(2).equals(new Color(1, 2, 0.5f)));

		Point2f min = new Point2f(0, 0);
		Bounds bounds = new Bounds(min, new Point2f(2, 3));
		// Bounds stays at its original minimum after the caller's point changes, as the -1 below
		// shows.
		min.x = 7;
		bounds.grow(1);
		assertPoint(-1, -1, bounds.min());
		assertPoint(3, 4, bounds.max());
	}

	@Test
	public void helpersFitClampAndAlign() {
		// 5 in 0..10 maps to 150 in 100..200; inputs outside 0..10 are clamped to the ends of the
		// target range.
		assertEquals(150, MathUtils.fit(5, 0, 10, 100, 200), 1e-5f);
		assertEquals(200, MathUtils.fit(15, 0, 10, 100, 200), 1e-5f);
		assertEquals(100, MathUtils.fit(-3, 0, 10, 100, 200), 1e-5f);
		assertEquals(0.5f, MathUtils.fit01(15, 10, 20), 1e-6f);
		// The signed shortest turn crosses the 360° wrap: 350 to 10 is +20, and 10 to 350 is -20.
		assertEquals(20, MathUtils.alignAngleDeg(350, 10), 1e-5f);
		assertEquals(-20, MathUtils.alignAngleDeg(10, 350), 1e-5f);
		// Both the int and the float overloads are checked, each clamped to its upper or lower
		// limit.
		assertEquals(3, MathUtils.clamp(7, 0, 3));
		assertEquals(-1f, MathUtils.clamp(-4f, -1f, 1f), 0);
	}
}
