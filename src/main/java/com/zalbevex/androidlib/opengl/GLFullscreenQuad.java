package com.zalbevex.androidlib.opengl;

import android.content.res.Resources;
import android.opengl.GLES20;
import android.opengl.Matrix;

/**
 * Draws the unit plane through an orthographic projection. In square mode the projection is
 * rebuilt from the surface size on every draw.
 */
public class GLFullscreenQuad {

	private static final String TAG = "GLFullscreenQuad";
	
	private boolean mSquareMode;
	private float[] mOrthoMatrix = new float[16];
	private GLShader mShader;
	private int mWidth, mHeight;
	private int mSquareMaxSize = 0;
	
	private GLMesh mPlane = GLMesh.createPlane("plane", 1, 1);
	
	public GLFullscreenQuad(Resources resources, boolean squareMode, GLShader shader) {
		mSquareMode = squareMode;
		mShader = shader;
		
        Matrix.orthoM(mOrthoMatrix, 0, -0.5f, 0.5f, -0.5f, 0.5f, 10f, -10f);
	}
	
	public void drawSetup() {
		mShader.bind();
		
		setMatrix();
        GLES20.glUniformMatrix4fv(mShader.getMVPMatrixHandle(), 1, false, mOrthoMatrix, 0);
        mPlane.bindIndexBuffer();
        mPlane.bindVertexBuffer();
        mPlane.setVertexAttribPointer(GLMesh.VertexAttribType.POSITION, mShader.getPositionHandle());
	    mPlane.setVertexAttribPointer(GLMesh.VertexAttribType.UV, mShader.getUVHandle());
	}

	public void setSquareMaxSize(int squareMaxSize) {
		mSquareMaxSize = squareMaxSize;
	}

	/**
	 * Set the matrix based on the current square mode and frame size.
	 * Only changes the matrix when square mode is enabled.
	 */
	public void setMatrix() {
		if(mSquareMode) {
			// Width and height come from onSurfaceChanged, which must run before square-mode
			// drawing. With height 0 the aspect is infinite or NaN.
			float aspect = (float)mWidth / mHeight;
			float scale = 1;
			if(aspect < 1) {
				scale = aspect;
			}
			int squareMaxSize = mSquareMaxSize;
			// A max size larger than the shorter side is ignored, and the plane then fills the
			// shorter side.
			if(mSquareMaxSize > 0 && mSquareMaxSize > Math.min(mWidth, mHeight)) {
				squareMaxSize = 0;
			}
			float zoom = 1;
			if(squareMaxSize > 0) {
				// Example: a 1080x1920 surface with max size 540 gives zoom 2, aspect 0.5625 and
				// scale 0.5625. The x range is then -1..1, so the width-1 plane covers 540 of 1080
				// pixels.
				zoom = (float)(Math.min(mWidth, mHeight)) / squareMaxSize;
			}
	        Matrix.orthoM(mOrthoMatrix, 0, -0.5f * aspect * zoom / scale, 0.5f * aspect * zoom / scale, -0.5f * zoom / scale, 0.5f * zoom / scale, 10f, -10f);
		}
	}

	public void onSurfaceChanged(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	public void draw() {
		drawSetup();
		mPlane.draw();
	}
}
