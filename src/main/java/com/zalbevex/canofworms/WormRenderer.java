/*
 * Live wallpaper renderer that reads the theme, speed and lighting from the default shared
 * preferences and draws the selected GLWormWorld. A preference change only records the pending
 * package and sets flags; the world is loaded later on the GL thread in onDrawFrame. When a new
 * package is pending, onDrawFrame first spends one frame clearing to black, then loads the world
 * and pushes settings into it on the next frame. onSurfaceChanged does one-time GL setup,
 * including the lock overlay texture and an initial preference read, then forwards each size to
 * the world and lock quad. The camera's horizontal offset is eased toward the target set by
 * setOffset.
 */
package com.zalbevex.canofworms;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;

import com.zalbevex.androidlib.general.ResourceManager;
import com.zalbevex.androidlib.network.DownloadTracker;
import com.zalbevex.androidlib.opengl.GLFullscreenQuad;
import com.zalbevex.androidlib.opengl.GLShader;
import com.zalbevex.androidlib.opengl.GLTextureRender;
import com.zalbevex.androidlib.parm.RenderContext;
import com.zalbevex.androidlib.wallpaper.WallpaperRenderer;

import java.io.IOException;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class WormRenderer extends WallpaperRenderer implements GLSurfaceView.Renderer,
		SharedPreferences.OnSharedPreferenceChangeListener {
	private static final String TAG = "WormRenderer";
	Random rand = new Random();
	Random mRandIdle = new Random();

	private GLFullscreenQuad mFullscreenQuad;
	private GLTextureRender mTextureRenderer;
	private GLWormWorld mRenderWorld;
	private boolean mInitialized;
	private int mScaledWidth;
	private int mScaledHeight;
	/**
	 * mOffset trails mTargetOffset frame by frame; both start centered at 0.5.
	 */
	private float mOffset = 0.5f;
	private float mTargetOffset = 0.5f;
	private float mScaleFactor = 1.0f;
	private Context mContext;
	private DownloadTracker mDownloadTracker;
	private final boolean mPreviewMode;
	private OnLoadingCompletedListener mOnLoadingCompletedListener;
	/**
	 * A mismatch between the package to load and the loaded package makes onDrawFrame reload the
	 * world.
	 */
	private String mPackageToLoad = null;
	private String mLoadedPackage = null;
	private double mBrightness = 1;
	/**
	 * mFadeIn asks for one black frame; mFade then climbs toward 1 in later frames.
	 */
	private boolean mFadeIn = false;
	private double mFade = 0;
	private GLFullscreenQuad mLockQuad;
	private boolean mDisplayLock;
	private SharedPreferences mSharedPrefs;
	private Resources mRes;
	private int mLockTexture;

	/**
	 * The Kd and Ks preference integers scaled by 0.01; for example, 50 becomes 0.5.
	 */
	private float mKd, mKs;

	public static interface OnLoadingCompletedListener {
		public void onLoadingCompleted();
	}

	WormRenderer(Context context, boolean previewMode,
			DownloadTracker downloadTracker) {
		super(context);
		mContext = context;
		mRes = mContext.getResources();
		mDownloadTracker = downloadTracker;

		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		// Registered here and unregistered in release.
		mSharedPrefs.registerOnSharedPreferenceChangeListener(this);

		Log.d(TAG, "Renderer instanced");

		mPreviewMode = previewMode;
	}

	/**
	 * The cast truncates; for example, a width of 1080 with factor 0.75 gives 810.
	 */
	private void updateScaledRes() {
		mScaledWidth = (int) (getWidth() * mScaleFactor);
		mScaledHeight = (int) (getHeight() * mScaleFactor);
		Log.e(TAG, "setting resolution to " + String.valueOf(mScaledWidth)
				+ " " + String.valueOf(mScaledHeight));
	}

	/**
	 * Safe to call before a world exists. Kd and Ks reach the snake shader only if it is present
	 * and valid, while brightness is set to twice Kd, so Kd 0.5 gives 1.0.
	 */
	private void updateWorldSettings() {

		if (mRenderWorld != null) {

			GLSnakeShader shader = mRenderWorld.getSnakeShader();
			
			if(shader!=null && shader.isValid()) {
				shader.setKd(mKd);
				shader.setKs(mKs);
			}
			mRenderWorld.setBrightness(2.0f * mKd);
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		super.onSurfaceCreated(gl, config);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		Log.d(TAG, "onSurfaceChanged");

		// onSurfaceChanged can arrive repeatedly, for example on rotation, so the GL setup runs
		// only once.
		if (mInitialized == false) {
			if(mPreviewMode) {
				setOffset(0.5f);
			}
			
			mLockQuad = new GLFullscreenQuad(mRes, true, new GLShader("screen",
					null));
			mLockQuad.setSquareMaxSize(240);
			Bitmap bmp = ResourceManager.LoadTextureBitmap(R.raw.premium_lock);
			mLockTexture = ResourceManager.MakeTexture(bmp, false,
					GLES20.GL_LINEAR, GLES20.GL_LINEAR);

			// A null key still rereads every setting, which seeds the package, speed, Kd and Ks
			// before the first frame.
			onSharedPreferenceChanged(mSharedPrefs, null);

			GLES20.glEnable(GLES20.GL_BLEND);
			// Premultiplied-alpha blending: the source is added as is and the destination is
			// scaled by one minus source alpha.
			GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			GLES20.glEnable(GLES20.GL_DEPTH_TEST);

			mInitialized = true;

			// The listener is notified only once, on the first surface change.
			if (mOnLoadingCompletedListener != null)
				mOnLoadingCompletedListener.onLoadingCompleted();
		}

		setViewport(0, 0, width, height);

		if (mRenderWorld != null)
			mRenderWorld.onSurfaceChanged(width, height);

		// The lock quad exists from the first pass on, so later calls can resize it.
		mLockQuad.onSurfaceChanged(width, height);
	}

	private void loadRenderWorld(String packageName) {
		// The old world is destroyed before the new one is built, and an IOException is rethrown
		// unchecked.
		if (mRenderWorld != null) {
			mRenderWorld.onDestroy();
			mRenderWorld = null;
		}
		try {
			mRenderWorld = new GLWormWorld(packageName);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

		// The preview flag is set before the size is passed so that the world picks the matching
		// camera.
		mRenderWorld.setPreviewModeEnabled(mPreviewMode);
		mRenderWorld.onSurfaceChanged(this.getWidth(), this.getHeight());
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		if (mFadeIn) {
			// This frame only clears to black and resets the fade; the new package loads on the
			// next frame.
			mFade = 0;
			mFadeIn = false;

			GLES20.glClearColor(0, 0, 0, 1);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

		} else {
			if (mPackageToLoad != null
					&& mPackageToLoad.equals(mLoadedPackage) == false) {
				mLoadedPackage = mPackageToLoad;
				loadRenderWorld(mPackageToLoad);
				// The fresh world's shaders get the current Kd, Ks and brightness.
				updateWorldSettings();

				// The lock overlay is shown for premium packages.
				mDisplayLock = mDownloadTracker.isPremium(mPackageToLoad);
			}

			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
			GLES20.glViewport(0, 0, getWidth(), getHeight());
			GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT
					| GLES20.GL_DEPTH_BUFFER_BIT);

			// Each frame covers a quarter of the remaining gap; for example, from 0.5 toward 1.0
			// it goes 0.625, then 0.71875.
			mOffset = mOffset * 0.75f + mTargetOffset * 0.25f;
			
			GLSnakeShader shader = mRenderWorld.getSnakeShader();
			int frame = (int)RenderContext.getGlobalContext().getFrame();
			
			// drive the snake animation manually from the frame counter
			if(shader != null) {
				// The snake offset is the raw frame count converted to float.
				shader.setOffset( frame );
			}

			if (mRenderWorld != null) {
				if (mFade < 0.999) {
					// Each frame adds getTargetRefresh()/500, capped at 1; for example, a value of
					// 40 adds 0.08.
					mFade = Math.min(
							mFade + getTargetRefresh() / 1000.0 / 0.5, 1.0);
				}

				mRenderWorld.getActiveCamera().setOffsetX(mOffset);
				mRenderWorld.draw();
			}

			// The overlay is drawn only when the package is premium and isLocked() holds.
			if (mDisplayLock && isLocked()) {
				GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mLockTexture);

				mLockQuad.drawSetup();
				mLockQuad.draw();
			}

			measureUpdateTime(true);
		}
	}

	@Override
	public void setOffset(float offset) {
		// Only the target is stored; onDrawFrame eases the drawn offset toward it.
		mTargetOffset = offset;
	}

	@Override
	public void onTouchEvent(MotionEvent ev) {
	}

	public void setOnLoadingCompletedListener(OnLoadingCompletedListener l) {
		mOnLoadingCompletedListener = l;
	}

	/**
	 * The key is ignored and every setting is reread. The package comes from mSharedPrefs, falling
	 * back to the default theme, and the fade is requested only when it differs from the loaded
	 * one.
	 */
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		String defaultTheme = mContext.getString(R.string.theme_default);

		mPackageToLoad = mSharedPrefs.getString("anim_pending", defaultTheme);
		Log.i(TAG, mPackageToLoad);

		if (!TextUtils.equals(mLoadedPackage, mPackageToLoad)) {
			mFadeIn = true;
		}

		int speed = prefs.getInt("speed", mRes.getInteger(R.integer.default_speed));

		mKd = prefs.getInt("Kd", mRes.getInteger(R.integer.default_Kd)) * 0.01f;
		mKs = prefs.getInt("Ks", mRes.getInteger(R.integer.default_Ks)) * 0.01f;

		int minFPS = 24;
		// Integer division: speed 30 gives 24 + 10 = 34 fps, and speed 0 gives 24.
		setTargetFPS(minFPS + speed / 3);
		updateWorldSettings();
	}

	@Override
	public void release() {
		super.release();
		PreferenceManager.getDefaultSharedPreferences(mContext)
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	public void onResume() {
		super.onResume();
	}

	public void onPause() {
		super.onPause();
	}

	public boolean isInitialized() {
		return mInitialized;
	}
	
}
