/*
 * Wraps a linked GLES20 program and the metadata queried from it after linking: uniform handles
 * for uMVPMatrix and uOMatrix, handles for aPosition and aTextureCoord, and each active
 * attribute's name, size, type, float width and location. The constructor compiles and links the
 * sources returned by getVertexSource and getFragmentSource, which subclasses override, and
 * fromJson picks the class reflectively from the scene data. bind() makes the program current and
 * binds texture i to texture unit i. A program id of 0 marks failure or destruction, and several
 * methods check for it.
 */
package com.zalbevex.androidlib.opengl;

import android.opengl.GLES20;
import android.util.Log;

import com.zalbevex.androidlib.R;
import com.zalbevex.androidlib.general.ResourceManager;

import java.lang.reflect.Constructor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is a mutable GLES20 shader. It is not a wrapper of the GLES Shader
 * type, because that type is only a vertex or fragment shader. Shader program
 * operations must be performed on a GLES "Program", which contains whichever
 * vertex or fragment shaders need to be simultaneously compiled and linked
 * together. This is fully encapsulated in this GLShader class.
 */
public class GLShader extends GLNode {

	private static final String TAG = "GLShader";

	private final String mName;
	private final GLRenderWorld mWorld;
	private int mProgram;
	private GLTexture[] mTextures;

	/**
	 * GLES returns -1 for a name the linked program does not use, and this code treats -1 as not
	 * available.
	 */
	private int muMVPMatrixHandle = -1;
	private int muOMatrixHandle = -1;
	private int maPositionHandle = -1;
	private int maUVHandle = -1;

	/**
	 * Parallel arrays indexed by active attribute index, filled by getAttribInfo only when linking
	 * succeeded.
	 */
	private int[] mAttribLocations;
	private String[] mAttribNames;
	private int[] mAttribSizes;
	private int[] mAttribTypes;
	private int[] mAttribWidths;

	public GLShader(String name, GLRenderWorld world) {
		Log.i(TAG, String.format("creating shader '%s'", name));
		mName = name;
		mWorld = world;
		// This runs from the base constructor, so subclass overrides of the source getters execute
		// before the subclass's own field initializers.
		createProgram(getVertexSource(), getFragmentSource());
	}
	
	public GLShader(String name, int textureCount, GLRenderWorld world) {
		this(name, world);
		// The texture slots start empty; setTexture must fill each one before bind, which calls
		// bind on every slot.
		mTextures = new GLTexture[textureCount];
	}

	public GLShader(JSONObject jsonShader, GLRenderWorld world) throws JSONException {
		this(jsonShader.getString("name"), world);
		// The JSON must carry a textures array, and every texture it names has to be registered in
		// the world already.
		setTexturesFromJson(jsonShader);
	}

