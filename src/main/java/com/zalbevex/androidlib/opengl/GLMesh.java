package com.zalbevex.androidlib.opengl;

import android.content.res.Resources;
import android.opengl.GLES20;
import android.util.Log;

import com.zalbevex.androidlib.general.ResourceManager;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An OpenGL 3D mesh
 */
public class GLMesh {
	public static final String TAG = "GLMesh";
	
	public enum VertexAttribType {POSITION, UV}
	
	private final String mName;

	// desired draw mode (one of GL_TRIANGLES, etc)
	private int mDrawMode;
	
	// vertex info
	private final float[] mVertexData;
	private FloatBuffer mVertexBuffer;
	private final int mVertexCount;
	private final int mVertexBufferHandle;
	
	// index info.
	private final short[] mIndexData;
	private ShortBuffer mIndexBuffer;
	private final int mIndexCount;
	private final int mIndexBufferHandle;

	// vertex attribute info
	private int mVertexStride = 5;
	private Map<String, Integer> mAttribIndex;	// maps attrib name to index
	private int[] mAttribOffset;				// offset of attribute in each vertex
	private int[] mAttribSizes;					// size of each attribute in floats
	
	// specific types of attributes that have allocated indices
	private int mPositionIndex = -1;
	private int mUVIndex = -1;
	
