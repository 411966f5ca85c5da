/*
 * Static helpers for loading Android resources and uploading OpenGL ES 2.0 textures. initialize
 * must run first, since it stores the context and resources and creates the drawable cache; until
 * then these fields are null. The MakeTexture overloads all end in the six-argument form, which
 * gets a texture name, binds it, sets filtering and wrapping, then uploads. The GL calls act on
 * whichever GL context is current on the calling thread.
 */
package com.zalbevex.androidlib.general;

import static android.opengl.GLES20.*;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.opengl.ETC1Util;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class ResourceManager
{
	// ***** MEMBER VARIABLES *****
	private static final String TAG = "ResourceManager";

	private static Context mContext;
	private static Resources mRes;
	private static Matrix mFlipMatrix;
	private static Map<Integer, Drawable> mDrawables;

	// ***** PUBLIC INTERFACE *****
	public static Drawable getDrawable(int resourceId)
	{
		Drawable d;
		// Caches each drawable by id, so repeated calls return the same Drawable object until
		// clearCache runs.
		if (mDrawables.containsKey(resourceId))
			d = mDrawables.get(resourceId);
		else
		{
			d = mContext.getResources().getDrawable(resourceId);
			mDrawables.put(resourceId, d);
		}
		return d;
	}

	private static int newTextureID()
	{
		// glGenTextures writes the new name into this one-element array.
		int[] temp = new int[1];
		glGenTextures(1, temp, 0);
		Log.i(TAG, "new texture: " + temp[0]);
		return temp[0];
	}

	public static Bitmap LoadTextureBitmap(int resourceId)
	{
		final BitmapFactory.Options opts = new BitmapFactory.Options();
		// Keeps the bitmap at the resource's pixel size instead of scaling it for screen density.
		opts.inScaled = false; // No pre-scaling
		final Bitmap bmp = BitmapFactory.decodeResource(mRes, resourceId, opts);
		return bmp;
	}

	public static int MakeCompressedTexture(InputStream instream) throws IOException
	{
		// Only mip level 0 is loaded from the ETC1 stream, so the linear minifying filter set
		// below keeps the texture usable without further levels.
		int texID = newTextureID();

		// Bind the texture to an OpenGL target
		glBindTexture(GL_TEXTURE_2D, texID);

		// Set texture parameters
		glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
		glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
		glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_REPEAT);
		glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_REPEAT);

		// Load texture from input stream
		ETC1Util.loadTexture(GL_TEXTURE_2D, 0, 0,
				GL_RGB, GL_UNSIGNED_SHORT_5_6_5, instream);

		return texID;
	}

	public static int MakeTexture(Bitmap bmp, boolean genMitMaps)
	{
		// Call full function with default settings
		return MakeTexture(bmp, genMitMaps, GL_LINEAR, GL_LINEAR);
	}

	public static int MakeTexture(Bitmap bmp, boolean genMitMaps, int minFilter, int magFilter)
	{
		// Call into full function with default wrap settings
		return MakeTexture(bmp, genMitMaps, minFilter, magFilter, GL_REPEAT, GL_REPEAT);
	}

	public static int MakeTexture(Bitmap bmp, boolean genMitMaps, int minFilter,
								  int magFilter, int wrapS, int wrapT)
	{
		// Generate storage for texture name
		int texID = newTextureID();

		// Bind the texture to an OpenGL target
		glBindTexture(GL_TEXTURE_2D, texID);

		// Set texture parameters
		glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, minFilter);
		glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, magFilter);
		glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, wrapS);
		glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, wrapT);

		int level = 0; // Mip map level

		int height = bmp.getHeight();
		int width  = bmp.getWidth();

		// Each pass uploads the current bitmap as one level, then halves each side, never below 1,
		// and rescales. For example, a 4x2 bitmap gives levels 4x2, 2x1 and 1x1, then stops.
		while (true)
		{
			GLUtils.texImage2D(GL_TEXTURE_2D, level, bmp, 0);

			// if mip maps not wanted, don't create successive ones
			if (!genMitMaps || (width == 1 && height == 1))
				break;

			// Increase mipmap level
			height >>= 1;
			width = width >> 1;
			if (height < 1) height = 1;
			if (width < 1) width = 1;
			Bitmap bmp2 = Bitmap.createScaledBitmap(bmp, width, height, true);
			// Each replaced bitmap is recycled, and the last one is recycled after the loop, so
			// the caller's bitmap can't be used once this method returns.
			bmp.recycle();
			bmp = bmp2;
			++level;
		}

		// Recycle bitmap and return the texture ID
		bmp.recycle();
		return texID;
	}

	public static void initialize(Context context)
	{
		mContext = context;
		mRes = mContext.getResources();
		mFlipMatrix = new Matrix();
		mFlipMatrix.postScale(1, -1);
		mDrawables = new HashMap<Integer, Drawable>();
	}

	public static void clearCache()
	{
		// Clears only the drawable cache; textures that were already made are not affected.
		mDrawables.clear();
	}

	public static Resources getResources()
	{
		return mRes;
	}

	/**
	 * Calls Resources.getIdentifier using the resource manager's context
	 */
	public static int getIdentifier(String name, String defType)
	{
		// Looks the name up in the context's own package.
		return mRes.getIdentifier(name, defType, mContext.getPackageName());
	}

	public static String readTextFile(int resourceId)
	{
		StringBuffer data = new StringBuffer();
		try
		{
			InputStream inputStream = mContext.getResources().openRawResource(resourceId);
			BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
			String read;

			// Adds a newline after each line that readLine returns and later drops the last one,
			// so line endings come out as \n and an empty resource gives an empty string.
			read = in.readLine();
			while(read != null)
			{
				data.append(read + "\n");
				read = in.readLine();
			}
			in.close();

			// Drop the trailing newline, if any
			if (data.length() > 0)
				data.deleteCharAt(data.length() - 1);
		}
		catch (IOException e)
		{
			// Wraps read failures in an unchecked exception, so callers need no throws clause.
			throw new RuntimeException(e);
		}

		return data.toString();
	}
}
