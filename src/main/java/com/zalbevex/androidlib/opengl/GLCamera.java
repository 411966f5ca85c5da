/*
 * Camera that registers itself with the render world and marks itself not drawable.
 * updateProjection builds the perspective matrix from the viewport size. computeVPMatrix shifts
 * the object's transform along world X by the scroll offset and inverts it into cached view and
 * view-projection matrices. getViewVec reads those cached matrices, so its results are current
 * only after both have run.
 */
package com.zalbevex.androidlib.opengl;

import android.opengl.Matrix;
import android.util.FloatMath;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GLCamera extends GLObject
{
	private float[] mPMatrix; //!< projection matrix
	private float[] mVMatrix; //!< view matrix
	private float[] mVPMatrix; //!< product of view and projection matrices

	private float mFov;
	private float mNearPlane;
	private float mFarPlane;

	/**
	 * Total X travel for scrolling; setOffsetX maps its input into a span of this width centred on
	 * zero.
	 */
	private float mScrollRangeX;
	private float mOffsetX;

	private float[] mOffsetMatrix;

	/**
	 * Scratch buffers reused by computeVPMatrix and getViewVec instead of allocating on each call.
	 */
	private float[] mTempRay = new float[4];
	private float[] mTempTransform = new float[16];

	public GLCamera(String name, GLRenderWorld world)
	{
		super(name, world);
		mPMatrix = new float[16];
		mVMatrix = new float[16];
		mVPMatrix = new float[16];
		mOffsetMatrix = new float[16];

		world.addCamera(this);
		setDrawable(false);
	}

	public GLCamera(String name, GLRenderWorld world,
					float fov, float nearPlane, float farPlane)
	{
		this(name, world);
		setFov(fov);
		setNearPlane(nearPlane);
		setFarPlane(farPlane);
	}

	public GLCamera(String name, GLRenderWorld world, float[] transform,
					float fov, float nearPlane, float farPlane)
	{
		this(name, world, fov, nearPlane, farPlane);
		setTransform(transform);
	}

	public GLCamera(String name, final GLRenderWorld world,
					float eyeX, float eyeY, float eyeZ,
					float targetX, float targetY, float targetZ,
					float upX, float upY, float upZ)
	{
		this(name, world);
		setLookAt(eyeX, eyeY, eyeZ, targetX, targetY, targetZ, upX, upY, upZ);
	}

	public static GLCamera fromJson(JSONObject jsonCamera, GLRenderWorld world) throws JSONException
	{
		String name = jsonCamera.getString("name");
		float fov = (float) jsonCamera.getDouble("fov");
		float nearPlane = (float) jsonCamera.getDouble("nearplane");
		float farPlane = (float) jsonCamera.getDouble("farplane");
		// Optional; when absent the range is 0, and setOffsetX then always yields a zero offset.
		float scrollrange = (float) jsonCamera.optDouble("scrollrange", 0);
		JSONArray jsonTransform = jsonCamera.getJSONArray("transform");
		float[] transform = transformFromJson(jsonTransform);

		GLCamera camera = new GLCamera(name, world, transform, fov, nearPlane, farPlane);
		camera.setScrollRangeX(scrollrange);
		return camera;
	}

	public void updateProjection(int width, int height)
	{
		// Width is cast before dividing so the ratio keeps its fraction: 1920 by 1080 gives about
		// 1.78, not 1. A height of 0 gives an infinite or NaN ratio.
		final float ratio = (float) width / height;
		GLMisc.perspective(mPMatrix, mFov, ratio, mNearPlane, mFarPlane);
	}

	public float[] computeVPMatrix()
	{
		getTransform(mTempTransform);

		Matrix.setIdentityM(mOffsetMatrix, 0);
		Matrix.translateM(mOffsetMatrix, 0, mOffsetX, 0, 0);
		// The offset is pre-multiplied, so it moves the camera along world X before the inversion
		// turns the transform into a view matrix.
		// multiplyMM leaves its result undefined when it overlaps an input, so the transform is
		// read from mTempTransform.
		Matrix.multiplyMM(mVMatrix, 0, mOffsetMatrix, 0, mTempTransform, 0);
		GLMisc.invertM(mVMatrix, 0, mVMatrix, 0);

		Matrix.multiplyMM(mVPMatrix, 0, mPMatrix, 0, mVMatrix, 0);
		// Returns the internal array, so the next call overwrites what callers hold.
		return mVPMatrix;
	}

	/**
	 * Unprojects a screen point at window depth 0 into world space, flipping Y against the
	 * viewport height in _viewPort[3], then divides by w to get Cartesian coordinates; the
	 * division is skipped when w is 0.
	 */
	private void getFarEye(float _x, float _y, int[] _viewPort, float[] _farEye)
	{
		// find the direction of the camera
		GLMisc.gluUnProject(_x, _viewPort[3] - _y, 0.0f, mVMatrix, 0,
				mPMatrix, 0, _viewPort, 0, _farEye, 0);
		if (_farEye[3] != 0.0f)
		{
			_farEye[0] /= _farEye[3];
			_farEye[1] /= _farEye[3];
			_farEye[2] /= _farEye[3];
		}
	}

	public void getViewVec(float _x, float _y, int[] _viewPort, float[] _viewVec)
	{
		// get world position of camera
		getTransform(mTempTransform);

		getFarEye(_x, _y, _viewPort, mTempRay);

		// Elements 12 to 14 of the transform hold the camera's world position; the scroll offset
		// moves it along world X, as in computeVPMatrix.
		_viewVec[0] = mTempRay[0] - (mTempTransform[12] + mOffsetX);
		_viewVec[1] = mTempRay[1] - mTempTransform[13];
		_viewVec[2] = mTempRay[2] - mTempTransform[14];
		// Normalises to unit length, e.g. (3, 0, 4) has length 5 and becomes (0.6, 0, 0.8); a
		// zero-length vector divides by zero.
		double len = FloatMath.sqrt(_viewVec[0] * _viewVec[0] + _viewVec[1] * _viewVec[1] + _viewVec[2] * _viewVec[2]);
		_viewVec[0] /= len;
		_viewVec[1] /= len;
		_viewVec[2] /= len;
	}

	public void setOffsetX(float offset)
	{
		// Centres the offset on the middle of the range: with a range of 10, offset 0 gives -5,
		// 0.5 gives 0 and 1 gives 5.
		this.mOffsetX = mScrollRangeX * (offset - 0.5f);
	}

	public void setScrollRangeX(float value)
	{
		mScrollRangeX = value;
	}

	public float getFov()
	{
		return mFov;
	}

	public void setFov(float fov)
	{
		mFov = fov;
	}

	public float getNearPlane()
	{
		return mNearPlane;
	}

	public void setNearPlane(float nearPlane)
	{
		mNearPlane = nearPlane;
	}

	public float getFarPlane()
	{
		return mFarPlane;
	}

	public void setFarPlane(float farPlane)
	{
		this.mFarPlane = farPlane;
	}

	public void getPMatrix(float[] pMatrix)
	{
		// Copies 16 floats, so the destination needs at least 16 elements.
		System.arraycopy(mPMatrix, 0, pMatrix, 0, 16);
	}

	public void getVMatrix(float[] vMatrix)
	{
		// Holds the view matrix from the last computeVPMatrix call.
		System.arraycopy(mVMatrix, 0, vMatrix, 0, 16);
	}
}
