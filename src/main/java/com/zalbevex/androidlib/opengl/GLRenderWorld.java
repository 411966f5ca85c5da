/*
 * Holds a scene: named cameras, textures, shaders, meshes and objects in maps, plus an array of
 * the objects that is reordered for drawing. A scene can be built from JSON read from a raw
 * resource or from scene.json in a directory. The constructor loads sections in dependency order
 * so that shaders find their textures and objects find their meshes and shaders. Each draw
 * advances the global render context frame, takes the active camera's view-projection matrix,
 * sorts the objects and draws each drawable one, optionally filtered by layer; onDestroy forwards
 * to every object, texture, shader and mesh.
 */
package com.zalbevex.androidlib.opengl;

import com.zalbevex.androidlib.general.ResourceManager;
import com.zalbevex.androidlib.parm.RenderContext;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GLRenderWorld {
	private static final String TAG = "GLRenderWorld";
	
	/**
	 * Passed on to the texture and mesh loaders together with the data source string: a resource
	 * package name in resource mode, an absolute directory path in file mode.
	 */
	public static final int SOURCE_MODE_RESOURCES = 0;
	public static final int SOURCE_MODE_FILE = 1;

	private GLCamera mCamera;

	private final Map<String, GLObject> mObjects = new HashMap<String, GLObject>();
	private final Map<String, GLCamera> mCameras = new HashMap<String, GLCamera>();
	private final Map<String, GLTexture> mTextures = new HashMap<String, GLTexture>();
	private final Map<String, GLShader> mShaders = new HashMap<String, GLShader>();
	private final Map<String, GLMesh> mMeshes = new HashMap<String, GLMesh>();
	/**
	 * Holds the same objects as mObjects.values(), kept as an array so it can be sorted in place
	 * each frame.
	 */
	private GLObject[] mDrawList = new GLObject[0];
	
	/**
	 * Null until the first drawSetup; objects read it in their draw.
	 */
	private float[] mVPMatrix;
	
	private final GLDebugDrawer mDebugDrawer;

	
	public GLDebugDrawer getDebugDrawer() {
		return mDebugDrawer;
	}

	public GLRenderWorld() {
		mDebugDrawer = new GLDebugDrawer(this);
	}

	public void onSurfaceChanged(int width, int height) {
	}

	public float[] getVPMatrix() { return mVPMatrix; }
	
	public void sortObjectsByCameraDist() {
		// Sorts ascending by element 14 of each transform, the z translation: objects at z -10, 0
		// and 3 draw in that order. Both sides share the single temp buffer, and each value is
		// read before the next copy overwrites it.
		Arrays.sort(mDrawList, new Comparator<GLObject>() {
			@Override
			public int compare(GLObject lhs, GLObject rhs) {
				lhs.getTransform(temp);
				float lhpos = temp[14];
				
				rhs.getTransform(temp);
				float rhpos = temp[14];
				
				return Float.compare(lhpos, rhpos);
			}
			
		});
	}

	// scratch buffer for the sort comparator
	float temp[] = new float[16];
	
	private void drawSetup() {
		RenderContext.getGlobalContext().advanceFrame();
		// An active camera must be set through setActiveCamera before any draw, since mCamera
		// starts null.
		mVPMatrix = mCamera.computeVPMatrix();
		// The sort runs on every draw call, including each layer pass of draw(int).
		sortObjectsByCameraDist();
	}
	
	public void draw() {
		drawSetup();
		
		for (GLObject obj : mDrawList) {
			if (obj.isDrawable())
				obj.draw();
		}
	}
	
	public void draw(int layer) {
		drawSetup();
		
		for (GLObject obj : mDrawList) {
			// Only objects whose layer equals the argument are drawn, though the sort still covers
			// all objects.
			if (obj.isDrawable() && obj.getLayer() == layer)
				obj.draw();
		}
	}
	
	public GLObject findObject(String name) {
		return mObjects.get(name);
	}
	
	public GLShader findShader(String name) {
		return mShaders.get(name);
	}
	
	public GLTexture findTexture(String name) {
		return mTextures.get(name);
	}
	
	public GLMesh findMesh(String name) {
		return mMeshes.get(name);
	}
	
	public void addObject(GLObject object) {
		// Objects are keyed by name, so adding a second object with an existing name replaces the
		// first.
		mObjects.put(object.getName(), object);
		
		// Rebuilds the draw array from the map: toArray reuses mDrawList when it is big enough, so
		// replacing an object by name keeps the same length, while a new name yields a new, longer
		// array.
		mDrawList = mObjects.values().toArray(mDrawList);
	}
	
	public void addCamera(GLCamera camera) {
		mCameras.put(camera.getName(), camera);
	}
	
	public void addShader(GLShader shader) {
		mShaders.put(shader.getName(), shader);
	}
	
	public void addTexture(GLTexture texture) {
		mTextures.put(texture.getName(), texture);
	}
	
	public void addMesh(GLMesh mesh) {
		mMeshes.put(mesh.getName(), mesh);
	}
	
	public Iterable<GLObject> getObjects() { return mObjects.values(); }
	public Iterable<GLShader> getShaders() { return mShaders.values(); }
	public Iterable<GLTexture> getTextures() { return mTextures.values(); }
	public Iterable<GLMesh> getMeshes() { return mMeshes.values(); }
	public Iterable<GLCamera> getCameras() { return mCameras.values(); }
	
	public GLCamera getCamera(String name) {
		GLCamera cam = mCameras.get(name);
		if (cam == null)
			throw new RuntimeException("No camera named '"+name+"' exists.");
		return cam;
	}
	
	public GLCamera getActiveCamera() { return mCamera; }
	public void setActiveCamera(GLCamera camera) {
		// The camera must already be registered with addCamera; the check compares the stored
		// camera values, not their names.
		if ( ! mCameras.containsValue(camera ))
			throw new RuntimeException("Camera not part of world");
		mCamera = camera;
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
	
	public void onDestroy() {
		for (GLObject obj : getObjects())
			obj.onDestroy();
		for (GLTexture texture : getTextures())
			texture.onDestroy();
		for (GLShader shader : getShaders())
			shader.onDestroy();
		for (GLMesh mesh : getMeshes())
			mesh.onDestroy();
	}
	
	/**
	 * Sizes the buffer from available() and reads until it is full. The bytes are decoded with the
	 * platform default charset, and the stream is closed here.
	 */
	private static JSONObject loadJson(InputStream is) {
		byte[] data;
		try {
			data = new byte[is.available()];
			new DataInputStream(is).readFully(data);
			is.close();
		} catch (IOException e1) {
			throw new RuntimeException(e1);
		}
		
		try {
			return new JSONObject(new String(data));
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
	
	private static JSONObject loadJsonFromRes(String packageName) {
		InputStream inputStream;
		// The package name is resolved as a raw resource identifier, so the scene JSON is that raw
		// resource itself.
		inputStream = ResourceManager.getResources().openRawResource(ResourceManager.getIdentifier(packageName, "raw"));
		return loadJson(inputStream);
	}
	
	private static JSONObject loadJsonFromFile(File packageDir) throws IOException {
		InputStream inputStream;
		File jsonFile = new File(packageDir, "scene.json");
		inputStream = new FileInputStream(jsonFile);
		return loadJson(inputStream);
	}
	
	public GLRenderWorld(String packageName) throws IOException {
		this(loadJsonFromRes(packageName), packageName, SOURCE_MODE_RESOURCES);
	}
	
	public GLRenderWorld(File packageDir) throws IOException {
		// The texture and mesh loaders later receive this absolute directory path as their data
		// source.
		this(loadJsonFromFile(packageDir), packageDir.getAbsolutePath(), SOURCE_MODE_FILE);
	}
	
	public GLRenderWorld(JSONObject jsonRoot, final String dataSource, final int sourceMode) throws IOException {
		this();
		
		try {
		
			// Section order matters: textures come before shaders because setTexturesFromJson
			// looks textures up by name, and meshes and shaders come before objects because
			// GLObject.fromJson looks both up. All five arrays are required; a missing one throws
			// JSONException, which is rethrown unchecked.
			JSONArray jsonCameras = jsonRoot.getJSONArray("cameras");
			for (int i = 0; i < jsonCameras.length(); i++) {
				JSONObject jsonGLCamera = jsonCameras.getJSONObject(i);
				GLCamera.fromJson(jsonGLCamera, this);
			}
	
			
			JSONArray jsonTextures = jsonRoot.getJSONArray("textures");
			for (int i = 0; i < jsonTextures.length(); i++) {
				JSONObject jsonGLTexture = jsonTextures.getJSONObject(i);
				GLTexture texture;
				// A missing type defaults to a plain texture; only atlas and texture are accepted.
				String type = jsonGLTexture.optString("type", "texture");
				if ( type.equals("atlas") )
					texture = GLTextureAtlas.fromJson(jsonGLTexture, dataSource, sourceMode);
				else if ( type.equals("texture") )
				texture = GLTexture.fromJson(jsonGLTexture, dataSource, sourceMode);
				else
					throw new JSONException("invalid texture type: '" + type + "'");
				addTexture(texture);
			}
			
			JSONArray jsonShaders = jsonRoot.getJSONArray("shaders");
			for (int i = 0; i < jsonShaders.length(); i++) {
				JSONObject jsonGLShader = jsonShaders.getJSONObject(i);
				GLShader shader = GLShader.fromJson(jsonGLShader, this);
				addShader(shader);
				
			}
			
			JSONArray jsonMeshes = jsonRoot.getJSONArray("meshes");
			for (int i = 0; i < jsonMeshes.length(); i++) {
				JSONObject jsonMesh = jsonMeshes.getJSONObject(i);
				
				GLMesh mesh = GLMesh.fromJson(jsonMesh, dataSource, sourceMode);
				
				addMesh(mesh);
			}
			
			JSONArray jsonObjects = jsonRoot.getJSONArray("objects");
			for (int i = 0; i < jsonObjects.length(); i++) {
				JSONObject jsonGLObject = jsonObjects.getJSONObject(i);
				GLObject object = GLObject.fromJson(jsonGLObject, this, dataSource, sourceMode);
				addObject(object);
			}
			
			
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		
	}

}
