/*
 * Adds color, light-position and camera-position uniforms to GLShader: getLocations looks up their
 * handles after the base lookups, the setters copy values into arrays held here, and bind uploads
 * those arrays after the base bind, so a setter call takes effect at the next bind.
 */
package com.zalbevex.androidlib.opengl;

import android.opengl.GLES20;

import com.zalbevex.androidlib.R;
import com.zalbevex.androidlib.general.ResourceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GLNormalShader extends GLShader {
	public static final String TAG = "GLNormalShader";
	
	int muColor, muLightPos, muCameraPos;
	/**
	 * RGBA color used until setColor is called; 1, 0, 1, 1 is opaque magenta.
	 */
	float[] mColor = new float[]{1, 0, 1, 1};
	float[] mLightPos = new float[]{0, 0, 0};
	float[] mCameraPos = new float[]{0, 0, 0};
	
	public GLNormalShader(JSONObject jsonShader, GLRenderWorld world) throws JSONException {
		super(jsonShader, world);
	}

	public void setColor(float[] color) {
		// Copies exactly four floats, so color needs at least four entries, and later edits to the
		// caller's array do not reach the shader.
		System.arraycopy(color, 0, mColor, 0, 4);
	}

	@Override
	protected void getLocations() {
		super.getLocations();
		muColor = getUniformLocation("uColor");
		muLightPos = getUniformLocation("uLightPos");
		muCameraPos = getUniformLocation("uCameraPos");
	}

	@Override
	public void bind() {
		super.bind();
		GLES20.glUniform4fv(muColor, 1, mColor, 0);
		GLES20.glUniform3fv(muLightPos, 1, mLightPos, 0);
		GLES20.glUniform3fv(muCameraPos, 1, mCameraPos, 0);
	}

	@Override
	protected String getVertexSource() {
		return ResourceManager.readTextFile(R.raw.shd_normal_vertex);
	}

	@Override
	protected String getFragmentSource() {
		return ResourceManager.readTextFile(R.raw.shd_normal_fragment);
	}

	public void setLightPos(float[] lightPos) {
		// Copies three floats, so lightPos needs at least three entries.
		System.arraycopy(lightPos, 0, mLightPos, 0, 3);
	}

	public void setCameraPos(float[] cameraPos) {
		System.arraycopy(cameraPos, 0, mCameraPos, 0, 3);
	}
}
