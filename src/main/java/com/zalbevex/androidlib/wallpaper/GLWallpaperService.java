package com.zalbevex.androidlib.wallpaper;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.HashSet;
import java.util.Set;

/**
 * Wallpaper service whose engines draw with a WallpaperRenderer through OpenGL ES 2. It keeps the
 * engines that are alive, so that a state change can reach every one of them.
 */
public abstract class GLWallpaperService extends WallpaperService {

	private final Set<GLEngine> mEngines = new HashSet<GLEngine>();

	public Set<GLEngine> getEngines() {
		return mEngines;
	}

	public class GLEngine extends Engine {
		private final WallpaperRenderer mRenderer;
		private WallpaperGLSurfaceView mGLView;

		/**
		 * A GLSurfaceView that draws into the engine's surface instead of a window of its own. It
		 * registers itself with that holder, so the engine's surface callbacks reach it.
		 */
		private class WallpaperGLSurfaceView extends GLSurfaceView {
			WallpaperGLSurfaceView(Context context) {
				super(context);
			}

			@Override
			public SurfaceHolder getHolder() {
				return getSurfaceHolder();
			}

			/** Stops the view's GL thread, as detaching it from a window would. */
			void onDestroy() {
				super.onDetachedFromWindow();
			}
		}

		public GLEngine(WallpaperRenderer renderer) {
			mRenderer = renderer;
			mEngines.add(this);
		}

		public WallpaperRenderer getRenderer() {
			return mRenderer;
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			mGLView = new WallpaperGLSurfaceView(GLWallpaperService.this);
			mGLView.setEGLContextClientVersion(2);
			mGLView.setRenderer(mRenderer);
			setTouchEventsEnabled(true);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			if (visible) {
				mGLView.onResume();
				mRenderer.onResume();
			} else {
				mGLView.onPause();
				mRenderer.onPause();
			}
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
				int xPixelOffset, int yPixelOffset) {
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
			mRenderer.setOffset(xOffset);
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);
			mRenderer.onTouchEvent(event);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			mEngines.remove(this);
			mGLView.onDestroy();
			mRenderer.release();
		}
	}
}
