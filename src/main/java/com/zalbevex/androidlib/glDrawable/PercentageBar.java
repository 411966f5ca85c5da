/*
 * Draws a width×height bar split into a filled part and a background part, whose widths follow a
 * fraction clamped to 0..1. Instances come only from the two factories: a solid bar with one fixed
 * colour, or a gradient bar whose colour setFraction blends from empty to half to full. draw
 * scales two unit planes each anchored at one end, so the filled plane grows from the left edge
 * and the background covers the rest.
 */
package com.zalbevex.androidlib.glDrawable;

import com.zalbevex.androidlib.mathLib.Color;

import javax.microedition.khronos.opengles.GL10;

public class PercentageBar implements Drawable {
	
	public enum ColorMode {
		GRADIENT3, SOLID
	};

	/**
	 * Shifted by +0.5 so it spans x 0..1 and scaling grows it rightward from its left edge.
	 */
	private Plane mBarLeft = new Plane(1.0f, 1.0f, 0.5f, 0.0f);
	/**
	 * Spans x -1..0, so scaling grows it leftward from its right edge.
	 */
	private Plane mBarRight = new Plane(1.0f, 1.0f, -0.5f, 0.0f);

	private float mFraction;
	private Color mColor;
	private ColorMode mColorMode;
	
	private Color mColorEmpty; // for gradient mode
	private Color mColorHalf; // for gradient mode
	private Color mColorFull; // for gradient mode
	private Color mColorBack;

	private float mWidth;
	private float mHeight;

	private PercentageBar(float width, float height, float fraction,
			ColorMode colorMode) {
		// mColor must exist before setFraction, since gradient mode writes into it.
		mColor = new Color(1.0f, 1.0f, 1.0f);
		mWidth = width;
		mHeight = height;
	}

	public static PercentageBar getSolidBar(float width, float height,
			float fraction, Color barColor, Color backColor) {
		
		PercentageBar inst = new PercentageBar(width, height, fraction,
				ColorMode.SOLID);
		inst.mColor.set(barColor);
		inst.mColorBack = new Color(backColor);
		// The mode must be set before setFraction, which blends colours only in GRADIENT3 mode.
		inst.mColorMode = ColorMode.SOLID;
		inst.setFraction(fraction);
		return inst;
	}
	
	public static PercentageBar getGradientBar(float width, float height,
			float fraction, Color barColorEmpty, Color barColorHalf, Color barColorFull, Color backColor) {
		
		PercentageBar inst = new PercentageBar(width, height, fraction,
				ColorMode.GRADIENT3);
		inst.mColorEmpty = new Color(barColorEmpty);
		inst.mColorHalf = new Color(barColorHalf);
		inst.mColorFull = new Color(barColorFull);
		inst.mColorBack = new Color(backColor);
		inst.mColorMode = ColorMode.GRADIENT3;
		inst.setFraction(fraction);
		return inst;
	}

	@Override
	public void draw(GL10 gl) {

		// The outer push/pop keeps the size scale and the background translate off the caller's
		// matrix.
		gl.glPushMatrix();
		{
			gl.glScalef(mWidth, mHeight, 1.0f);

			gl.glPushMatrix();
			{
				gl.glTranslatef(-0.5f, 0.0f, 0.0f);
				// With fraction 0.25 the filled part spans -0.5..-0.25 and the background
				// -0.25..0.5 in bar units.
				gl.glScalef(mFraction, 1.0f, 1.0f);
				gl.glColor4f(mColor.r(), mColor.g(), mColor.b(), 1.0f);
				mBarLeft.draw(gl);
			}
			gl.glPopMatrix();

			gl.glTranslatef(0.5f, 0.0f, 0.0f);
			gl.glScalef(1.0f - mFraction, 1.0f, 1.0f);
			gl.glColor4f(mColorBack.r(), mColorBack.g(), mColorBack.b(), 1.0f);

			mBarRight.draw(gl);

		}
		gl.glPopMatrix();

	}

	public void setFraction(float val) {
		mFraction = val;
		if (mFraction > 1.0f) {
			mFraction = 1.0f;
		} else if (mFraction < 0.0f) {
			mFraction = 0.0f;
		}

		if (mColorMode == ColorMode.GRADIENT3) {
			float blendValue;
			// Fraction 0.75 takes this else branch with blend 0.5, halfway from the half colour to
			// the full colour.
			if (mFraction < 0.5f) {
				// blend from empty to half
				blendValue = mFraction * 2.0f;
				mColor.set(mColorEmpty);
				mColor.lerpEquals(mColorHalf, blendValue);
			} else {
				// blend from half to full
				blendValue = (mFraction - 0.5f) * 2.0f;
				mColor.set(mColorHalf);
				mColor.lerpEquals(mColorFull, blendValue);
			}
		}
	}

}
