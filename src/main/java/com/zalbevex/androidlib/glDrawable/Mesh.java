/*
 * Holds vertex, index and optional texture-coordinate arrays and renders them with glDrawElements.
 * Subclasses set the arrays through the protected setters, then call setByteBuffer to copy them
 * into native-order direct buffers that draw reads; later changes to the arrays reach draw only
 * after setByteBuffer runs again. setDrawMode maps the enum onto a GL primitive constant, and
 * texturing is turned on only once setTexture stores an id other than -1.
 */
package com.zalbevex.androidlib.glDrawable;

import com.zalbevex.androidlib.mathLib.Point2f;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Mesh implements Drawable {
	public enum DrawMode {
		TRIANGLES, TRIANGLE_FAN, LINELOOP, LINES
	};

	private float[] mVerts;
	private float[] mTexCoords;
	private short[] mIndices;
	private FloatBuffer mVertexBuffer;
	private FloatBuffer mTextureBuffer;
	private FloatBuffer mColorBuffer;
	private ShortBuffer mIndexBuffer;
	/**
	 * GL primitive constant picked by setDrawMode and passed to glDrawElements.
	 */
	private int mGlDrawMode;
	private DrawMode mDrawMode = DrawMode.TRIANGLES;
	/**
	 * -1 means untextured: draw then skips enabling 2D textures and the texture-coordinate array.
	 */
	protected int mTextureId = -1;

	public Mesh() {
		setDrawMode(DrawMode.TRIANGLES);
	}

	/**
	 * mVerts and mIndices must already be set or this throws NullPointerException; the texture
	 * buffer is built only when texture coordinates exist.
	 */
	protected void setByteBuffer() {
		// a float has 4 bytes so we allocate for each coordinate 4 bytes
		ByteBuffer vertexByteBuffer = ByteBuffer
				.allocateDirect(getVerts().length * 4);
		vertexByteBuffer.order(ByteOrder.nativeOrder());

		// allocates the memory from the byte buffer
		mVertexBuffer = vertexByteBuffer.asFloatBuffer();

		// fill the vertexBuffer with the vertices
		mVertexBuffer.put(getVerts());

		// set the cursor position to the beginning of the buffer
		mVertexBuffer.position(0);

		// Two bytes per short index, in native order so GL reads the values as written.
		ByteBuffer ibb = ByteBuffer.allocateDirect(getIndices().length * 2);
		ibb.order(ByteOrder.nativeOrder());
		mIndexBuffer = ibb.asShortBuffer();
		mIndexBuffer.put(getIndices());
		mIndexBuffer.position(0);

		if (mTexCoords != null) {
			vertexByteBuffer = ByteBuffer
					.allocateDirect(getTexCoords().length * 4);
			vertexByteBuffer.order(ByteOrder.nativeOrder());
			mTextureBuffer = vertexByteBuffer.asFloatBuffer();
			mTextureBuffer.put(mTexCoords);
			mTextureBuffer.position(0);
		}

	}

	public DrawMode drawMode() {
		return mDrawMode;
	}

	public void setDrawMode(DrawMode drawMode) {
		mDrawMode = drawMode;
		if (drawMode == DrawMode.LINELOOP) {
			mGlDrawMode = GL10.GL_LINE_LOOP;
		} else if (drawMode == DrawMode.LINES) {
			mGlDrawMode = GL10.GL_LINES;
		} else if (drawMode == DrawMode.TRIANGLE_FAN) {
			mGlDrawMode = GL10.GL_TRIANGLE_FAN;
		} else if (drawMode == DrawMode.TRIANGLES) {
			mGlDrawMode = GL10.GL_TRIANGLES;
		}
	}

	@Override
	public void draw(GL10 gl) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureId);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		if (mColorBuffer != null) {
			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
			gl.glColorPointer(4, GL10.GL_FLOAT, 0, mColorBuffer);
		}
		
		if (mTextureId != -1) {
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTextureBuffer);
		}

		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);

		// The count is the number of indices, not vertices; a Plane draws 6 indices over 4
		// vertices.
		gl.glDrawElements(mGlDrawMode, getIndices().length,
				GL10.GL_UNSIGNED_SHORT, mIndexBuffer);

		// Client states are switched off again so the next drawable starts without these arrays
		// enabled.
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		if (mColorBuffer != null) {
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		}
		
		if (mTextureId != -1) {
			gl.glDisable(GL10.GL_TEXTURE_2D);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		}
	}

	/**
	 * Only meshes with texture coordinates accept a texture id; any other mesh throws here.
	 */
	public void setTexture(int id) {
		if (mTexCoords == null) {
			throw new RuntimeException(
					"Trying to set texture on Mesh that doesn't have texture coordinates");
		}
		mTextureId = id;

	}

	protected void setVerts(float[] verts) {
		mVerts = verts;
	}

	protected float[] getVerts() {
		return mVerts;
	}

	protected void setTexCoords(float[] texCoords) {
		mTexCoords = texCoords;
	}

	protected float[] getTexCoords() {
		return mTexCoords;
	}

	protected void setIndices(short[] indices) {
		mIndices = indices;
	}

	protected short[] getIndices() {
		return mIndices;
	}
	
	/**
	 * Three floats per vertex, so a 12-float array gives 4 vertices.
	 */
	public int getVertCount() {
		return mVerts.length / 3;
	}
	
	/**
	 * Returns x and y only; z is dropped.
	 */
	public Point2f getVertPos(int index) {
		return new Point2f(mVerts[index * 3], mVerts[index * 3 + 1]);
	}

};
