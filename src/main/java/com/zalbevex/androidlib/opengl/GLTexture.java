/*
 * Wraps one GL texture id together with a name. fromJson reads the "name", "bitmap" and optional
 * "compression" fields and builds the texture through ResourceManager, either from a file in the
 * dataSource directory or from a raw resource. bind makes the texture current for GL_TEXTURE_2D.
 * onDestroy and finalize release it.
 */
package com.zalbevex.androidlib.opengl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.util.Log;

import com.zalbevex.androidlib.general.ResourceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class GLTexture {

    private static final String TAG = "GLTexture";

    private final String mName;

    private int mTextureId;

    public GLTexture(String name) {
        // Built this way the id stays -1. GLTextureAtlas uses this constructor and keeps its page
        // ids in its own arrays.
        this(name, -1);
    }

    public GLTexture(String name, int textureId) {
        Log.d(TAG, String.format("creating texture '%s', id: %d", name, textureId));
        mName = name;
        mTextureId = textureId;
    }

    /**
     * For example, {"name":"hero","bitmap":"hero"} with sourceMode 1 decodes dataSource/hero.png
     * with linear filtering, while "compression":"etc1" reads hero.pkm instead. A sourceMode other
     * than 0 or 1 throws IllegalArgumentException.
     */
    public static GLTexture fromJson(JSONObject jsonTexture, String dataSource, int sourceMode) throws JSONException,
            IOException {

        GLTexture texture;

        String name = jsonTexture.getString("name");
        String bmpName = jsonTexture.getString("bitmap");
        // A missing compression field counts as "none".
        String compression = jsonTexture.optString("compression", "none");

        // sourceMode 1: local file, 0: raw resource
        if (sourceMode == 1) {

            int textureId;

            if (compression.equals("none")) {

                // uncompressed

                InputStream fis = new FileInputStream(new File(dataSource, bmpName + ".png"));
                Bitmap bmp = BitmapFactory.decodeStream(fis);
                fis.close();

                // The upload gets the decoded bitmap with linear filtering for both minification
                // and magnification.
                textureId = ResourceManager.MakeTexture(bmp, false, GLES20.GL_LINEAR, GLES20.GL_LINEAR);

            } else if (compression.equals("etc1")) {

                // ETC1 compression

                InputStream fis = new FileInputStream(new File(dataSource, bmpName + ".pkm"));
                // The finally closes the stream even when the compressed upload throws.
                try {
                    textureId = ResourceManager.MakeCompressedTexture(fis);
                } finally {
                    fis.close();
                }

            } else {

                // In file mode only "none" and "etc1" are accepted.
                throw new RuntimeException(String.format("invalid compression format: '%s'", compression));
            }

            texture = new GLTexture(name, textureId);

        } else if (sourceMode == 0) {

            int bmpResId;
            int textureId;

            // A result of 0 means no raw resource of that name exists.
            bmpResId = ResourceManager.getIdentifier(bmpName, "raw");
            if (bmpResId == 0)
                throw new RuntimeException("Bitmap " + bmpName + " not found");

            if (compression.equals("none")) {

                // uncompressed

                Bitmap bmp = ResourceManager.LoadTextureBitmap(bmpResId);
                if (bmp == null)
                    throw new RuntimeException("Failed to load bitmap '" + bmpName + "'");

                textureId = ResourceManager.MakeTexture(bmp, false, GLES20.GL_LINEAR, GLES20.GL_LINEAR);

            } else {

                // In resource mode any compression value other than "none", not only "etc1", takes
                // this compressed path.
                InputStream is = ResourceManager.getResources().openRawResource(bmpResId);
                try {
                    textureId = ResourceManager.MakeCompressedTexture(is);
                } finally {
                    is.close();
                }

            }

            texture = new GLTexture(name, textureId);

        } else {
            throw new IllegalArgumentException("invalid sourceMode");
        }

        return texture;

    }

    public String getName() {
        return mName;
    }

    public void bind() {
        // Binds to whichever texture unit is currently active.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
    }

    /**
     * Id 0 is skipped, so nothing is deleted for it. The id becomes 0 once deleted, so a later
     * call, such as the one from finalize, deletes nothing.
     */
    public void onDestroy() {
        if (mTextureId != 0) {
            int[] ids = {
                    mTextureId
            };
            GLES20.glDeleteTextures(1, ids, 0);
            mTextureId = 0;
        }
    }

    /**
     * Collection also triggers onDestroy, so deletion can happen without an explicit call; after
     * an explicit call it deletes nothing.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        onDestroy();
    }

}
