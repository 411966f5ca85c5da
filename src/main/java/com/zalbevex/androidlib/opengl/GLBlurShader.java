/*
 * Blur shader whose vertex and fragment sources are read from raw text resources; on top of the
 * base shader binding it uploads one integer uniform, uDir, whose value is set with setDir.
 */
package com.zalbevex.androidlib.opengl;

import android.opengl.GLES20;
import android.util.Log;

import com.zalbevex.androidlib.R;
import com.zalbevex.androidlib.general.ResourceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GLBlurShader extends GLShader
{
	public static final String TAG = "GLBlurShader";
	/**
	 * Shader handle for the blur direction uniform
	 */
	private int muDirHandle;

	/**
	 * Value for uDir; setDir only stores it, so it reaches the GPU at the next bind.
	 */
	private int mDir;

	public GLBlurShader(JSONObject jsonShader, GLRenderWorld world) throws JSONException
	{
		super(jsonShader, world);
	}

	public GLBlurShader(String name, GLRenderWorld world)
	{
		super(name, 0, world);
	}

	@Override
	protected void getLocations()
	{
		super.getLocations();
		muDirHandle = getUniformLocation("uDir");
	}

	@Override
	public void bind()
	{
		super.bind();
		// Logs on every bind call.
		Log.i(TAG, String.format("setting muDirHandle %d to %d", muDirHandle, mDir));
		GLES20.glUniform1i(muDirHandle, mDir);
	}

	@Override
	protected String getVertexSource()
	{
		return ResourceManager.readTextFile(R.raw.shd_blur_vertex);
	}

	@Override
	protected String getFragmentSource()
	{
		return ResourceManager.readTextFile(R.raw.shd_blur_fragment);
	}

	public void setDir(int dir)
	{
		mDir = dir;
	}
}