	/**
	 * Do the actual allocation of buffers, mesh data, etc
	 */
	private GLMesh(String name, int vertexCount, int indexCount, int maxAttribs, int vertexSize, int drawMode) {
		mName = name;
		mVertexStride = vertexSize;
		mVertexCount = vertexCount;
		mIndexCount = indexCount;
		mDrawMode = drawMode;
		
		// allocate storage of mesh data
		mVertexData = new float[mVertexCount * mVertexStride];
		mIndexData = new short[mIndexCount];
		
		// allocated buffers for actual drawing
        mVertexBuffer = ByteBuffer.allocateDirect(mVertexCount * mVertexStride * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		mIndexBuffer = ByteBuffer.allocateDirect(mIndexCount * 2).order(ByteOrder.nativeOrder()).asShortBuffer();

		// allocate buffer objects
		final int bufferCount = 2;
		int[] testbuffer = new int[bufferCount];
		GLES20.glGenBuffers(bufferCount, testbuffer, 0);
		mIndexBufferHandle = testbuffer[0];
		mVertexBufferHandle = testbuffer[1];
		Log.d(TAG, String.format("mesh index buffer: %d", mIndexBufferHandle));
		Log.d(TAG, String.format("mesh vertex buffer: %d", mVertexBufferHandle));
		
		// allocate storage for vertex attribute definitions
		mAttribOffset = new int[maxAttribs];
		mAttribIndex = new HashMap<String, Integer>();
		mAttribSizes = new int[maxAttribs];
	}

	/**
	 * Constructor assuming GL_TRIANGLES and standard attributes
	 */
	public GLMesh(String name, int vertexCount, int indexCount) {
		// Stride 5 is P (3 floats at offset 0) followed by texture0 (2 floats at offset 3).
		this(name, vertexCount, indexCount, 2, 5, GLES20.GL_TRIANGLES);
		addStandardAttribDefs();
	}

	/**
	 * Constructor assuming standard attributes
	 */
	public GLMesh(String name, int vertexCount, int indexCount, int drawMode) {
		this(name, vertexCount, indexCount, 2, 5, drawMode);
		addStandardAttribDefs();
	}

	/**
	 * Load from a JSON definition.
	 * 
	 * @param jsonGLMesh	Root JSONObject containing definition of mesh
	 * @param dataSource	directory to load from when sourceId is 1
	 * @param sourceId		0 for raw resource, 1 for directory
	 */
	public static GLMesh fromJson(JSONObject jsonGLMesh, String dataSource, int sourceId) throws JSONException, IOException {
		GLMesh outMesh;
		String meshName = jsonGLMesh.getString("name");
		// The raw-resource branch fails when the name has no resource id. The directory branch
		// reads dataSource/name.cgeo. Both streams are closed by loadFromCgeo.
		switch(sourceId) {
		case 0:
			// load specified mesh from raw resource
			int meshResourceId = ResourceManager.getIdentifier(meshName, "raw");
			if(meshResourceId == 0) {
				throw new RuntimeException("mesh '" + meshName + "' not found.");
			}
			InputStream fis = ResourceManager.getResources().openRawResource(meshResourceId);
			outMesh = loadFromCgeo(meshName, fis);
			break;
			
		case 1:
			// load from a directory
			fis = new FileInputStream(new File(dataSource, meshName + ".cgeo"));
			outMesh = loadFromCgeo(meshName, fis);
			break;
			
		default:
			throw new IllegalArgumentException("invalid sourceMode");
		}

		return outMesh;
	}
	
	private static GLMesh loadFromFile(String name, Resources resources, int resourceId) throws Resources.NotFoundException, IOException {
		return loadFromFile(name, resources.openRawResource(resourceId));
	}

	private static GLMesh loadFromFile(String name, InputStream instream) throws IOException {
		DataInputStream dataStream = null;
		GLMesh outMesh = null;
		try {
			dataStream = new DataInputStream(instream);
			
			// Layout: vertex count, triangle count, all positions, all UVs, then three shorts per
			// triangle. DataInputStream reads big-endian.
			int numVerts = dataStream.readInt();
			int numTris = dataStream.readInt();
			
			outMesh = new GLMesh(name, numVerts, numTris * 3);
			for(int i = 0; i < numVerts; i++) {
				float x = dataStream.readFloat();
				float y = dataStream.readFloat();
				float z = dataStream.readFloat();

				outMesh.setVertexPos(i, x, y, z);
			}
			
			for(int i = 0; i < numVerts; i++) {
				float u = dataStream.readFloat();
				float v = dataStream.readFloat();

				outMesh.setVertexUV(i, u, v);
			}

			for(int i = 0; i < numTris; i++) {
				outMesh.setIndex(i * 3, dataStream.readShort());
				outMesh.setIndex(i * 3 + 1, dataStream.readShort());
				outMesh.setIndex(i * 3 + 2, dataStream.readShort());
			}
		} finally {
			// Uploading happens here, after the stream is closed, so it also runs when a read
			// throws after the mesh exists.
			if(dataStream != null) {
				dataStream.close();
				outMesh.updateVertexBuffer();
				outMesh.updateIndexBuffer();
			}
		}
		
		return outMesh;
	}
	
	/**
	 * Load geometry from the cgeo file format
	 * 
	 * @param name
	 * @param instream
	 * @return instance of GLMesh containing loaded geometry
	 * @throws IOException
	 */
	private static GLMesh loadFromCgeo(String name, InputStream instream) throws IOException {
		// Header: vertex, triangle and attribute counts. Then one record per attribute: a 32-byte
		// name padded with bytes that trim removes, and an int size in floats.
		byte[] nameBuffer = new byte[32];
		DataInputStream dataStream = new DataInputStream(instream);

		GLMesh outMesh;
		// The stream is closed also when a read throws.
		try {
			// read header values
			int numVerts = dataStream.readInt();
			int numTris = dataStream.readInt();
			int numAttribs = dataStream.readInt();
			Log.i(TAG, String.format("%d, %d, %d", numVerts, numTris, numAttribs));

			// read attrib names/sizes and calculate vertex stride
			String[] attribNames = new String[numAttribs];
			int[] attribSizes = new int[numAttribs];
			int[] attribIndex = new int[numAttribs];
			int vertexStride = 0;
			for(int i = 0; i < numAttribs; i++) {
				dataStream.readFully(nameBuffer, 0, 32);
				attribNames[i] = new String(nameBuffer).trim();
				attribSizes[i] = dataStream.readInt();
				// Stride is the sum of the sizes. For example, P 3, N 3 and texture0 2 give stride 8
				// with offsets 0, 3 and 6.
				vertexStride += attribSizes[i];
				Log.i(TAG, String.format("%s %d", attribNames[i], attribSizes[i]));
			}

			// create the mesh and load indices
			outMesh = new GLMesh(name, numVerts, numTris * 3, numAttribs, vertexStride, GLES20.GL_TRIANGLES);
			// In this format indices come before vertex data.
			for(int i = 0; i < numTris; i++) {
				outMesh.setIndex(i * 3, dataStream.readShort());
				outMesh.setIndex(i * 3 + 1, dataStream.readShort());
				outMesh.setIndex(i * 3 + 2, dataStream.readShort());
			}
		
			// scatter vertex data to each attrib channel
			for(int i = 0; i < numAttribs; i++) {
				attribIndex[i] = outMesh.addAttribDef(attribNames[i], attribSizes[i]);
				float[] vertexAttrib = new float[attribSizes[i]];
				for(int j = 0; j < numVerts; j++) {
					// load value for attribute in this vertex
					for(int k = 0; k < attribSizes[i]; k++) {
						vertexAttrib[k] = dataStream.readFloat();
					}
					// set the attribute
					outMesh.setAttribValue(attribIndex[i], j, vertexAttrib);
				}
			}
		} finally {
			dataStream.close();
		}
		outMesh.updateVertexBuffer();
		outMesh.updateIndexBuffer();
			
		return outMesh;
	}
	
	/**
	 * Create a line GL_LINES
	 * 
	 * @param start		starting point in modelspace
	 * @param end		end point in modelspace
	 */
	public static GLMesh createLine(String name, float[] start, float[] end) {
		// start and end need at least three elements. The two indices form one GL_LINES segment.
		GLMesh lineMesh = new GLMesh(name, 2, 2, GLES20.GL_LINES);
		lineMesh.setVertexPos(0, start[0], start[1], start[2]);
		lineMesh.setVertexPos(1, end[0], end[1], end[2]);

		lineMesh.setIndex(0, (short)0);
		lineMesh.setIndex(1, (short)1);
		
		lineMesh.updateVertexBuffer();
		lineMesh.updateIndexBuffer();
		
		return lineMesh;
	}
	
	
	/**
	 * Create a circle GL_TRIANGLE_FAN
	 * 
	 * @param radius		radius of circle
	 * @param numSegments	number of segments
	 */
	public static GLMesh createCircle(String name, float radius, int numSegments) {
		// The fan pivots on rim vertex 0, not a centre point, so the result is a filled polygon of
		// numSegments sides. UVs stay 0.
		GLMesh lineMesh = new GLMesh(name, numSegments, numSegments, GLES20.GL_TRIANGLE_FAN);
		
		// add a vertex for each angle
		for(int i = 0; i < numSegments; i++) {
			lineMesh.setIndex(i, (short)i);
			lineMesh.setVertexPos(i, (float)Math.cos(i * Math.PI * 2 / numSegments) * radius, (float)Math.sin(i * Math.PI * 2 / numSegments) * radius , 0f);
		}

		lineMesh.updateIndexBuffer();
		lineMesh.updateVertexBuffer();
		
		return lineMesh;
	}
	
	
	/**
	 * Create a unit quad
	 */
	public static GLMesh createPlane(String name, float width, float height) {
		GLMesh plane = new GLMesh(name, 4, 6, GLES20.GL_TRIANGLE_FAN);
		
		// Corners span -0.5..0.5 in x and y, and UV 0..1 maps left to right and bottom to top.
		plane.setVertexData(0, -0.5f, -0.5f, 0f, 0f, 0f);
		plane.setVertexData(1, 0.5f, -0.5f, 0f, 1f, 0f);
		plane.setVertexData(2, -0.5f, 0.5f, 0f, 0f, 1f);
		plane.setVertexData(3, 0.5f, 0.5f, 0f, 1f, 1f);
		
		plane.setIndex(0, (short)2);
		plane.setIndex(1, (short)1);
		plane.setIndex(2, (short)0);
		plane.setIndex(3, (short)1);
		plane.setIndex(4, (short)3);
		plane.setIndex(5, (short)2);
		
		plane.updateIndexBuffer();
		plane.updateVertexBuffer();
		
		return plane;
	}
	
	public String getName() {
		return mName;
	}

	public void setIndex(int dest, short val) {
		mIndexData[dest] = val;
	}
	
	/**
	 * Allocate a vertex attribute channel
	 *
	 * @param name		name of attribute for setVertexAttrib
	 * @param size		size of attribute in floats
	 * @return			index of attribute, for use with setAttribValue
	 */
	public int addAttribDef(String name, int size) {
		// The new index is the count of existing definitions. A count reaching maxAttribs overruns
		// the offset and size arrays.
		int attribIndex = mAttribIndex.size();
		if (mAttribIndex.containsKey(name)) {
			throw new IllegalArgumentException(String.format("Attribute '%s' already exists", name));
		}
		mAttribIndex.put(name, attribIndex);
		// calculate next attribute offset, and increment
		if (attribIndex == 0) {
			mAttribOffset[attribIndex] = 0;
		} else {
			// Offset is the previous attribute's offset plus its size, so definitions must be
			// added in layout order.
			mAttribOffset[attribIndex] = mAttribOffset[attribIndex - 1] + mAttribSizes[attribIndex - 1];
		}
		mAttribSizes[attribIndex] = size;
		
		// if we have alocated one of the types that we need to know about, record it
		if(name.equals("P")) {
			mPositionIndex = attribIndex;
		}
		if (name.equals("texture0")) {
			mUVIndex = attribIndex;
		}
		
		return attribIndex;
	}
	
	public void addStandardAttribDefs() {
		addAttribDef("P", 3);
		addAttribDef("texture0", 2);
	}

	/**
	 * Get an int which indexes the specified atrribute. The returned value
	 * allows to set attribute values without lookup.
	 * 
	 * @param name	Name of attribute
	 * @return	index of attribute, or -1 if attribute is not found
	 */
	public int getAttribIndex(String name) {
		Integer i = mAttribIndex.get(name);
		if(i != null) {
			return i.intValue();
		}
		return -1;
	}
	
	/**
	 * Set all default attributes
	 * 
	 * @param dest		tuple index
	 * @param x			position x
	 * @param y			position y
	 * @param z			position z
	 * @param u			u
	 * @param v			v
	 */
	public void setVertexData(int dest, float x, float y, float z, float u, float v) {
		setVertexPos(dest, x, y, z);
		setVertexUV(dest, u, v);
	}

	/**
	 * Set position attribute
	 *
	 * @param dest		tuple index
	 * @param x			position x
	 * @param y			position y
	 * @param z			position z
	 */
	public void setVertexPos(int dest, float x, float y, float z) {
		setAttribValue(mPositionIndex, dest, new float[]{x, y, z});
	}

	/**
	 * Set position attribute
	 * 
	 * @param dest	tuple index
	 * @param v		positional values
	 */
	public void setVertexPos(int dest, float[] v) {
		setAttribValue(mPositionIndex, dest, v);
	}
	
	/**
	 * Set texture0 attribute
	 * 
	 * @param dest		tuple index
	 * @param u			texture coordinate u
	 * @param v			texture coordinate v
	 */
	public void setVertexUV(int dest, float u, float v) {
		setAttribValue(mUVIndex, dest, new float[]{u, v});
	}

	/**
	 * Set vertex attribute
	 * 
	 * @param attribIndex	index of attribute as returned by addAttribDef
	 * @param dest			tuple index
	 * @param value			attribute value
	 */
	public void setAttribValue(int attribIndex, int dest, float[] value) {
		// Copies exactly the attribute's size: extra values are ignored and a shorter array
		// throws. Example: vertex 2, stride 5, texture0 offset 3 writes at float 13.
		System.arraycopy(value, 0, mVertexData, dest * mVertexStride + mAttribOffset[attribIndex], mAttribSizes[attribIndex]);
	}

	public void bindIndexBuffer() {
    	GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, mIndexBufferHandle);
	}

