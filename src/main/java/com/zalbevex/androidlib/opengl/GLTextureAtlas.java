/*
 * Loads a texture atlas: a text description lists named sub-images with their page and pixel
 * rectangles, and the page images named after the atlas become GL textures. Each constructor runs
 * readData first, because it sets mPageCount and allocates the page id array that the loaders
 * fill. It then loads the pages, optionally packs the coordinates into a data texture, and fills a
 * flat cache of eight floats per entry. Coordinates are stored divided by the page size, so they
 * are fractions in texture space. getTexIndex maps a name to the row used in the public arrays.
 */
package com.zalbevex.androidlib.opengl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.zalbevex.androidlib.general.BitmapDataPacker;
import com.zalbevex.androidlib.general.ResourceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GLTextureAtlas extends GLTexture {

    public static final String TAG = "GLTextureAtlas";

    /**
     * The loaders compare only against COMPRESSION_NONE, so any other value takes the ETC1 path.
     */
    public static final int COMPRESSION_NONE = 0;

    public static final int COMPRESSION_ETC1 = 1;

    private int mTexCount;

    public String mAtlasName;

    /**
     * Maps each name to its row. A name listed twice keeps the later row.
     */
    private Map<String, Integer> mIndices = new HashMap<String, Integer>();

    /**
     * One more than the highest page index found by readData.
     */
    public int mPageCount;

    public int[] mPageIndex;
    public float[] mOriginX;
    public float[] mOriginY;
    public float[] mSizeX;
    public float[] mSizeY;
    public float[] mSourceOffsetX;
    public float[] mSourceOffsetY;
    public float[] mSourceSizeX;
    public float[] mSourceSizeY;

    public int mUVDataTexture;
    /**
     * An empty cache means it has not been computed yet, and cacheUVData fills it only once.
     */
    public float[] mUVDataCache = new float[0];
    public int[] mPageTextureIndex;

    final private int mCompression;

    // BitmapFactory.Options that disable scaling of decoded bitmaps
    public static final BitmapFactory.Options mBitmapOpts = new BitmapFactory.Options();
    static {
        mBitmapOpts.inScaled = false;
    }

    // width and height of pages in the source texture atlas
    private int mPageResX;
    private int mPageResY;

    // constructor for data source: local file
    public GLTextureAtlas(String name, File atlas, boolean makeDataTexture, int compression) throws IOException {

        // Passes only the name, so the base texture id is never used by an atlas.
        super(name);

        mCompression = compression;

        // Drops only the last extension, so "level.v2.txt" gives "level.v2", and a name with no
        // dot stays whole. Pages are then looked up next to the atlas file as that name plus a
        // page number.
        mAtlasName = atlas.getName().split("\\.(?=[^\\.]+$)")[0];

        InputStream is = new FileInputStream(atlas);
        readData(is);
        is.close();

        File path = atlas.getParentFile();
        loadTexturesFromFile(path);

        if (makeDataTexture)
            makeUVDataTexture();

        cacheUVData();

    }

    // constructor for data source: Raw Resource
    public GLTextureAtlas(String name, String atlasName, boolean makeDataTexture, int compression) throws IOException {

        super(name);

        mCompression = compression;

        int resourceId;
        InputStream is;

        mAtlasName = atlasName;
        resourceId = ResourceManager.getIdentifier(atlasName, "raw");

        // A result of 0 means no raw resource of that name exists.
        if (resourceId == 0)
            throw new RuntimeException(String.format("Resource '%s' not found", atlasName));

        is = ResourceManager.getResources().openRawResource(resourceId);

        readData(is);
        is.close();
        loadTexturesFromRawResource();

        if (makeDataTexture)
            makeUVDataTexture();

        cacheUVData();

    }

    /**
     * The description is bmpName.txt in dataSource for file mode, or the raw resource bmpName
     * otherwise, and no data texture is made. An unknown compression string throws before anything
     * is loaded.
     */
    public static GLTexture fromJson(JSONObject jsonTexture, String dataSource, int sourceMode) throws JSONException,
            IOException {

        GLTexture texture;

        String name = jsonTexture.getString("name");
        String bmpName = jsonTexture.getString("bitmap");
        String compString = jsonTexture.optString("compression", "none");

        int compression;

        if (compString.equals("none")) {
            compression = COMPRESSION_NONE;
        } else if (compString.equals("etc1")) {
            compression = COMPRESSION_ETC1;
        } else {
            throw new IllegalArgumentException("invalid compression format");
        }

        // sourceMode 1: local file, 0: raw resource
        if (sourceMode == 1) {

            File atlas;

            atlas = new File(dataSource, bmpName + ".txt");
            texture = new GLTextureAtlas(name, atlas, false, compression);

        } else if (sourceMode == 0) {

            texture = new GLTextureAtlas(name, bmpName, false, compression);

        } else {
            throw new IllegalArgumentException("invalid sourceMode");
        }

        return texture;

    }

    // texture loading is called only in the constructor

    private void loadTexturesFromRawResource() throws IOException {

        String texName;
        int id;
        Bitmap bmp;
        InputStream is;

        for (int i = 0; i < mPageCount; i++) {

            // Page i is the resource named atlas name plus i, for example "items0", "items1".
            texName = mAtlasName + String.valueOf(i);

            id = ResourceManager.getIdentifier(texName, "raw");
            if (id == 0)
                throw new RuntimeException("couldn't load texture" + texName);

            if (mCompression == COMPRESSION_NONE) {

                bmp = ResourceManager.LoadTextureBitmap(id);
                // The two-argument MakeTexture is used here, unlike the explicit linear filtering
                // in GLTexture.fromJson.
                mPageTextureIndex[i] = ResourceManager.MakeTexture(bmp, false);

            } else {

                is = ResourceManager.getResources().openRawResource(id);
                try {
                    mPageTextureIndex[i] = ResourceManager.MakeCompressedTexture(is);
                } finally {
                    is.close();
                }

            }

        }
    }

    private void loadTexturesFromFile(File parentDir) throws IOException {

        String texName;
        InputStream fis;
        Bitmap bmp;

        for (int i = 0; i < mPageCount; i++) {

            texName = mAtlasName + String.valueOf(i);

            if (mCompression == COMPRESSION_NONE) {
                File fPNG = new File(parentDir, texName + ".png");
                // PNG is preferred. If neither the PNG nor the JPG exists, FileInputStream throws
                // FileNotFoundException.
                if (fPNG.exists())
                    fis = new FileInputStream(fPNG);
                else {
                    File fJPG = new File(parentDir, texName + ".jpg");
                    fis = new FileInputStream(fJPG);
                }

                // mBitmapOpts keeps the decoded pixel size unscaled.
                bmp = BitmapFactory.decodeStream(fis, null, mBitmapOpts);
                fis.close();
                mPageTextureIndex[i] = ResourceManager.MakeTexture(bmp, false);
            } else {

                File f = new File(parentDir, texName + ".pkm");

                if (!f.exists())
                    throw new IOException(String.format("ETC1 Texture not found: '%s.pkm'", texName));

                fis = new FileInputStream(f);
                try {
                    mPageTextureIndex[i] = ResourceManager.MakeCompressedTexture(fis);
                } finally {
                    fis.close();
                }
            }
            
        }
    }

    // data loading is called from the constructors

    private void readData(InputStream fis) throws IOException {

    	String[] fields;
    	
        // Clears names from any earlier read, so only this description's names map to rows.
        mIndices.clear();

        InputStreamReader isr = new InputStreamReader(fis);
        LineNumberReader lnr = new LineNumberReader(isr);

        // the first line is skipped

        lnr.readLine();

        // texture count

        mTexCount = Integer.valueOf(lnr.readLine());

        // page resolution

        fields = lnr.readLine().split("\\s+");
        // The third line holds the page width and height separated by whitespace, for example
        // "1024 512".
        mPageResX = Integer.valueOf(fields[0]);
        mPageResY = Integer.valueOf(fields[1]);

        // allocate arrays

        mPageIndex = new int[mTexCount];
        mOriginX = new float[mTexCount];
        mOriginY = new float[mTexCount];
        mSizeX = new float[mTexCount];
        mSizeY = new float[mTexCount];
        mSourceOffsetX = new float[mTexCount];
        mSourceOffsetY = new float[mTexCount];
        mSourceSizeX = new float[mTexCount];
        mSourceSizeY = new float[mTexCount];

        // loop through the lines, fill data in the arrays

        for (int i = 0; i < mTexCount; i++) {

            // Columns are: name, page, origin x y, size x y, source size x y, source offset x y,
            // all in pixels.
            fields = lnr.readLine().split("\\s+");
            int col = 0;

            mIndices.put(fields[col++], i);

            mPageIndex[i] = Integer.valueOf(fields[col++]);

            // Example with 1024x512 pages and the line "coin 0 256 128 48 32 64 32 16 0": origin
            // (0.25, 0.25), size (0.046875, 0.0625), source size (0.0625, 0.0625), and offset x
            // 16/1024/0.0625 = 0.25 with offset y 0.
            mOriginX[i] = Float.valueOf(fields[col++]) / mPageResX;
            mOriginY[i] = Float.valueOf(fields[col++]) / mPageResY;
            mSizeX[i] = Float.valueOf(fields[col++]) / mPageResX;
            mSizeY[i] = Float.valueOf(fields[col++]) / mPageResY;
            mSourceSizeX[i] = Float.valueOf(fields[col++]) / mPageResX;
            mSourceSizeY[i] = Float.valueOf(fields[col++]) / mPageResY;
            // Offsets become fractions of the source size, not of the page. A zero source size
            // yields infinity or NaN rather than an exception.
            mSourceOffsetX[i] = Float.valueOf(fields[col++]) / mPageResX / mSourceSizeX[i]; // normalized
            mSourceOffsetY[i] = Float.valueOf(fields[col++]) / mPageResY / mSourceSizeY[i]; // normalized

            // page count increment
            if (mPageIndex[i] >= mPageCount)
                mPageCount = mPageIndex[i] + 1;
        }

        // texture array allocation (requires mPageCount, which is not known before)
        mPageTextureIndex = new int[mPageCount];

    }

    private void makeUVDataTexture() {
        BitmapDataPacker packer = new BitmapDataPacker(mTexCount * 8, true);

        int d = 0;
        // The eight arrays go in with d running from 0 to 7. Source size comes before source
        // offset here, unlike in the cache.
        packer.packNormalizedFloat(mOriginX, d++, 8);
        packer.packNormalizedFloat(mOriginY, d++, 8);
        packer.packNormalizedFloat(mSizeX, d++, 8);
        packer.packNormalizedFloat(mSizeY, d++, 8);
        packer.packNormalizedFloat(mSourceSizeX, d++, 8);
        packer.packNormalizedFloat(mSourceSizeY, d++, 8);
        packer.packNormalizedFloat(mSourceOffsetX, d++, 8);
        packer.packNormalizedFloat(mSourceOffsetY, d++, 8);

        // Nearest filtering keeps each texel's packed value from being blended with its
        // neighbours.
        mUVDataTexture = ResourceManager.MakeTexture(packer.getBitmap(), false, GLES20.GL_NEAREST, GLES20.GL_NEAREST);

    }

    public void cacheUVData() {

        if (mUVDataCache.length != 0)
            return;

        // Per entry the layout is origin x, y, size x, y, source offset x, y, then source size x,
        // y. With mTexCount 0 the cache stays empty and is rebuilt on each call.
        mUVDataCache = new float[8 * mTexCount];

        for (int i = 0; i < mTexCount; i++) {

            int col = i * 8;

            mUVDataCache[col++] = mOriginX[i];
            mUVDataCache[col++] = mOriginY[i];
            mUVDataCache[col++] = mSizeX[i];
            mUVDataCache[col++] = mSizeY[i];
            mUVDataCache[col++] = mSourceOffsetX[i];
            mUVDataCache[col++] = mSourceOffsetY[i];
            mUVDataCache[col++] = mSourceSizeX[i];
            mUVDataCache[col++] = mSourceSizeY[i];

        }
    }

    public int getTexIndex(String name) {
        // An unknown name gives null, which throws NullPointerException when unboxed to int.
        return mIndices.get(name);
    }

    /**
     * Entries on other pages need their ids taken from mPageTextureIndex directly.
     */
    @Override
    public void bind() {

        // only the first page texture is bound

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mPageTextureIndex[0]);

    }

    @Override
    protected void finalize() throws Throwable {
        // super.finalize runs GLTexture.finalize, which calls onDestroy. Dispatch reaches this
        // class's override, so the pages and the data texture are deleted rather than the base id.
        super.finalize();
    }

    @Override
    public void onDestroy() {

        // Deletes every page texture; the base id is never passed here. The ids become 0, which
        // glDeleteTextures skips, so a later call, such as the one from finalize, deletes nothing.
        GLES20.glDeleteTextures(mPageCount, mPageTextureIndex, 0);
        Arrays.fill(mPageTextureIndex, 0);

        // A data texture exists only when makeDataTexture was true, so 0 here means there is
        // nothing to delete.
        if (mUVDataTexture != 0)
            GLES20.glDeleteTextures(1, new int[] {
                mUVDataTexture
            }, 0);
        mUVDataTexture = 0;
    }

    public int getTexCount() {
        return mTexCount;
    }
}
