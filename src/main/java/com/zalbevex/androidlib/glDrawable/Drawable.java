/*
 * Common contract for anything that renders itself through a GL10 context.
 */
package com.zalbevex.androidlib.glDrawable;

import javax.microedition.khronos.opengles.GL10;

public interface Drawable {
	public void draw(GL10 gl);
}
