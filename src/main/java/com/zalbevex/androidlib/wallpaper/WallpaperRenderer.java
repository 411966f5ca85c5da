/*
 * Provides a base GL renderer for a live wallpaper, with frame pacing, viewport bookkeeping and an
 * optional licence check. A caller creates the checker through setupLicenseCheck; after that, each
 * onSurfaceCreated runs a check whose callback sets mLicensed. Without that setup, isLicensed
 * stays true. Calling measureUpdateTime once per frame sleeps off the rest of the frame budget and
 * returns the elapsed seconds. mLoading is static, so every renderer in the process shares it.
 */
package com.zalbevex.androidlib.wallpaper;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class WallpaperRenderer implements GLSurfaceView.Renderer {
	private static final String TAG = "WallpaperRenderer";
	
	private int mScreenWidth, mScreenHeight;
	/**
	 * Starts true and is reset to true before each check, so the app counts as licensed until a
	 * callback says otherwise.
	 */
	private boolean mLicensed = true;
	private boolean mLocked = true;
	private Context mContext;
	private int[] mViewport = new int[4];
	private static boolean mLoading;
	private LicenseCheckerCallback mLicenseCheckerCallback;
	private LicenseChecker mLicenseChecker;
	/**
	 * A value of -1 marks that measureUpdateTime has not run yet.
	 */
	private long lastTime = -1;
	private long mTargetRefresh;
	private float mTargetFPS;
	
	// public license key
	private static final String BASE64_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAhfg9N1e96NZi9w4Op0CGWJj5rVVugL7JvK+qg/qjjalxQEEYICMWvjP6vc9C1ADLgxkk9TX+skMvOcZAK0TvHq3yW+O9StdManR15SdzW3XauwMjuFhvGn8B4iLrVnBU9dyanHXv7/XPxnEApGaZmQcSpLg3pSEozxptIc22FbLGVG2/8T9wugZRjP0KlgKr/JBZEKKLzN+xdv5Iml5CKo9Hj9gwAeqoHhAriMocdXMWNINSdPXGA0O0Vh3HlZBEXuglArk7ptRRkn3oea7C2+9z6voKWD6wy1g1cVDGqdLTyDcYUfHvZ+qtqwaqmEYYk67uzbGzLPMglyWwC4mhmwIDAQAB";
	
	public WallpaperRenderer(Context context) {
		mContext = context;
		// 15 fps gives a frame budget of 1000 / 15 = 66 ms after truncation.
		setTargetFPS(15);
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Log.d(TAG, "onSurfaceCreated");
		
		// Runs whenever the GL surface is created or recreated, so the licence check repeats each
		// time.
		doLicenseCheck();
	}
	
	public void setOffset(float ratio) {
	}
	
	public static boolean isLoading() {
		return mLoading;
	}
	
	public static void setLoading(boolean loading) {
		mLoading = loading;
	}
	
	public int getWidth() {
		return mScreenWidth;
	}
	
	public int getHeight() {
		return mScreenHeight;
	}

	public int[] getViewport() {
		// Returns the live array, so callers see later setViewport values, and any change they
		// make to it is kept.
		return mViewport;
	}

	public void setViewport(int x, int y, int w, int h) {
		// Calls GLES20 directly, so it must run on the GL thread with a current context; the
		// fields only mirror what was passed in.
		GLES20.glViewport(x, y, w, h);
		mViewport[0] = x;
		mViewport[1] = y;
		mViewport[2] = w;
		mViewport[3] = h;
		mScreenWidth = w;
		mScreenHeight = h;
	}
	
	public void onTouchEvent(MotionEvent ev) {
	}
	
	protected void setTargetFPS(int fps) {
		mTargetFPS = fps;
		// A zero fps gives an infinite quotient, which the cast turns into Long.MAX_VALUE.
		mTargetRefresh = (long) (1000f / mTargetFPS);
	}
	
	protected long getTargetRefresh() {
		return mTargetRefresh;
	}
	
	public void onPause() {
	}

	public void onResume() {
	}
	
	protected float measureUpdateTime(boolean sleep) {
		long newTime = SystemClock.elapsedRealtime();
		// The first call has no earlier frame, so it measures none.
		long timeDiff = (lastTime < 0) ? 0 : newTime - lastTime;
		// With a 66 ms budget and 40 ms since the last frame, this sleeps 26 ms and the call
		// returns 0.04. A frame slower than the budget sleeps nothing.
		long diff = mTargetRefresh - timeDiff;
		if (diff > 0) {
            try
            {
                Thread.sleep(diff);
            }
            catch (InterruptedException ex) {
                // An interrupt during the sleep is turned into an unchecked exception rather than
                // ignored.
                throw new RuntimeException("renderer interrupted");
            }
		}
		// Taken after the sleep, so the next interval covers only the work done since this call
		// returned.
		lastTime = SystemClock.elapsedRealtime();
		return timeDiff / 1000f;
	}
	
	protected void setupLicenseCheck(byte[] SALT, boolean skipLicenseCheck) {
		String deviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		// no license check on the excluded device or when the check is skipped
		if(!deviceId.equals("a4636ab502d9912d") && !skipLicenseCheck) {
			mLicenseCheckerCallback = new MyLicenseCheckerCallback();
			mLicenseChecker = new LicenseChecker(mContext, new ServerManagedPolicy(mContext, new AESObfuscator(SALT, mContext.getPackageName(), deviceId)), BASE64_PUBLIC_KEY);
		}
	}
	
	protected boolean isLicensed() {
		return mLicensed;
	}
	
	/**
	 * Any answer other than allow, including an application error, marks the app unlicensed.
	 */
	private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
		@Override
		public void allow(int policyReason) {
			mLicensed = true;
		}

		@Override
		public void dontAllow(int policyReason) {
			mLicensed = false;
		}

		@Override
		public void applicationError(int errorCode) {
			mLicensed = false;
		}
	}
	
	@SuppressWarnings("unused")
	private class DummyChecker implements LicenseCheckerCallback {
		@Override
		public void allow(int policyReason) {
			mLicensed = true;
		}

		@Override
		public void dontAllow(int policyReason) {
			mLicensed = true;
		}

		@Override
		public void applicationError(int errorCode) {
			mLicensed = true;
		}
	}
	
	public void setLocked(boolean locked) {
		Log.i(TAG, "setLocked("+String.valueOf(locked)+")");
		mLocked = locked;
	}
	
	public boolean isLocked() {
		return mLocked;
	}
	
	protected void doLicenseCheck() {
		mLicensed = true;
		// If setupLicenseCheck has not created a checker, nothing is checked and the app stays
		// licensed.
		if(mLicenseChecker != null) {
			mLicenseChecker.checkAccess(mLicenseCheckerCallback);
		}
	}
	
	public void release() {
		if(mLicenseChecker != null) {
			// Unbinds the checker from the licensing service.
			mLicenseChecker.onDestroy();
		}
	}
	
}
