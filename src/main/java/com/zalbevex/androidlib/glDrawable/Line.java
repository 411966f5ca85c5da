/*
 * Turns a list of 2D points into a z=0 mesh with one vertex per point, indexed in order and drawn
 * as GL_LINES, so each pair 0-1, 2-3 and so on forms a separate segment.
 */
package com.zalbevex.androidlib.glDrawable;

import com.zalbevex.androidlib.mathLib.Point2f;

import java.util.List;

public class Line extends Mesh {
	public Line(List<Point2f> points) {
		float[] texCoords = new float[points.size() * 2];
		short[] indices = new short[points.size()];
		float[] verts = new float[points.size() * 3];

		for (int i = 0; i < points.size(); i++) {
			texCoords[i * 2 + 0] = 0;
			texCoords[i * 2 + 1] = 0;
			indices[i] = (short) i;
			verts[i * 3 + 0] = points.get(i).x;
			verts[i * 3 + 1] = points.get(i).y;
			verts[i * 3 + 2] = 0.0f;

		}

		setTexCoords(texCoords);
		setIndices(indices);
		setVerts(verts);
		setDrawMode(DrawMode.LINES);

		// Runs last because it reads the vertex, index and texture arrays set above to fill the
		// draw buffers.
		setByteBuffer();
	}
}
