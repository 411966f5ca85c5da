/*
 * Builds a mesh of square sprites, with one quad of four vertices and six indices per sprite, plus
 * named per-sprite float attributes. The constructor writes the index pattern once, and
 * setPositions then rewrites every vertex from each sprite's centre and size and pushes the vertex
 * buffer. Each extra attribute is kept both as a float array and as a direct native-order
 * FloatBuffer that setVertexAttribPointer hands to GL. Each sprite's value is stored four times,
 * so every corner of its quad reads the same number.
 */
package com.zalbevex.androidlib.opengl;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GLSprites extends GLMesh {
	
	/**
	 * Unit quad centred on the origin, with five floats per corner: x, y, z, then the u, v texture
	 * coordinates.
	 */
	final float[] mQuadVertices = {
			  -0.5f,  -0.5f, 0.0f, 0.0f, 0.0f,
	           0.5f,  -0.5f, 0.0f, 1.0f, 0.0f,
	          -0.5f,   0.5f, 0.0f, 0.0f, 1.0f,
	           0.5f,   0.5f, 0.0f, 1.0f, 1.0f,
	    };
	
	final short[] mQuadIndices = { 2, 1, 0, 1, 3, 2 };
	
	
	final int  mQuadStride = mQuadVertices.length;
	
	// stride for vertices
	private final int mVertexStride = 5;
	
	// stride for indices
		protected final int mIndexStride = 6;
	
	private int mSpriteCount;
	
	protected List<float[]> mExtraFloatData;
	
	protected List<FloatBuffer> mExtraFloatBuffers;
	
	protected Map<String, Integer> mExtraDataIndex;
	
	public int getCount()
	{
		return mSpriteCount;
	}
	
	public GLSprites(int capacity) {
		// Passes four vertices and six indices per sprite, the same slots that setPositions and
		// copyIndices write.
		super("bla", capacity * 4, capacity * 6);
		mSpriteCount = capacity;
		mExtraFloatData = new ArrayList<float[]>();
		mExtraFloatBuffers = new ArrayList<FloatBuffer>();
		mExtraDataIndex = new HashMap<String, Integer>();
		copyIndices();
	}
	
	public void setPositions(float[] x, float[] y, float[] z, float[] size)
	{
		for(int sprite = 0; sprite < mSpriteCount; sprite++)
			for(int vertex = 0; vertex<4; vertex++)
			{
				// Each corner is the centre plus size times the unit offset. For example, x 10,
				// size 2 and corner 1 give x 11 with uv (1, 0). The quad's z is 0, so z stays at
				// the sprite's z. x, y, z and size each need at least getCount() entries.
				setVertexData(sprite*4+vertex, 
						x[sprite]+size[sprite]*mQuadVertices[vertex*mVertexStride+0], 
						y[sprite]+size[sprite]*mQuadVertices[vertex*mVertexStride+1], 
						z[sprite]+size[sprite]*mQuadVertices[vertex*mVertexStride+2], 
						mQuadVertices[vertex*mVertexStride+3], 
						mQuadVertices[vertex*mVertexStride+4]);
			}
		updateVertexBuffer();
	}
	
	protected void copyIndices()
	{
		for(int sprite = 0; sprite < mSpriteCount; sprite++)
			for(int index = 0; index<6; index++)
				setIndex(sprite*6 + index, (short)(sprite * 4 + mQuadIndices[index]));
		
		updateIndexBuffer();
	}
	
	public void setVertexAttribPointer(String name, int location)
	{
		// An unknown name gives null, which throws NullPointerException when unboxed to int.
		int index = mExtraDataIndex.get(name);
		// Size 1 with a 4-byte stride means one float per vertex, matching the four copies per
		// sprite.
		GLES20.glVertexAttribPointer(location, 1, GLES20.GL_FLOAT, false, 4, mExtraFloatBuffers.get(index));
    	GLMisc.checkGLError("glVertexAttribPointer");
    	GLES20.glEnableVertexAttribArray(location);
    	GLMisc.checkGLError("glEnableVertexAttribArray");
	}
	
	public void AddExtraBuffer(String name, float[] initialData)
	{
		// Adding a name a second time points the map at the new buffer, while the old one stays in
		// both lists.
		if(initialData.length < mSpriteCount)
			throw new ArrayIndexOutOfBoundsException();
		
		float[] bufferData = new float[4*mSpriteCount];
		FloatBuffer buffer = ByteBuffer.allocateDirect(bufferData.length*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		setBufferData(bufferData, buffer, initialData, 0, mSpriteCount);
		mExtraFloatData.add(bufferData);
		mExtraFloatBuffers.add(buffer);
		mExtraDataIndex.put(name, mExtraFloatData.size()-1);	
	}
	
	private void setBufferData(float[] bufferData, FloatBuffer buffer, float[] newData, int start, int end)
	{
		// Only sprites in [start, end) change. The whole array is still copied, and the position
		// is reset to 0 so GL reads from the first float.
		for(int i = start; i<end; i++)
			for(int j = 0; j<4; j++)
				bufferData[i*4+j] = newData[i];
				
		((Buffer) buffer).position(0);
		buffer.put(bufferData);
		((Buffer) buffer).position(0);
	}
	
	public void SetExtraBuffer(String name, float[] newData, int start, int end)
	{
		int index = mExtraDataIndex.get(name);
		setBufferData(mExtraFloatData.get(index), mExtraFloatBuffers.get(index), newData, start, end);
	}
	
	public void SetExtraBuffer(String name, float[] newData)
	{
		SetExtraBuffer(name, newData, 0, mSpriteCount);
	}
}
