/*
 * Plays a texture atlas like a video, one entry per global render frame, and feeds a "brightness"
 * value to the shaders as uBrightness. The constructor registers the brightness parm with a
 * default of 1.0. getLocations looks up the uniform handle, and bind uses it later, so the lookup
 * has to happen first. bind first picks this frame's atlas entry, then binds through the
 * superclass, then uploads the brightness. The vertex and fragment sources are read from raw
 * resources.
 */
package com.zalbevex.androidlib.opengl;

import android.opengl.GLES20;

import com.zalbevex.androidlib.R;
import com.zalbevex.androidlib.general.ResourceManager;
import com.zalbevex.androidlib.parm.Channel;
import com.zalbevex.androidlib.parm.Parm;
import com.zalbevex.androidlib.parm.RenderContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays its atlas like a video, one entry per rendered frame, scaled by a "brightness" parm.
 */
public class GLVideoShader extends GLAtlasShader
{
	/**
	 * Uniform location of uBrightness, filled in by getLocations and read by each bind.
	 */
	private int muBrightnessHandle;

	public GLVideoShader(JSONObject jsonShader, GLRenderWorld world) throws JSONException
	{
		super(jsonShader, world);

		// Value slot 0 is set to 1.0, so a shader that nobody tunes gets brightness 1.0.
		addParm("brightness", new Parm(Channel.VALUETYPE_DOUBLE));
		getParm("brightness").setValue(0, 1.0);
	}

	@Override
	protected void getLocations()
	{
		super.getLocations();
		muBrightnessHandle = getUniformLocation("uBrightness");
	}

	@Override
	public void bind()
	{
		// The cast requires texture 0 to be a GLTextureAtlas; any other texture type throws
		// ClassCastException here. The modulo is integer arithmetic, so an atlas with zero entries
		// throws ArithmeticException.
		GLTextureAtlas tex = (GLTextureAtlas) getTexture(0);
		// Wraps around the atlas: frame 130 with 8 entries selects index 2.
		setAtlasIndex((int) RenderContext.getGlobalContext().getFrame() % tex.getTexCount());

		// The atlas index is set before this call, so the superclass's binding runs with the entry
		// chosen for this frame.
		super.bind();

		GLES20.glUniform1f(muBrightnessHandle, (float) getParm("brightness").getValueDouble());
	}

	@Override
	protected String getVertexSource()
	{
		return ResourceManager.readTextFile(R.raw.shd_glvideoshader_vertex);
	}

	@Override
	protected String getFragmentSource()
	{
		return ResourceManager.readTextFile(R.raw.shd_glvideoshader_fragment);
	}
}
