/*
 * Provides the wallpaper's settings screen on top of the library's WallpaperSettings, supplying
 * its layout, preference XML and a preview renderer through overrides. setupPreferences listens
 * for preference changes, finds the Kd and Ks preferences, and calls updateUI. updateUI disables
 * Ks while "anim_pending" equals "earthworms" and runs again whenever that key changes.
 * onFirstVisit shows a news dialog to users whose last visit was before version 4.
 */
package com.zalbevex.canofworms;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.zalbevex.androidlib.wallpaper.WallpaperRenderer;
import com.zalbevex.androidlib.wallpaper.WallpaperSettings;

public class WormSettings extends WallpaperSettings implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	private static final String TAG = "WormSettings";
	private Preference mPrefKd;
	private Preference mPrefKs;
	private SharedPreferences mSharedPrefs;

	@Override
	protected boolean onFirstVisit(int lastVersion, int currentVersion) {
		// Check for new version stuff
		boolean superCalled = false;
		// For example, lastVersion 3 shows the dialog and returns true; 4 or higher shows nothing
		// and returns false.
		if (lastVersion < 4) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("News");
			builder.setMessage("In addition to worms you can now have snakes - They look even better, and there are various kinds to choose from!\n\nJust tap on 'Themes' to try for free and purchase through Google Play.");
			builder.setPositiveButton("OK", null);
			builder.show();
			superCalled = true;
		}
		return superCalled;
	}
	
	@Override
	protected void setupPreferences() {
		super.setupPreferences();
		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Registering here means updateUI can run on change only after the Ks preference field has
		// been assigned below.
		mSharedPrefs.registerOnSharedPreferenceChangeListener(this);
		
		PreferenceScreen prefScreen = getPreferenceScreen();
		
		mPrefKd = prefScreen.findPreference("Kd");
		mPrefKs = prefScreen.findPreference("Ks");
		
		updateUI();
	}
	
	private void updateUI() {
		// A missing key reads as an empty string, which leaves Ks enabled.
		if (mSharedPrefs.getString("anim_pending", "").equals("earthworms")) {
			mPrefKs.setEnabled(false);
		} else {
			mPrefKs.setEnabled(true);
		}
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		setUnlockVisible(true);
	}



	@Override
	protected int getPreferenceLayout() {
		return R.layout.wallpaperpreferences;
	}

	@Override
	protected int getPreferenceXml() {
		return R.xml.settings;
	}

	@Override
	protected WallpaperRenderer onCreateRenderer() {
		// Passes true where the service passes false, and reuses the base class's download
		// tracker.
		return new WormRenderer(getApplicationContext(), true, getDownloadTracker());
	}


	@Override
	protected boolean newsEnabled() {
		return false;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sp, String prefname) {
		// Changes to any other key leave the Kd and Ks preferences as they are.
		if (prefname.equals("anim_pending")) {
			updateUI();
		}
		
	}


}
