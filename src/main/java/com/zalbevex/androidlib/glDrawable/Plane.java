package com.zalbevex.androidlib.glDrawable;

/**
 * Quad in the z=0 plane made of two counter-clockwise triangles.
 */
public class Plane extends Mesh{
	public Plane() {
		this(1.0f, 1.0f);
	}
	
	/**
	 * A normal plane with specific UV range on texture.
	 * 
	 */
	public Plane(	float width, float length, float uvminx, float uvminy, 
			float uvmaxx, float uvmaxy) {
		
		// The texture coordinates, indices and vertices all follow the same V0..V3 order;
		// reordering one breaks the others.
		float[] texCoords = new float[] {
				uvminx, uvminy, 			// bottom left (V0)
				uvmaxx, uvminy,				// bottom right (V1)
				uvminx, uvmaxy,				// top left (V2)
				uvmaxx, uvmaxy					// top right (V3)
		};
		
		setTexCoords(texCoords);

		// two triangles
		short[] indices = { 0, 1, 2, // V0,V1,V2 (counter clock-wise)
				1, 3, 2 // V1,V3,V2
		};
		setIndices(indices);

		float[] verts = {
				-0.5f * width, -0.5f * length, 0.0f, // V0
				0.5f * width, -0.5f * length, 0.0f, // V1
				-0.5f * width, 0.5f * length, 0.0f, // V2
				0.5f * width, 0.5f * length, 0.0f // V3
		};
		setVerts(verts);

		// Runs after all three arrays are set so the buffers hold them.
		setByteBuffer();
		setDrawMode(DrawMode.TRIANGLES);
	}
	
	/**
	 * A normal plane with default uv range.
	 * 
	 */
	public Plane(float width, float length) {
		this(width, length, 0.0f, 0.0f);
	}

	/**
	 * A normal plane with default uvs, 1,1, offset by offset;
	 * 
	 */
	public Plane(float width, float length, float offsetx, float offsety) {	
		float[] texCoords = new float[] {
				0.0f, 0.0f, 			// bottom left (V0)
				1.0f, 0.0f,				// bottom right (V1)
				0.0f, 1.0f,				// top left (V2)
				1.0f, 1.0f					// top right (V3)
		};
		
		setTexCoords(texCoords);

		// two triangles
		short[] indices = { 0, 1, 2, // V0,V1,V2 (counter clock-wise)
				1, 3, 2 // V1,V3,V2
		};
		setIndices(indices);

		// The offset moves only the geometry, not the UVs. For example, width 1 with offsetx 0.5
		// spans x 0 to 1.
		float[] verts = {
				-0.5f * width + offsetx, -0.5f * length + offsety, 0.0f, // V0
				0.5f * width + offsetx, -0.5f * length + offsety, 0.0f, // V1
				-0.5f * width + offsetx, 0.5f * length + offsety, 0.0f, // V2
				0.5f * width + offsetx, 0.5f * length + offsety, 0.0f // V3
		};
		setVerts(verts);

		setByteBuffer();
		setDrawMode(DrawMode.TRIANGLES);
	}
}
