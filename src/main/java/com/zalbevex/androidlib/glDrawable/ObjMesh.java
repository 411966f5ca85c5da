/*
 * Parses OBJ-style text into a mesh: "v" lines give three floats per vertex, "vt" lines two
 * texture coordinates, and "f" lines three vertex indices, each taken from the part before any
 * "/". Once the stream is read, the lists are copied into arrays, indices are shifted down by one,
 * and setByteBuffer fills the draw buffers, so the mesh can be drawn only after this call.
 */
package com.zalbevex.androidlib.glDrawable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class ObjMesh extends Mesh {

	public void loadObj(InputStream instream) throws IOException {

		BufferedReader inputStream = null;

		ArrayList<Float> verts = new ArrayList<Float>();
		ArrayList<Float> texcoords = new ArrayList<Float>();
		ArrayList<Short> indexs = new ArrayList<Short>();

		// Multiplier applied to every parsed vertex and texture value; at 1.0 values are kept as
		// read.
		final float scale = 1.0f;

		try {
			inputStream = new BufferedReader(new InputStreamReader(instream));
			String l = null;
			while ((l = inputStream.readLine()) != null) {
				StringTokenizer parts = new StringTokenizer(l, " ");
				if (parts.countTokens() == 0) {
					continue;
				}
				String type = parts.nextToken();
				if (type.equals("v")) {
					verts.add(Float.parseFloat(parts.nextToken()) * scale);
					verts.add(Float.parseFloat(parts.nextToken()) * scale);
					verts.add(Float.parseFloat(parts.nextToken()) * scale);
				}
				if (type.equals("vt")) {
					texcoords.add(Float.parseFloat(parts.nextToken()) * scale);
					texcoords.add(Float.parseFloat(parts.nextToken()) * scale);
					// A "vt" line with only two values makes this throw NoSuchElementException.
					parts.nextToken(); // Ignore...
				}
				if (type.equals("f")) {
					StringTokenizer facesIndexs = new StringTokenizer(
							parts.nextToken(), "/");
					// A face with only one vertex is skipped; one with two throws when the third
					// token is read.
					if (parts.countTokens() == 0) {
						continue;
					}
					// Only the first three vertices of a face are kept, so larger polygons lose
					// their extra corners.
					indexs.add(Short.parseShort(facesIndexs.nextToken()));
					indexs.add(Short.parseShort(new StringTokenizer(parts
							.nextToken(), "/").nextToken()));
					indexs.add(Short.parseShort(new StringTokenizer(parts
							.nextToken(), "/").nextToken()));
				}
			}
		} finally {
			if (inputStream != null) {
				// Runs even when parsing throws, and closing the reader also closes the given
				// stream.
				inputStream.close();
			}

		}

		verts.trimToSize();
		indexs.trimToSize();
		texcoords.trimToSize();

		setVerts(new float[verts.size()]);
		for (int x = 0; x < verts.size(); x++) {
			final Float f = verts.get(x);
			getVerts()[x] = (f != null ? f : Float.NaN);
		}

		// OBJ indices are 1-based
		setIndices(new short[indexs.size()]);
		for (int x = 0; x < indexs.size(); x++) {
			// OBJ index 1 becomes array index 0.
			final short s = (short) (indexs.get(x) - 1);
			getIndices()[x] = s;
		}

		setTexCoords(new float[texcoords.size()]);
		for (int x = 0; x < texcoords.size(); x++) {
			final float value = texcoords.get(x);
			getTexCoords()[x] = value;
		}

		setByteBuffer();

	}
}
