/*
 * Represents one drawable scene item: a name, a 16-float column-major model matrix, a mesh, a
 * shader and a layer, owned by a GLRenderWorld. Once both mesh and shader are assigned, in either
 * order, the object caches which mesh attribute feeds each shader attribute. draw() multiplies the
 * world's current view-projection matrix by the model matrix, binds the shader, uploads the
 * matrices, points each shader attribute at its cached mesh attribute and issues the mesh draw.
 * fromJson resolves the mesh and shader names in the world, so both must already be loaded there.
 */
package com.zalbevex.androidlib.opengl;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GLObject {
	private static final String TAG = "GLObject";
	
	private final String mName;
	/**
	 * Column-major, as android.opengl.Matrix uses; elements 12, 13 and 14 hold the x, y and z
	 * translation.
	 */
	private float[] mTransform = new float[16];
	private GLShader mShader;
	private GLMesh mMesh;
	private boolean mDrawable = true;
	private final GLRenderWorld mWorld;
	private int mLayer;
	
	/**
	 * Reused on each draw to hold view-projection times model, so no matrix is allocated per
	 * frame.
	 */
	private float[] mMVPMatrix = new float[16];
	
	/**
	 * Entry i is the mesh attribute index that feeds the shader's active attribute i; it is
	 * rebuilt whenever the mesh or shader changes.
	 */
	private int[] mMeshAttribIndices;
	private Map<String, String> mNameMapping;
	
	/**
	 * Set after the first invalid-shader message so the error is logged once rather than every
	 * frame.
	 */
	private boolean mHadDrawErrors;
	
	public GLObject(String name, GLRenderWorld world) {
		mName = name;
		mWorld = world;
	}
	
	public GLObject(String name, GLRenderWorld world, float[] transform) {
		this(name, world);
		setTransform(transform);
	}
	
	public GLObject(String name, GLRenderWorld world, GLMesh mesh) {
		this(name, world);
		// A new float[16] is all zeros, so this constructor sets identity; the transform
		// constructors copy their argument instead.
		Matrix.setIdentityM(mTransform, 0);
		setMesh(mesh);
	}
	
	public GLObject(String name, GLRenderWorld world, float[] transform, GLMesh mesh) {
		this(name, world);
		if (transform.length != 16) {
			throw new IllegalArgumentException(
					String.format("Transform must have 16 values, has %d", transform.length));
		}
		setTransform(transform);
		setMesh(mesh);
	}
	
	public static GLObject fromJson(JSONObject jsonGLObject, GLRenderWorld world, String dataSource, int sourceMode) throws JSONException {
		String name = jsonGLObject.getString("name");
		
		String meshName = jsonGLObject.getString("mesh");
		GLMesh mesh = world.findMesh(meshName);
		if ( mesh == null )
			throw new RuntimeException("mesh '"+meshName+"' not found.");
		
		JSONArray jsonTransform = jsonGLObject.getJSONArray("transform");
		GLObject object = new GLObject(name, world, transformFromJson(jsonTransform), mesh);
		
		// Layer is optional in the scene data and defaults to 0; the world's draw(int) filters on
		// it.
		object.mLayer = jsonGLObject.optInt("layer", 0);
		
		String shaderName = jsonGLObject.getString("shader");
		GLShader shader = world.findShader(shaderName);
		if ( shader == null )
			throw new RuntimeException("shader '"+shaderName+"' not found.");
		object.setShader(shader);
		
		return object;
	}
	
	public String getName() { return mName; }
	public void setDrawable(boolean state) { mDrawable = state; }
	public boolean isDrawable() { return mDrawable; }
	
	public void getTransform(float[] transform) {
		System.arraycopy(mTransform, 0, transform, 0, 16);
	}
	public void setTransform(float[] transform) {
		System.arraycopy(transform, 0, mTransform, 0, 16);
	}
	public void getPosition(float[] pos) {
		// Reads the translation column: for a transform translated by (2, 3, 5), elements 12 to 14
		// are 2, 3 and 5, and pos becomes {2, 3, 5}.
		System.arraycopy(mTransform, 12, pos, 0, 3);
	}
	public void setPosition(float[] pos) {
		System.arraycopy(pos, 0, mTransform, 12, 3);
	}
	
	public GLMesh getMesh() { return mMesh; }
	private void setMesh(GLMesh mesh) {
		if (mesh == null)
			throw new NullPointerException("mesh");
		mMesh = mesh;
		// The index cache needs both mesh and shader, so whichever is assigned second triggers it.
		if (getShader() != null)
			cacheAttribIndices();
	}
	
	public GLShader getShader() { return mShader; }
	public void setShader(GLShader shader) {
		mShader = shader;
		if (getMesh() != null)
			cacheAttribIndices();
	}
	
	public int getLayer() { return mLayer; }
	
	private void cacheAttribIndices() {
		// Shader attribute names are translated to mesh attribute names through this table:
		// aPosition is looked up on the mesh as P, aTextureCoord as texture0, and any other name,
		// such as aNormal, is looked up unchanged.
		if ( mNameMapping == null ) {
			mNameMapping = new HashMap<String, String>();
			mNameMapping.put("aPosition", "P");
			mNameMapping.put("aTextureCoord", "texture0");
		}
		mMeshAttribIndices = new int[mShader.getAttribCount()];
		for (int i = 0; i < mShader.getAttribCount(); i++) {
			String origName = mShader.getAttribName(i);
			String mappedName = mNameMapping.get(origName);
			String attribName = (mappedName != null) ? mappedName : origName;
			mMeshAttribIndices[i] = mMesh.getAttribIndex(attribName);
			// A shader input with no matching mesh attribute fails here, when mesh and shader are
			// paired, rather than at draw time.
			if (mMeshAttribIndices[i] == -1)
				throw new RuntimeException(String.format("Shader %s's attribute '%s' (mapped to '%s') does not exist on mesh '%s'",
						mShader.getName(), origName, attribName, mMesh.getName()));
			
			Log.i(TAG, String.format("shader %s: %d, mesh %s: %d",
					origName, mShader.getAttribLocation(i),
					attribName, mMeshAttribIndices[i]));
		}
	}
	
	public static float[] transformFromJson(JSONArray jsonArray) throws JSONException {
		float[] transform = new float[16];
		for (int i = 0; i < 16; i++) {
			transform[i] = (float)jsonArray.getDouble(i);
		}
		return transform;
	}
	
	public void draw() {
		final float[] vpMatrix = mWorld.getVPMatrix();
		// The product is VP times model, so the model transform is applied to vertices first; the
		// world's drawSetup fills getVPMatrix before it calls this.
		Matrix.multiplyMM(mMVPMatrix, 0, vpMatrix, 0, mTransform, 0);

		GLShader shader = getShader();
		
		if ( shader.isValid() ) {
			shader.bind();
			
			int handle;
			
			handle = getShader().getMVPMatrixHandle();
			if ( handle != -1 )
				GLES20.glUniformMatrix4fv(handle, 1, false, mMVPMatrix, 0);
			
			handle = getShader().getOMatrixHandle();
			if ( handle != -1 )
				GLES20.glUniformMatrix4fv(handle, 1, false, mTransform, 0);
			
			GLMesh mesh = getMesh();
			mesh.bindIndexBuffer();
			mesh.bindVertexBuffer();
			
			// Points each active shader attribute location at the mesh attribute chosen in
			// cacheAttribIndices.
			for (int i = 0; i < mShader.getAttribCount(); i++) {
				mesh.setVertexAttribPointer(mMeshAttribIndices[i], mShader.getAttribLocation(i));
			}
			
			mesh.draw();
		} else {
			if ( ! mHadDrawErrors ) {
				Log.e(TAG, String.format("Not drawing object '%s' because it has an invalid shader assigned ('%s')", getName(), shader.getName()));
				mHadDrawErrors = true;
			}
		}
	}

	public void setLookAt(float eyeX, float eyeY, float eyeZ,
			float centerX, float centerY, float centerZ, float upX, float upY,
			float upZ) {
		Matrix.setLookAtM(mTransform, 0,
				eyeX, eyeY, eyeZ,
				centerX, centerY, centerZ,
				upX, upY, upZ);
		// setLookAtM gives a view matrix; the transform places the object at the eye.
		GLMisc.invertM(mTransform, 0, mTransform, 0);
	}
	
	public void onDestroy() {}
}
