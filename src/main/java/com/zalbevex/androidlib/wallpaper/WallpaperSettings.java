/*
 * Abstract preference screen for a live wallpaper. It shows a GL preview, unlock, rate,
 * set-wallpaper and get-more buttons, a one-time news dialog, and tracks the premium purchase
 * state. onCreate stores the current version code in shared preferences and calls the onFirstVisit
 * hook when the build is newer than the last visit. It then starts SetViewTask, which waits off
 * the UI thread for the renderer's loading flag to clear, then runs init (purchase handler,
 * preferences, views) and loadNews on the UI thread. mPurchaseHandler and mAnimPref stay null
 * until init runs, which is why the lifecycle methods check them. Purchase events flow through
 * mItemAddedListener into setPremium, and download-complete broadcasts refresh the animation
 * preference's tracker while the screen is resumed.
 */
package com.zalbevex.androidlib.wallpaper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.zalbevex.androidlib.R;
import com.zalbevex.androidlib.billing.PurchaseHandler;
import com.zalbevex.androidlib.general.CountryLanguageUtils;
import com.zalbevex.androidlib.general.ResourceManager;
import com.zalbevex.androidlib.network.DownloadTracker;
import com.zalbevex.androidlib.preferences.SelectAnimationPreference;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class WallpaperSettings extends PreferenceActivity {
	private static final String TAG = "WallpaperSettings";
		
	public static final String LAST_VISIT_KEY = "settings_lastvisitversion";
	public static final String LAST_NEWS_ID_KEY = "settings_lastnewsid";

	/**
	 * Process-wide cache of the package versionCode; -1 means it has not been read successfully
	 * yet.
	 */
	private static int mBuildVersion = -1;
	private static int mLastVisitVersion;

	/**
	 * Set when the onFirstVisit hook reports it handled the visit; SetViewTask then loads news
	 * without showing it.
	 */
	private boolean mOnFirstVisitExecuted = false;

	private TextView mButtonUnlock;
	private TextView mButtonRate;
	private TextView mButtonSetWallpaper;
	private TextView mButtonGetMore;
	private GLSurfaceView mGLView;
	private WallpaperRenderer mRenderer;
	private Context mContext;

	public static final String PREMIUM_PRODUCTID = "premium";
	private PurchaseHandler mPurchaseHandler;
	private SelectAnimationPreference mAnimPref;


	protected abstract WallpaperRenderer onCreateRenderer();

	protected abstract int getPreferenceXml();
	protected abstract int getPreferenceLayout();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before any content is set; setContentView only runs later, in setupViews.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		mLastVisitVersion = settings.getInt(LAST_VISIT_KEY, 0);
		int versionNow = getBuildVersion(this);
		// getBuildVersion has just filled mBuildVersion. For example, stored 12 and versionCode 13
		// gives onFirstVisit(12, 13). The next put overwrites the stored value, so the next launch
		// compares 13 with 13 and skips the hook.
		if (mBuildVersion > mLastVisitVersion)
			mOnFirstVisitExecuted = onFirstVisit(mLastVisitVersion, versionNow);
		settings.edit().putInt(LAST_VISIT_KEY, versionNow).apply();


		// Preferences and views are set up only after this task finishes, not here.
		SetViewTask svt = new SetViewTask();
		svt.execute();

		// reset the wallpaper settings notification if it exists
		NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(NOTIFICATION_NEW_SETTINGS);
	}


	/**
	 * Copies the URL's content stream into file in 2048-byte chunks and returns true only when the
	 * whole stream was written and closed; any failure gives false.
	 */
	public static boolean downloadFile(String address, File file) {
		FileOutputStream fileos = null;
		BufferedOutputStream bufferos = null;

		try {
			URL url = new URL(address);
			InputStream is = (InputStream) url.getContent();
			byte[] buffer = new byte[2048];
			int size = 0;
			fileos = new FileOutputStream(file);
			bufferos = new BufferedOutputStream(fileos, buffer.length);
			while ((size = is.read(buffer)) != -1) {
				bufferos.write(buffer, 0, size);
			}
			bufferos.flush();
			bufferos.close();
			is.close();
			return true;
		} catch (MalformedURLException e) {
			return false;
		} catch (IOException e) {
			// loadBitmap would take a partial file for a cached one, so a started file is removed.
			if (fileos != null)
				file.delete();
			return false;
		}
	}

	/**
	 * Uses the app-private "temp" directory as a download cache. An existing file is decoded
	 * without downloading again, so a cached image is never refreshed. Returns null when the
	 * download fails or reading throws, and otherwise whatever BitmapFactory decodes, which is
	 * null for undecodable data.
	 */
	public Bitmap loadBitmap(String url) {
		Bitmap x = null;

		try {
			File dir = mContext.getDir("temp", Context.MODE_PRIVATE);
			// The cache key is only the last path segment, so ".../news/icon.png" maps to
			// "icon.png", and two URLs ending in the same name share one file.
			String name = new File(url).getName();
			File file = new File(dir, name);

			if (!file.exists()) {
				boolean downloadFile = downloadFile(url, file);

				if (!downloadFile)
					return null;
			}

			InputStream fileInputStream = new FileInputStream(file);
			x = BitmapFactory.decodeStream(fileInputStream);
			fileInputStream.close();

		} catch (MalformedURLException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
		return x;
	}

	/**
	 * Performs a blocking GET on the calling thread, so it must not run on the UI thread; loadNews
	 * calls it from doInBackground. It returns the whole body with a newline appended after every
	 * line, and I/O errors propagate to the caller.
	 */
	private static String loadJson(String urlString) throws IOException {
		BufferedReader reader = null;
		String output = null;
		try {
			// Create URL
			URL url = new URL(urlString);

			// Create connection
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			HttpURLConnection.setFollowRedirects(true);
			urlConnection.setRequestMethod("GET");
			// Both timeouts are 5000 ms, so a stalled server fails the call after about five
			// seconds at each stage.
			urlConnection.setConnectTimeout(5000);
			urlConnection.setReadTimeout(5000);
			urlConnection.connect();

			// The status value is ignored. For an error status, getInputStream below throws
			// IOException, and the finally block closes the reader only if it was created.
			urlConnection.getResponseCode();

			// Get Response
			reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
			String line;
			StringBuilder buf = new StringBuilder();
			while ((line = reader.readLine()) != null) {
				buf.append(line + "\n");
			}
			output = buf.toString();

		} finally {
			if (reader != null) {
				reader.close();
			}
		}

		return output;
	}

	/**
	 * Fetches the news JSON and its icon in the background. With show false the data is fetched
	 * but no dialog appears and no id is recorded.
	 */
	public void loadNews(final boolean show) {
		AsyncTask<String, Void, JSONObject> loaderTask = new AsyncTask<String, Void, JSONObject>() {
			private Bitmap newsImage;
			private long startTime;

			@Override
			protected JSONObject doInBackground(String... url) {
				startTime = System.nanoTime();

				try {
					String json = loadJson(url[0]);
					JSONObject data = new JSONObject(json);
					// The icon name is resolved relative to the news URL, e.g. ".../news" + "/" +
					// "a.png". If the icon fails, newsImage stays null and the dialog is shown
					// without an icon.
					newsImage = loadBitmap(url[0] + "/" + data.getString("icon"));
					return data;
				} catch (JSONException | IOException e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(final JSONObject data) {
				// Covers a failed fetch or parse, and calls that only prefetch.
				if (data == null || !show)
					return;

				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(WallpaperSettings.this);
				int displayed = settings.getInt(LAST_NEWS_ID_KEY, 0);
				final int current = data.optInt("id");
				// Only ids newer than the last one shown appear. With stored 3, id 3 is skipped
				// and id 4 is shown. A missing id reads as 0 and is skipped.
				if (current <= displayed) {
					Log.i(TAG, "news item already displayed, skipping");
					return;
				}

				long endTime = System.nanoTime();
				long duration = endTime - startTime;
				// The time counts from the start of doInBackground to here, so a 1.2 s load is
				// dropped; its id stays unrecorded and it can appear on a later visit.
				if (duration > 1000000000 /* one second in ns */) {
					Log.i(TAG, "news took too long to load, not showing");
					return;
				}

				try {
					AlertDialog.Builder builder = new AlertDialog.Builder(WallpaperSettings.this);

					builder.setTitle(data.getString("title"));

					if (newsImage != null)
						builder.setIcon(new BitmapDrawable(newsImage));

					builder.setMessage(data.getString("text"));

					final String linkPackage = data.optString("linkpackage");
					// optString yields "" when "linkpackage" is absent, so the dialog then has no
					// Play Store button.
					if (!linkPackage.equals(""))
						builder.setPositiveButton("Go to Play Store", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent in = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=" + linkPackage));
								startActivity(in);
							}
						});

					builder.setNegativeButton("No Thanks", null);
					builder.show();

					// The id is stored only after the dialog is shown, so skipped or slow items
					// are not marked as seen.
					settings.edit().putInt(LAST_NEWS_ID_KEY, current).apply();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
		loaderTask.execute("https://wallpapers.example/news");
	}

	/**
	 * The order matters: the purchase handler exists before the views, and setupViews creates
	 * mRenderer and mButtonUnlock, which setPremium later uses.
	 */
	private void init() {
		mPurchaseHandler = PurchaseHandler.getInstance(this);
		mPurchaseHandler.setOnBillingNotSupportedListener(new PurchaseHandler.OnBillingNotSupportedListener() {

			@Override
			public void onBillingNotSupported() {
				createDialog(R.string.cannot_connect_title, R.string.cannot_connect_message).show();
			}
		});
		// Registered here because the first onStart ran before mPurchaseHandler existed and so
		// skipped registration.
		mPurchaseHandler.registerListener(mItemAddedListener);

		setupPreferences();

		setupViews();
	}

	/**
	 * Hook for subclasses, called from onCreate with the previous and current version codes when
	 * the build is newer. Returning true suppresses the news dialog for that launch.
	 */
	protected boolean onFirstVisit(int lastVisitBuildVersion, int versionNow) {
		return false;
	}
	
	protected void setupPreferences() {
		addPreferencesFromResource(getPreferenceXml());

		// The "anim_pending" preference is optional; without it mAnimPref stays null, and download
		// refreshes and getDownloadTracker do nothing.
		mAnimPref = (SelectAnimationPreference) getPreferenceScreen().findPreference("anim_pending");
		if (mAnimPref != null)
			mAnimPref.getDownloadTracker().queryDownloadStatus(true);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Paired with onStop so the listener is registered only while the activity is started.
		if (mPurchaseHandler != null)
			mPurchaseHandler.registerListener(mItemAddedListener);
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (mPurchaseHandler != null)
			mPurchaseHandler.unregisterListener(mItemAddedListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mPurchaseHandler != null)
			mPurchaseHandler.destroy();
	}

	public static final int NOTIFICATION_NEW_SETTINGS = 0;



	/**
	 * Returns 0 if no visit was ever saved. onCreate overwrites the value with the current
	 * version, so after that this returns the current build.
	 */
	public static int getLastVisitBuildVersion(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		Log.i(TAG,"found: " + String.valueOf(settings.contains(LAST_VISIT_KEY)));
		int lastVisitBuildVersion = settings.getInt(LAST_VISIT_KEY, 0);
		Log.i(TAG,"lastVisitVersion: " + String.valueOf(lastVisitBuildVersion));
		return lastVisitBuildVersion;
	}


	/**
	 * A failed lookup returns -1 and leaves the cache at -1, so the next call queries the package
	 * manager again.
	 */
	public static int getBuildVersion(Context context) {
		// caching so we don't have to query this multiple times
		if (mBuildVersion == -1) {
			try {
				mBuildVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
				Log.i(TAG,"buildVersion: " + mBuildVersion);
			} catch (PackageManager.NameNotFoundException e) {
				Log.i(TAG,"buildVersion: failed, returning -1");
				return -1;
			}
		} else {
			Log.i(TAG,"build version (cached): " + mBuildVersion);
			return mBuildVersion;
		}
		return mBuildVersion;
	}

	/**
	 * Any added item triggers a check, but only ownership of "premium" switches to the premium
	 * state; nothing here ever switches back to locked.
	 */
	protected PurchaseHandler.OnItemAddedListener mItemAddedListener = new PurchaseHandler.OnItemAddedListener() {

		@Override
		public void onItemAdded() {
			Log.i(TAG, "onItemAdded");
			if (mPurchaseHandler.checkItemOwned(PREMIUM_PRODUCTID)) {
				setPremium(true);
			}
		}
	};

	public void requestPremiumPurchase() {
		mPurchaseHandler.requestPurchase(PREMIUM_PRODUCTID);
	}

	/**
	 * Spins on the background thread until WallpaperRenderer.isLoading() returns false, then
	 * finishes setup on the UI thread in onPostExecute.
	 */
	class SetViewTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... nothing) {
			// wait until the renderer has finished loading
			while (WallpaperRenderer.isLoading()) {
			}
			return null;
		}

		protected void onProgressUpdate(Integer... progress) {
		}

		protected void onPostExecute(Void nothing) {
			init();

			// Subclasses can turn news off through newsEnabled; otherwise a visit handled by
			// onFirstVisit still fetches news but shows nothing.
			if (newsEnabled()) {
				if (!mOnFirstVisitExecuted)
					loadNews(true);
				else
					loadNews(false);
			}
		}
	}

	protected void setupViews() {
		// set the layout
		setContentView(getPreferenceLayout());

		Context context = this.getApplicationContext();
		mGLView = (GLSurfaceView) findViewById(R.id.previewview);
		if(mGLView == null)
			throw new RuntimeException("View previewview not found");
		// Checks GL errors and logs every GL call for the preview surface.
		mGLView.setDebugFlags(GLSurfaceView.DEBUG_CHECK_GL_ERROR | GLSurfaceView.DEBUG_LOG_GL_CALLS);

		// attach the OpenGL renderer to the view
		ResourceManager.initialize(context);
		mRenderer = onCreateRenderer();

		// The client version must be set before setRenderer, which starts the GL thread with an
		// OpenGL ES 2 context.
		mGLView.setEGLContextClientVersion(2);
		mGLView.setRenderer(mRenderer);

		// set up unlock button
		mButtonUnlock = (TextView) findViewById(R.id.button_unlock);
		// Each of the five views is required; a layout without one of these ids fails here with a
		// RuntimeException.
		if(mButtonUnlock == null)
			throw new RuntimeException("View button_unlock not found");
		mButtonUnlock.setOnClickListener(new View.OnClickListener() {

			public void onClick(View button) {
				requestPremiumPurchase();
			}
		});

		// set up rate button
		mButtonRate = (TextView) findViewById(R.id.button_rate);
		if(mButtonRate == null)
			throw new RuntimeException("View button_rate not found");
		mButtonRate.setOnClickListener(new View.OnClickListener() {


			public void onClick(View v) {
				Intent in = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName()));
				startActivity(in);
			}
		});

		// set up set as wallpaper button
		mButtonSetWallpaper = (TextView) findViewById(R.id.button_setwallpaper);
		if(mButtonSetWallpaper == null)
			throw new RuntimeException("View button_setwallpaper not found");
		mButtonSetWallpaper.setOnClickListener(new View.OnClickListener() {

			
			public void onClick(View v) {
				// The chooser cannot preselect this wallpaper, so the toast tells the user which
				// entry to pick.
				Toast.makeText(WallpaperSettings.this, "Choose '" + getString(R.string.app_name) + "' from the list to set it as your wallpaper.", Toast.LENGTH_LONG).show();
				Intent intent = new Intent();
				intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
				startActivity(intent);
			}
		});

		mButtonGetMore = (TextView) findViewById(R.id.button_getmore);
		if(mButtonGetMore == null)
			throw new RuntimeException("View button_getmore not found");
		mButtonGetMore.setOnClickListener(new View.OnClickListener() {

			
			public void onClick(View v) {
				Intent in = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/developer?id=ExampleStudio"));
				startActivity(in);
			}
		});
	}


	@Override
	protected void onResume() {
		super.onResume();

		if (mAnimPref != null)
			mAnimPref.getDownloadTracker().queryDownloadStatus(true);

		// Paired with unregisterReceiver in onPause, so download-complete broadcasts are only
		// handled while resumed.
		registerReceiver(mDownloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		Log.i(TAG, "registered download receiver");
	}


	@Override
	protected void onPause() {
		super.onPause();

		Log.i(TAG, "unregistered download receiver");
		unregisterReceiver(mDownloadReceiver);
	}

	/**
	 * Builds a non-cancelable warning dialog. OK only dismisses; "learn more" opens the help_url
	 * string after CountryLanguageUtils.replaceLanguageAndRegion.
	 */
	protected Dialog createDialog(int titleId, int messageId) {
		final WallpaperSettings settings = this;

		final String url = CountryLanguageUtils.replaceLanguageAndRegion(getString(R.string.help_url));
		final Uri helpUri = Uri.parse(url);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titleId).setIcon(android.R.drawable.stat_sys_warning).setMessage(messageId).setCancelable(false).setPositiveButton(android.R.string.ok, null).setNegativeButton(R.string.learn_more, new DialogInterface.OnClickListener() {

			
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_VIEW, helpUri);
				settings.startActivity(intent);
			}
		});
		return builder.create();
	}


	/**
	 * Returns null when the layout has no "anim_pending" preference.
	 */
	public DownloadTracker getDownloadTracker() {
		return (mAnimPref == null ? null : mAnimPref.getDownloadTracker());
	}


	/**
	 * mRenderer and mButtonUnlock are only set by setupViews, so this must run after init. The
	 * renderer is locked whenever premium is false.
	 */
	private void setPremium(boolean premium) {
		mRenderer.setLocked(!premium);
		if (premium) {
			mButtonUnlock.setText("Unlocked");
			mButtonUnlock.setClickable(false);
		} else {
			mButtonUnlock.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_action_unlock, 0, 0);
			mButtonUnlock.setText("Unlock");
			mButtonUnlock.setClickable(true);
		}

		if (mAnimPref != null)
			mAnimPref.setPremium(premium);
	}
	
	/**
	 * INVISIBLE hides the button but keeps its space in the layout.
	 */
	protected void setUnlockVisible(boolean visible) {
		if(visible) {
			mButtonUnlock.setVisibility(View.VISIBLE);
		} else {
			mButtonUnlock.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Subclasses can override this to return false and skip news loading entirely.
	 */
	protected boolean newsEnabled() {
		return true;
	}

	/*
	 * Refreshes the download status as soon as a download is complete
	 */
	private BroadcastReceiver mDownloadReceiver = new BroadcastReceiver() {
		// The action is rechecked and mAnimPref may be null, so broadcasts without an animation
		// preference are ignored.
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action) && mAnimPref != null) {
				mAnimPref.getDownloadTracker().queryDownloadStatus(true);
			}
		}
	};
}
