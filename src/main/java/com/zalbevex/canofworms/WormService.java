/*
 * Runs a live wallpaper service that wraps a new worm renderer in an OpenGL engine each time an
 * engine is requested, locking that renderer's UI unless premium has been granted. onCreate has to
 * run first, because it builds the download tracker handed to every renderer and registers the
 * purchase listener. When that listener finds the "premium" item owned, setPremium stores the flag
 * and unlocks the renderer of each engine the base service reports. Creating an engine while this
 * service is the active wallpaper may also post a one-time notification about new settings, gated
 * by stored build numbers.
 */
package com.zalbevex.canofworms;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.Log;

import com.zalbevex.androidlib.billing.PurchaseHandler;
import com.zalbevex.androidlib.general.ResourceManager;
import com.zalbevex.androidlib.network.DownloadTracker;
import com.zalbevex.androidlib.wallpaper.GLWallpaperService;
import com.zalbevex.androidlib.wallpaper.WallpaperRenderer;

import java.util.Set;

public class WormService extends GLWallpaperService {

	public static final String TAG = "WormService";
	private static final String NEW_SETTINGS_NOTIFICATION_VERSION_KEY = "settings_newsettingsnotificationversion";
	
	/**
	 * Released in onDestroy, so it is only usable between onCreate and onDestroy.
	 */
	private PurchaseHandler mPurchaseHandler;
	/**
	 * Starts false, so engines begin locked until the purchase listener reports the premium item.
	 */
	private boolean mPremium;
	private DownloadTracker mDownloadTracker;

	@Override
	public WallpaperService.Engine onCreateEngine() {
		GLWallpaperService.GLEngine engine;
		// The settings screen builds the same renderer with true as the second argument; the
		// service passes false.
		WallpaperRenderer wr = new WormRenderer(this.getApplicationContext(), false, mDownloadTracker);
		engine = new GLWallpaperService.GLEngine(wr);
		// Only new engines read mPremium here; engines that already exist are updated through
		// setPremium.
		wr.setLocked(!mPremium); // lock UI if not unlocked
		WallpaperManager wpm = (WallpaperManager)this.getSystemService(Context.WALLPAPER_SERVICE);
		WallpaperInfo wi = wpm.getWallpaperInfo();
		if (wi!= null) {
			// Goes on only when the active wallpaper's component is this exact service class.
			if (wi.getComponent().equals(new ComponentName(this, this.getClass()))) {
				// wallpaper was activated, show new update stuff
				final Context context = getApplicationContext();
				// Both tests must pass: the settings were last visited before build 4, and the
				// build stored for this notice is older than the current build. For example,
				// stored 0 and current build 5 posts the notice and then stores 5, so later
				// engines skip it.
				if (WormSettings.getLastVisitBuildVersion(context) < 4 && PreferenceManager
						.getDefaultSharedPreferences(context)
						.getInt(NEW_SETTINGS_NOTIFICATION_VERSION_KEY, 0) < WormSettings.getBuildVersion(context)) {
					NotificationManager mNotificationManager = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					CharSequence ticker = "Can of Worms: New Settings"; // shown when the notification first appears
					Notification notification = new Notification(R.drawable.ic_launcher, ticker, System.currentTimeMillis());
					CharSequence title = "Can Of Worms";
					CharSequence body = "Now also with snake flavor!";
					// Opens the settings when the notification is clicked
					Intent intent = new Intent(context, WormSettings.class);
					PendingIntent launchIntent = PendingIntent.getActivity(context, 0, intent, 0);
					notification.setLatestEventInfo(context, title, body, launchIntent);
					// Uses notification id 0, so a repeated notice replaces the earlier one
					// instead of stacking.
					mNotificationManager.notify(0, notification);
					PreferenceManager
					.getDefaultSharedPreferences(context)
					.edit().putInt(NEW_SETTINGS_NOTIFICATION_VERSION_KEY, WormSettings.getBuildVersion(context)).apply();
				}
			}
		}
		return engine;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Context context = getApplicationContext();
		mDownloadTracker = new DownloadTracker(context.getResources().getString(R.string.app_name), context,
				context.getString(R.string.package_url),
				context.getResources().getStringArray(R.array.animvalues),
				context.getResources().getIntArray(R.array.anim_included),
				context.getResources().getIntArray(R.array.anim_premium));
		// The listener field is set during construction, before onCreate, so it is not null when
		// registered here.
		mPurchaseHandler = PurchaseHandler.getInstance(getApplicationContext());
		mPurchaseHandler.registerListener(listener);
		// Make the instance that manages files for resources (e.g. downloaded textures) initialize.
		ResourceManager.initialize(getApplicationContext());
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mPurchaseHandler.destroy();
		mPurchaseHandler = null;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		Log.i(TAG, "onUnbind");
		// Removes the listener when a client unbinds, so later purchases no longer reach
		// setPremium.
		mPurchaseHandler.unregisterListener(listener);
		return super.onUnbind(intent);
	}

	PurchaseHandler.OnItemAddedListener listener = new PurchaseHandler.OnItemAddedListener() {
		@Override
		public void onItemAdded() {
			Log.i(TAG, "onItemAdded");
			// This path can only grant premium; nothing in this class sets it back to false.
			if (mPurchaseHandler.checkItemOwned("premium")) setPremium(true); // change premium state
		}
	};
	
	/**
	 * Call this whenever premium state is changed.
	 * @param state true if has premium, false otherwise
	 */
	private void setPremium(boolean state) {
		Log.i(TAG, "setting premium to " + String.valueOf(state));
		mPremium = state;
		Set<GLWallpaperService.GLEngine> engines = getEngines(); // get all the engines
		for (GLWallpaperService.GLEngine glEngine : engines) {
			Log.i(TAG, "setting premium state on an engine");
			// The UI is locked exactly when premium is false.
			glEngine.getRenderer().setLocked(! state);
		}
	}
}
