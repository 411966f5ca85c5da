package com.zalbevex.androidlib.opengl;

import android.opengl.GLES20;
import android.opengl.GLU;
import android.opengl.Matrix;
import android.util.Log;

/**
 * Static GL helpers: program building, error logging and the matrix maths the camera needs.
 */
public class GLMisc
{
	private static final String TAG = "GLMisc";

	/**
	 * Compiles both sources and links them into a program. Returns 0 when a compile or the link
	 * fails; the info log is written to the log.
	 */
	public static int createProgram(String vertexSource, String fragmentSource)
	{
		int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
		if (vertexShader == 0)
			return 0;

		int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
		if (fragmentShader == 0)
		{
			GLES20.glDeleteShader(vertexShader);
			return 0;
		}

		int program = GLES20.glCreateProgram();
		if (program != 0)
		{
			GLES20.glAttachShader(program, vertexShader);
			checkGLError("glAttachShader");
			GLES20.glAttachShader(program, fragmentShader);
			checkGLError("glAttachShader");
			GLES20.glLinkProgram(program);
			int[] linkStatus = new int[1];
			GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
			if (linkStatus[0] != GLES20.GL_TRUE)
			{
				Log.e(TAG, "Could not link program: " + GLES20.glGetProgramInfoLog(program));
				GLES20.glDeleteProgram(program);
				program = 0;
			}
		}
		// The program keeps the attached shaders alive until it is deleted.
		GLES20.glDeleteShader(vertexShader);
		GLES20.glDeleteShader(fragmentShader);
		return program;
	}

	private static int loadShader(int shaderType, String source)
	{
		int shader = GLES20.glCreateShader(shaderType);
		if (shader != 0)
		{
			GLES20.glShaderSource(shader, source);
			GLES20.glCompileShader(shader);
			int[] compiled = new int[1];
			GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
			if (compiled[0] == 0)
			{
				Log.e(TAG, "Could not compile shader " + shaderType + ": " + GLES20.glGetShaderInfoLog(shader));
				GLES20.glDeleteShader(shader);
				shader = 0;
			}
		}
		return shader;
	}

	/**
	 * Logs every pending GL error, naming the operation that was checked.
	 */
	public static void checkGLError(String op)
	{
		int error;
		while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR)
			Log.e(TAG, op + ": glError " + error);
	}

	/**
	 * Fills m with a perspective projection; fov is the vertical field of view in degrees.
	 */
	public static void perspective(float[] m, float fov, float aspect, float near, float far)
	{
		Matrix.perspectiveM(m, 0, fov, aspect, near, far);
	}

	/**
	 * As Matrix.invertM, and safe when mInv and m are the same array.
	 */
	public static boolean invertM(float[] mInv, int mInvOffset, float[] m, int mOffset)
	{
		float[] source = new float[16];
		System.arraycopy(m, mOffset, source, 0, 16);
		return Matrix.invertM(mInv, mInvOffset, source, 0);
	}

	/**
	 * As GLU.gluUnProject: obj receives x, y, z and w without the divide by w, which the caller
	 * does. Returns GL_FALSE when the matrix can't be inverted.
	 */
	public static int gluUnProject(float winX, float winY, float winZ,
			float[] model, int modelOffset, float[] project, int projectOffset,
			int[] view, int viewOffset, float[] obj, int objOffset)
	{
		return GLU.gluUnProject(winX, winY, winZ, model, modelOffset, project, projectOffset,
				view, viewOffset, obj, objOffset);
	}

	/**
	 * Points the attribute at the bound vertex buffer (offset in bytes) and enables its array.
	 */
	public static void vertexAttribPointer(int location, int size, int type, boolean normalized, int stride, int offset)
	{
		GLES20.glVertexAttribPointer(location, size, type, normalized, stride, offset);
		checkGLError("glVertexAttribPointer");
		GLES20.glEnableVertexAttribArray(location);
		checkGLError("glEnableVertexAttribArray");
	}
}
