/*
 * Shader that colours everything with one RGBA value, uploaded as the uColor uniform on each bind;
 * its sources come from raw text resources.
 */
package com.zalbevex.androidlib.opengl;

import android.opengl.GLES20;

import com.zalbevex.androidlib.R;
import com.zalbevex.androidlib.general.ResourceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GLConstantShader extends GLShader
{
	/**
	 * Defaults to opaque magenta, which the JSON constructor keeps since it never sets a colour.
	 */
	float mColor[] = {1, 0, 1, 1};

	int muColor;

	public GLConstantShader(String name, GLRenderWorld world, float colour[])
	{
		super(name, world);
		setColor(colour);
	}

	public GLConstantShader(JSONObject jsonShader, GLRenderWorld world) throws JSONException
	{
		super(jsonShader, world);
	}

	/**
	 * Copies the first four values, so later changes to the caller's array have no effect; a
	 * shorter array throws.
	 */
	public void setColor(float colour[])
	{
		System.arraycopy(colour, 0, mColor, 0, 4);
	}

	@Override
	protected void getLocations()
	{
		super.getLocations();
		muColor = getUniformLocation("uColor");
	}

	@Override
	public void bind()
	{
		super.bind();
		GLES20.glUniform4fv(muColor, 1, mColor, 0);
	}

	@Override
	protected String getVertexSource()
	{
		return ResourceManager.readTextFile(R.raw.shd_constant_vertex);
	}

	@Override
	protected String getFragmentSource()
	{
		return ResourceManager.readTextFile(R.raw.shd_constant_fragment);
	}

}
