package com.zalbevex.androidlib.opengl;

import android.opengl.GLES20;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requires texture 0 to be a GLTextureAtlas. Each atlas entry takes 8 floats of UV data.
 */
public class GLAtlasShader extends GLShader
{
	/**
	 * Shader handle for the uvdata uniform
	 */
	private int muUVDataHandle;

	/**
	 * Atlas index used to offset into the UV data
	 */
	private int mIndex;

	public GLAtlasShader(JSONObject jsonShader, GLRenderWorld world) throws JSONException
	{
		super(jsonShader, world);
		// Rejected at construction, so the cast in bind always succeeds.
		if (!(GLTextureAtlas.class.isInstance(getTexture(0))))
			throw new RuntimeException("Texture 0 isn't a GLTextureAtlas.");
	}

	/**
	 * Sets the UV index for this shader.  This will control the texture offsets for the object.
	 *
	 * @param index The index of the entry in the texture atlas.
	 */
	public void setAtlasIndex(int index)
	{
		mIndex = index;
	}

	@Override
	public void bind()
	{
		super.bind();
		// Uploads 4 vec2 values, which is 8 floats, starting at mIndex * 8. For example, index 3
		// reads floats 24 to 31.
		GLES20.glUniform2fv(muUVDataHandle, 4, ((GLTextureAtlas) getTexture(0)).mUVDataCache, mIndex * 8);
	}

	@Override
	protected void getLocations()
	{
		super.getLocations();
		muUVDataHandle = getUniformLocation("uUVData");
	}

	/**
	 * Gets the uvdata handle for this shader
	 *
	 * @return the uvdata handle
	 */
	public int getUVDataHandle()
	{
		return muUVDataHandle;
	}
}
