/*
 * Adds snake-specific uniforms to an atlas shader: diffuse and specular weights, an animation
 * offset, and a brightness parm registered at construction. getLocations caches the uniform
 * handles that bind later writes to, so it has to run before bind. bind pushes the current field
 * values and picks the atlas frame from the global frame counter. The setters only store values,
 * which reach the GPU on the next bind.
 */
package com.zalbevex.canofworms;

import android.opengl.GLES20;

import com.zalbevex.androidlib.general.ResourceManager;
import com.zalbevex.androidlib.opengl.GLAtlasShader;
import com.zalbevex.androidlib.opengl.GLRenderWorld;
import com.zalbevex.androidlib.opengl.GLTextureAtlas;
import com.zalbevex.androidlib.parm.Parm;
import com.zalbevex.androidlib.parm.RenderContext;

import org.json.JSONException;
import org.json.JSONObject;

public class GLSnakeShader extends GLAtlasShader
{
	public static final String TAG = "GLSnakeShader";
	
	private float mKd = 0.5f;
	private float mKs = 0.5f;

	private int muOffsetHandle;
	private float mOffset;

	private int muDiffTexHandle;

	private int muKdHandle;
	private int muKsHandle;
	private int muBrightnessHandle;


	public GLSnakeShader(JSONObject shader, GLRenderWorld world) throws JSONException
	{
		super(shader, world);
		
		// Brightness starts at 1; bind reads it back as a double and narrows it to float.
		addParm("brightness", new Parm(1));
	}

	protected void getLocations()
	{
		super.getLocations();
		
		muOffsetHandle = getUniformLocation("uOffset");
		muDiffTexHandle = getUniformLocation("sDiffTex");

		muKdHandle = getUniformLocation("uKd");
		muKsHandle = getUniformLocation("uKs");
		muBrightnessHandle = getUniformLocation("uBrightness");
	}

	public void bind()
	{
		super.bind();

		// Points the sDiffTex sampler at texture unit 1.
		GLES20.glUniform1i(muDiffTexHandle, 1);
		GLES20.glUniform1f(muOffsetHandle, mOffset);
		
		GLES20.glUniform1f(muKdHandle, mKd);
		GLES20.glUniform1f(muKsHandle, mKs);

		GLES20.glUniform1f(muBrightnessHandle, (float)getParm("brightness").getValueDouble());		
		
		GLTextureAtlas tex = (GLTextureAtlas)getTexture(0);
		
		// The cast applies to the frame count before the modulo, so the index cycles through the
		// atlas; for example, frame 10 with 4 textures selects index 2.
		int frame = (int)RenderContext.getGlobalContext().getFrame() % tex.getTexCount();
		
		setAtlasIndex(frame);
	}

	@Override
	protected String getVertexSource()
	{
		return ResourceManager.readTextFile(com.zalbevex.canofworms.R.raw.shd_snake_vertex);
	}

	@Override
	protected String getFragmentSource()
	{
		return ResourceManager.readTextFile(com.zalbevex.canofworms.R.raw.shd_snake_fragment);
	}

	public void setOffset(float offset)
	{
		mOffset = offset;
	}

	public void setKd(float Kd)
	{
		mKd = Kd;
	}

	public void setKs(float Ks)
	{
		mKs = Ks;
	}
}
