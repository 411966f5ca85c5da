/*
 * Each time it starts, shows a long toast naming this app as the wallpaper to pick, opens the
 * system live wallpaper chooser and closes itself.
 */
package com.zalbevex.androidlib.wallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.zalbevex.androidlib.R;

public class SetWallpaperHintActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		String wallpaperName = getResources().getString(R.string.app_name);
		Toast toast;
		toast = Toast.makeText(this, 
				"Choose '"+wallpaperName+"' from the list to start the Live Wallpaper.", 
				Toast.LENGTH_LONG);
		toast.show();
		Intent intent = new Intent();
		intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
		startActivity(intent);
		// Finishing right after starting the chooser keeps this activity out of the back stack, so
		// leaving the chooser does not return here.
		finish();
	}

	@Override
    protected void onPause() {
        super.onPause();
    }
}