	/**
	 * this specializes what vertex and fragment source shaders get loaded for
	 * particular situations
	 */
	public static GLShader fromJson(JSONObject jsonGLShader, GLRenderWorld world) {
		Class<?> shaderClass;

		// A type with no dot is treated as a class in this package, so "GLShader" becomes
		// com.zalbevex.androidlib.opengl.GLShader. A dotted type is used exactly as given.
		String type = jsonGLShader.optString("type", "GLShader");
		try {
			if (type.indexOf('.') == -1) {
				// prepend the package of 'this' class if no package was
				// provided
				type = GLShader.class.getPackage().getName() + "." + type;
				shaderClass = Class.forName(type);
			} else {
				shaderClass = Class.forName(type);
			}
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		
		try {
			// only shader classes may be instantiated from scene data
			if (!GLShader.class.isAssignableFrom(shaderClass))
				throw new ClassCastException(shaderClass.getName() + " is not a GLShader");
			// Any shader class used from scene data needs a public constructor taking (JSONObject,
			// GLRenderWorld); reflection and constructor failures surface as RuntimeException.
			Constructor<?> cons = shaderClass.getConstructor(JSONObject.class, GLRenderWorld.class);
			GLShader shader = (GLShader) cons.newInstance(jsonGLShader, world);
			return shader;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}		
	}
	

	public String getName() { return mName; }

	public boolean isValid() { return mProgram != 0; }

	private void createProgram(String vertexShaderSource, String fragmentShaderSource) {
		mProgram = GLMisc.createProgram(vertexShaderSource, fragmentShaderSource);
		GLMisc.checkGLError("createProgram");
		
		if ( mProgram != 0 ) {
			// Locations are queried with the program current, and only when linking produced a
			// nonzero id.
			useProgram();
			GLMisc.checkGLError("bind()");
	
			getLocations();
			getAttribInfo();
		}
		
	}

	protected void getLocations() {
		muMVPMatrixHandle = getUniformLocation("uMVPMatrix");
		muOMatrixHandle = getUniformLocation("uOMatrix");
		maPositionHandle = getAttribLocation("aPosition");
		maUVHandle = getAttribLocation("aTextureCoord");
	}
	
	protected String getVertexSource() {
		return ResourceManager.readTextFile(R.raw.shd_basic_vertex);
	}

	protected String getFragmentSource() {
		return ResourceManager.readTextFile(R.raw.shd_basic_fragment);
	}

	private void setTexturesFromJson(JSONObject jsonShader) throws JSONException {
		JSONArray jsonTextures = jsonShader.getJSONArray("textures");
		// Slot i receives the i-th entry, so the order of the JSON array decides which texture
		// unit each texture is bound to.
		mTextures = new GLTexture[jsonTextures.length()];
		for (int i = 0; i < jsonTextures.length(); i++) {
			JSONObject jsonGLTexture = jsonTextures.getJSONObject(i);

			String textureName = jsonGLTexture.getString("name");
			GLTexture texture = mWorld.findTexture(textureName);
			if (texture == null)
				throw new RuntimeException("texture '" + textureName + "' not found");
			setTexture(i, texture);
		}
	}
	
	/**
	 * Gives the number of floats per attribute element: a vec3 is 3 and a mat3 is 9, and any other
	 * type is rejected.
	 */
	private int getAttribTypeWidth(int type) {
		int width = 1;
		switch(type) {
		case GLES20.GL_FLOAT:
			width = 1;
			break;
		case GLES20.GL_FLOAT_VEC2:
			width = 2;
			break;
		case GLES20.GL_FLOAT_VEC3:
			width = 3;
			break;
		case GLES20.GL_FLOAT_VEC4:
			width = 4;
			break;			
		case GLES20.GL_FLOAT_MAT2:
			width = 4;
			break;
		case GLES20.GL_FLOAT_MAT3:
			width = 9;
			break;
		case GLES20.GL_FLOAT_MAT4:
			width = 16;
			break;
		default:
			throw new IllegalArgumentException("'type' is not a valid GLES attribute type");
		}
		return width;
	}
	
	private void getAttribInfo() {
		final int max_length = 64;
		int[] values = new int[1];
		
		GLES20.glGetProgramiv(mProgram, GLES20.GL_ACTIVE_ATTRIBUTES, values, 0);
		
		int numAttribs = values[0];
		mAttribNames = new String[numAttribs];
		mAttribSizes = new int[numAttribs];
		mAttribTypes = new int[numAttribs];
		mAttribWidths = new int[numAttribs];
		mAttribLocations = new int[numAttribs];
		
		int[] lengths = new int[numAttribs];
		byte[] names = new byte[numAttribs * max_length];
		for (int i = 0; i < values[0]; i++) {
			// Each name is written into its own 64-byte slice of names, at offset i * 64, and its
			// length into lengths[i].
			GLES20.glGetActiveAttrib(mProgram, i, max_length, lengths, i, mAttribSizes, i, mAttribTypes, i, names, i * max_length);
			String attribName = new String(names);
			// Cuts out that slice: for i = 1 and the 9-character name aPosition, the substring
			// runs from 64 to 73.
			mAttribNames[i] = attribName.substring(i * max_length, i * max_length + lengths[i]);
			mAttribWidths[i] = getAttribTypeWidth(mAttribTypes[i]);
			// The location is looked up by name because the active attribute index is not
			// necessarily the bound location.
			mAttribLocations[i] = getAttribLocation(mAttribNames[i]);
			
			Log.i(TAG, String.format("%d name: %s, size: %d, type: %d, width: %d",
					mAttribLocations[i],
					mAttribNames[i],
					mAttribSizes[i],
					mAttribTypes[i],
					mAttribWidths[i]));
			
		}
	}
	
	/**
	 * Returns 0 for a failed or destroyed program, so callers loop zero times; a failed program
	 * never allocated the arrays.
	 */
	public int getAttribCount() { return mProgram == 0 ? 0 : mAttribNames.length; }
	public String getAttribName(int index) { return mAttribNames[index]; }
	public int getAttribSize(int index) { return mAttribSizes[index]; }
	public int getAttribWidth(int index) { return mAttribWidths[index]; }
	public int getAttribType(int index) { return mAttribTypes[index]; }

	
	public void bind() {
		if ( mProgram != 0 ) {
			useProgram();
			
			for (int i = 0; i < getTextureCount(); i++) {
				// Texture i goes to unit GL_TEXTURE0 + i, matching the slot order set through
				// setTexture.
				GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
				getTexture(i).bind();
			}
		}
	}
	
	private void useProgram() {
		if ( mProgram == 0 )
			throw new RuntimeException("Trying to use uninitialized shader");
		
		GLES20.glUseProgram(mProgram);
	}

	protected int getAttribLocation(String name) {
		int location = GLES20.glGetAttribLocation(mProgram, name);
		return location;
	}

	protected int getAttribLocation(int index) {
		return mAttribLocations[index];
	}
	
	protected int getUniformLocation(String name) {
		int location = GLES20.glGetUniformLocation(mProgram, name);
		return location;
	}

	public int getMVPMatrixHandle() {
		// uMVPMatrix is mandatory, so asking for it when it is absent throws, whereas
		// getOMatrixHandle returns -1 for a missing uOMatrix.
		if (muMVPMatrixHandle == -1)
			throw new RuntimeException("uMVPMatrix is not available");
		return muMVPMatrixHandle;
	}
	
	public int getOMatrixHandle() {
		return muOMatrixHandle;
	}
	
	public boolean hasPosition() { return maPositionHandle != -1; }
	public int getPositionHandle() {
		if (!hasPosition())
			throw new RuntimeException("aPosition is not available");
		return maPositionHandle;
	}

	public boolean hasUV() { return maUVHandle != -1; }
	public int getUVHandle() {
		if (!hasUV())
			throw new RuntimeException("aUV is not available");
		return maUVHandle;
	}

	public GLTexture[] getTextures() { return mTextures; }
	
	public int getTextureCount() { return mTextures == null ? 0 : mTextures.length; }
	public GLTexture getTexture(int index) {
		if (mTextures == null || index >= mTextures.length)
			throw new RuntimeException(String.format(
					"Texture index %d is out of bounds (n = %d)", index,
					getTextureCount()));
		return mTextures[index];
	}

	public void setTexture(int index, GLTexture texture) {
		mTextures[index] = texture;
	}

	public void onDestroy() {
		if ( mProgram != 0 ) {
			GLES20.glDeleteProgram(mProgram);
			// Zeroing the id makes a second call, such as the one from finalize, do nothing, and
			// afterwards isValid is false.
			mProgram = 0;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		onDestroy();
	}
}