	public void bindVertexBuffer() {
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVertexBufferHandle);
	}
	
	/**
	 * Put internal indices data from internal format to bound index buffer
	 */
	public void updateIndexBuffer() {
		// copy indices to index buffer
		mIndexBuffer.position(0);
	    // Position is reset before and after put, so glBufferData reads from the start.
	    mIndexBuffer.put(mIndexData).position(0);
	    // change buffer binding in GL
	    bindIndexBuffer();
	    // send buffer to GL
	    GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, mIndexBuffer.capacity() * 2, mIndexBuffer, GLES20.GL_STATIC_DRAW);
	}

	/**
	 * Put internal vertex data from internal format to vertex buffer
	 */
	public void updateVertexBuffer() {
		// copy vertices to vertex buffer
		mVertexBuffer.position(0);
		mVertexBuffer.put(mVertexData).position(0);
		// change buffer binding in GL
		bindVertexBuffer();
		// send buffer to GL
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, mVertexStride * 4 * mVertexCount, mVertexBuffer, GLES20.GL_STATIC_DRAW);
	}

	/**
	 * Set the vertex attribute pointer for the buffer.
	 */
	public void setVertexAttribPointer(VertexAttribType attribType, int attribLocation) {
		if(attribType == VertexAttribType.POSITION) {
		    // Stride and offset are passed in bytes: floats times 4.
		    GLMisc.vertexAttribPointer(attribLocation, 3, GLES20.GL_FLOAT, false, mVertexStride * 4, mAttribOffset[mPositionIndex] * 4);
		}
		else if(attribType == VertexAttribType.UV) {
		    GLMisc.vertexAttribPointer(attribLocation, 2, GLES20.GL_FLOAT, false, mVertexStride * 4, mAttribOffset[mUVIndex] * 4);
		}
	}

	/**
	 * Set the vertex attribute pointer for the buffer.
	 */
	public void setVertexAttribPointer(int attribIndex, int attribLocation) {
	    GLMisc.vertexAttribPointer(attribLocation, mAttribSizes[attribIndex], GLES20.GL_FLOAT, false, mVertexStride * 4, mAttribOffset[attribIndex] * 4);
	}
	
	/**
	 * Draw all indices. Depending on the mode selected,
	 * it will be triangles, a circle, etc
	 */
	public void draw() {
		// Draws every index from the start of the bound element buffer, so bindIndexBuffer must be
		// current.
		GLES20.glDrawElements(mDrawMode, mIndexBuffer.capacity(), GLES20.GL_UNSIGNED_SHORT, 0);
	}

	/**
	 * Draw six indices starting at the given block of six
	 */
	public void draw(int index) {
		// The byte offset is index * 12. For example, block 3 draws indices 18..23.
		GLES20.glDrawElements(mDrawMode, 6, GLES20.GL_UNSIGNED_SHORT, index * 6 * 2);
	}

	/**
	 * Draw the blocks of six indices from startIndex up to endIndex
	 */
	public void draw(int startIndex, int endIndex) {
		// endIndex is exclusive. For example, 2..5 draws 18 indices from byte offset 24.
		GLES20.glDrawElements(mDrawMode, (endIndex - startIndex) * 6, GLES20.GL_UNSIGNED_SHORT, startIndex * 6 * 2);
	}

	public void onDestroy() {
		// Needs the GL context that created the buffers. The handles are not cleared afterwards.
		GLES20.glDeleteBuffers(1, new int[]{mIndexBufferHandle}, 0);
		GLES20.glDeleteBuffers(1, new int[]{mVertexBufferHandle}, 0);
	}
}
