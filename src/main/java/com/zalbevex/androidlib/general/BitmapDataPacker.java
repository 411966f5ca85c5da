/*
 * Lays values out in a square grid of ARGB pixels and wraps that grid as a Bitmap.
 */
package com.zalbevex.androidlib.general;

import android.graphics.Bitmap;

public class BitmapDataPacker
{
	private int mSize;
	private int[] mColors;

	public BitmapDataPacker(int elementCount, boolean potSize)
	{
		int size = (int)Math.ceil(Math.sqrt(elementCount));
		if (potSize)
		{
			// Rounds size up to a power of two, e.g. 5 becomes 4, is smeared to 7, then becomes 8.
			--size;
			size |= size >> 1;
			size |= size >> 2;
			size |= size >> 4;
			size |= size >> 8;
			size |= size >> 16;
			++size;
		}

		mSize = size;
		mColors = new int[mSize * mSize];
	}

	public void packNormalizedFloat(float[] data, int writeOffset, int writeStride)
	{
		int multiplier = 0xFFFF;
		for (int i = 0; i < data.length; ++i)
		{
			// Scales a 0..1 value to 16 bits with rounding; the shift puts it in the red and green
			// bytes, with alpha opaque.
			int intValue = (int)(data[i] * multiplier + 0.5f);
			mColors[i * writeStride + writeOffset] = 0xFF000000 | (intValue << 8);
		}
	}

	public Bitmap getBitmap()
	{
		Bitmap bmp = Bitmap.createBitmap(mColors, mSize, mSize, Bitmap.Config.ARGB_8888);
		return bmp;
	}
}
