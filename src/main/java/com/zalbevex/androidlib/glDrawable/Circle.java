/*
 * Builds a flat regular polygon approximating a circle: `sides` rim vertices at angles i·2π/sides
 * in the z=0 plane, indexed in order and drawn as a triangle fan from vertex 0.
 */
package com.zalbevex.androidlib.glDrawable;

public class Circle extends Mesh {
	public enum Mode {
		FILL, OUTLINE
	}

	public Circle() {
		this(1.0f, 16);
	}

	public Circle(float radius, int sides) {
		int numVerts = sides;
		float[] vertices = new float[numVerts * 3];
		short[] indices = new short[numVerts];
		for (int i = 0; i < numVerts; i++) {
			indices[i] = (short) i;
			// With 4 sides, vertex 1 lands at angle π/2, which is (0, radius).
			vertices[i * 3 + 0] = radius
					* (float) Math.cos(i * 2.0d * Math.PI / numVerts);
			vertices[i * 3 + 1] = radius
					* (float) Math.sin(i * 2.0d * Math.PI / numVerts);
			vertices[i * 3 + 2] = 0.0f;
		}

		setVerts(vertices);
		setIndices(indices);
		setByteBuffer();
		setDrawMode(DrawMode.TRIANGLE_FAN);

	}
}
