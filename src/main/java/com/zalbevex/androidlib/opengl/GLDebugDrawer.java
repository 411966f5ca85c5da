/*
 * Draws debug lines and circles through one shared constant-colour shader, building each GLObject
 * on first use and reusing it afterwards; the colour lives in the shader, so it applies to every
 * later line and circle until changed.
 */
package com.zalbevex.androidlib.opengl;

public class GLDebugDrawer
{
	public enum Color
	{
		RED,
		GREEN,
		WHITE,
	}

	private final GLRenderWorld mWorld;
	public GLConstantShader mShader;
	public Color mColor;
	public GLObject mLine;
	public GLObject mCircle;

	GLDebugDrawer(GLRenderWorld world)
	{
		mWorld = world;
		mShader = new GLConstantShader("debugShader", mWorld, new float[]{1, 0, 0, 1});
		// Overrides the red passed to the shader just above.
		setColor(Color.WHITE);
	}

	public void setColor(GLDebugDrawer.Color color)
	{
		mColor = color;
		switch (mColor)
		{
			case RED:
				mShader.setColor(new float[]{1, 0, 0, 1});
				break;
			case GREEN:
				mShader.setColor(new float[]{0, 1, 0, 1});
				break;
			case WHITE:
				mShader.setColor(new float[]{1, 1, 1, 1});
				break;
		}
	}

	public void setColor(float[] color)
	{
		mShader.setColor(color);
	}

	public void drawLine(float[] vertex1, float[] vertex2)
	{
		// The first call builds the mesh from these vertices; later calls rewrite both positions
		// and update the vertex buffer.
		if (mLine == null)
		{
			GLMesh lineMesh = GLMesh.createLine("line",
					vertex1,
					vertex2);
			mLine = new GLObject("debugLine", mWorld, lineMesh);
			mLine.setShader(mShader);
		}
		else
		{
			mLine.getMesh().setVertexPos(0, vertex1);
			mLine.getMesh().setVertexPos(1, vertex2);
			mLine.getMesh().updateVertexBuffer();
		}
		mLine.draw();
	}

	public void drawCircle(float[] vertex, float radius)
	{
		if (mCircle == null)
		{
			// Built once with fixed arguments; each call only moves it to the given vertex.
			GLMesh circleMesh = GLMesh.createCircle("circle", 0.005f, 64);
			mCircle = new GLObject("debugCircle", mWorld, circleMesh);
			mCircle.setShader(mShader);
		}
		mCircle.setPosition(vertex);
		mCircle.draw();
	}
}
