/*
 * Draws Plane, Circle, Line, ObjMesh and PercentageBar into a proxied GL10 that records each
 * call's name and argument array in call order. Tests look up the first call with a given name and
 * read its vertex or index buffer back into arrays. They assert vertex layout, index order and
 * draw mode, and that texturing is switched on and off around the draw. For the bar they check the
 * glScalef x factors and the blended glColor4f. Each test clears both lists before drawing a
 * second object.
 */
package com.zalbevex.androidlib.glDrawable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalbevex.androidlib.mathLib.Color;
import com.zalbevex.androidlib.mathLib.Point2f;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/** Job 20: the GL10 drawables, drawn into a GL10 that the test hands in and that records each call. */
public class GL10DrawablesTest {
	private final List<String> calls = new ArrayList<>();
	private final List<Object[]> args = new ArrayList<>();
	/**
	 * Each call appends to calls and args together, so the same index in both lists belongs to one
	 * call. argsOf relies on that pairing.
	 */
	private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
			(proxy, method, arguments) -> {
				calls.add(method.getName());
				args.add(arguments);
				return null;
			});

	/**
	 * Returns only the first call with that name. If the name was never called, indexOf gives -1
	 * and args.get throws IndexOutOfBoundsException.
	 */
	private Object[] argsOf(String call) {
		return args.get(calls.indexOf(call));
	}

	private static float[] floats(Object buffer) {
		// Reading a duplicate leaves the drawable's own buffer position untouched. It copies from
		// the current position to the limit.
		FloatBuffer b = ((FloatBuffer) buffer).duplicate();
		float[] out = new float[b.remaining()];
		b.get(out);
		return out;
	}

	private static short[] shorts(Object buffer) {
		ShortBuffer b = ((ShortBuffer) buffer).duplicate();
		short[] out = new short[b.remaining()];
		b.get(out);
		return out;
	}

	@Test
	public void planeDrawsItsTrianglesAndTurnsTexturingOnAndOff() {
		// Width 2 and height 4 put the corners at x ±1 and y ±2. Two triangles, 0-1-2 and 1-3-2,
		// cover the quad in six indices.
		Plane plane = new Plane(2, 4);
		plane.setTexture(7);
		plane.draw(gl);

		assertEquals(7, argsOf("glBindTexture")[1]);
		assertTrue(calls.contains("glTexCoordPointer"));
		assertArrayEquals(new float[] {-1, -2, 0, 1, -2, 0, -1, 2, 0, 1, 2, 0}, floats(argsOf("glVertexPointer")[3]), 0);
		Object[] draw = argsOf("glDrawElements");
		assertEquals(GL10.GL_TRIANGLES, draw[0]);
		assertEquals(6, draw[1]);
		assertArrayEquals(new short[] {0, 1, 2, 1, 3, 2}, shorts(draw[3]));
		// The two booleans must match. If texturing is enabled before the draw, a glDisable must
		// follow it; if there is no glEnable, then no glDisable may come after the draw.
		assertEquals(calls.indexOf("glEnable") < calls.indexOf("glDrawElements"), calls.lastIndexOf("glDisable") > calls.indexOf("glDrawElements"));
		assertTrue(calls.lastIndexOf("glDisableClientState") > calls.indexOf("glDrawElements"));
	}

	@Test
	public void circleAndLineDrawTheirModes() {
		new Circle(2, 4).draw(gl);
		Object[] fan = argsOf("glDrawElements");
		assertEquals(GL10.GL_TRIANGLE_FAN, fan[0]);
		assertEquals(4, fan[1]);
		// Float 4 is the y of the second vertex (floats 3 to 5), which equals the 2 passed first
		// to the constructor.
		assertEquals(2f, floats(argsOf("glVertexPointer")[3])[4], 1e-6f);
		// untextured: no texturing switched on
		assertTrue(!calls.contains("glEnable"));

		calls.clear();
		args.clear();
		// Three 2D points become three vertices with z set to 0.
		new Line(Arrays.asList(new Point2f(0, 0), new Point2f(1, 2), new Point2f(3, 4))).draw(gl);
		assertEquals(GL10.GL_LINES, argsOf("glDrawElements")[0]);
		assertArrayEquals(new float[] {0, 0, 0, 1, 2, 0, 3, 4, 0}, floats(argsOf("glVertexPointer")[3]), 0);

		try {
			// A circle without texture coordinates must reject setTexture with a RuntimeException.
			new Circle().setTexture(1);
			fail("a circle has no texture coordinates");
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void objMeshLoadsOneBasedFaces() throws Exception {
		ObjMesh mesh = new ObjMesh();
		// OBJ indices count from 1 and the "/1" texture part is ignored for positions, so face "1
		// 2 3" becomes indices 0, 1, 2. getVertPos(1) is the second vertex, (1,0,0).
		mesh.loadObj(new ByteArrayInputStream("v 0 0 0\nv 1 0 0\nv 0 1 0\nvt 0 0 0\nf 1/1 2/1 3/1\n".getBytes()));
		assertEquals(3, mesh.getVertCount());
		assertEquals(1f, mesh.getVertPos(1).x, 0);
		mesh.draw(gl);
		assertArrayEquals(new short[] {0, 1, 2}, shorts(argsOf("glDrawElements")[3]));
	}

	/**
	 * Collects the x factor of every glScalef call, in the order the calls were made.
	 */
	private List<Float> xScales() {
		List<Float> scales = new ArrayList<>();
		for (int i = 0; i < calls.size(); i++)
			if (calls.get(i).equals("glScalef"))
				scales.add((Float) args.get(i)[0]);
		return scales;
	}

	@Test
	public void percentageBarSplitsAtItsFractionAndBlendsColours() {
		// Bar of length 10 and height 2, filled to 0.75. The four colours are used at empty, half,
		// full and for the background.
		PercentageBar bar = PercentageBar.getGradientBar(10, 2, 0.75f,
				new Color(1, 0, 0), new Color(1, 1, 0), new Color(0, 1, 0), new Color(0, 0, 0));
		bar.draw(gl);
		// One draw is the filled part and the other is the unfilled part.
		assertEquals(2, calls.stream().filter("glDrawElements"::equals).count());
		// the fill is scaled to the fraction, the rest to what is left
		assertEquals(Arrays.asList(10f, 0.75f, 0.25f), xScales());
		// midway between half (yellow) and full (green)
		Object[] fill = argsOf("glColor4f");
		// A fill of 0.75 lies halfway from half to full: red 1 + 0.5 × (0 − 1) = 0.5, and green
		// stays at 1.
		assertEquals(0.5f, (Float) fill[0], 1e-6f);
		assertEquals(1f, (Float) fill[1], 1e-6f);

		calls.clear();
		args.clear();
		// A fraction of 2 is clamped to 1, leaving 0 for the unfilled part. The blue component of
		// the single fill colour comes through as 1.
		PercentageBar solid = PercentageBar.getSolidBar(1, 1, 2f, new Color(0, 0, 1), new Color(0, 0, 0));
		solid.draw(gl);
		// clamped to a full bar
		assertEquals(Arrays.asList(1f, 1f, 0f), xScales());
		assertEquals(1f, (Float) argsOf("glColor4f")[2], 0);
	}
}
