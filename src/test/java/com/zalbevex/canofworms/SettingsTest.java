/*
 * Robolectric tests of the WormSettings screen. They cover its preview, buttons and preferences,
 * the news shown after an upgrade, the notification it cancels, the theme picker's free, premium
 * and download paths, and the launcher hint activity. Each test first sets values in the default
 * SharedPreferences, then opens the screen through openSettings and drives its views, dialogs and
 * preferences. Tests that inspect other dialogs set LAST_VISIT_KEY to 4, which the news test shows
 * is the value a visit stores, so no news dialog covers them.
 */
package com.zalbevex.canofworms;

import static com.zalbevex.androidlib.TestSupport.field;
import static com.zalbevex.androidlib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbevex.androidlib.network.DownloadTracker;
import com.zalbevex.androidlib.network.DownloadsProvider;
import com.zalbevex.androidlib.preferences.SelectAnimationPreference;
import com.zalbevex.androidlib.wallpaper.SetWallpaperHintActivity;
import com.zalbevex.androidlib.wallpaper.WallpaperSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Jobs 3 to 6: the settings screen, its theme picker, the notice it clears and the launcher hint. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * These are the same default preferences the screen reads, so a commit here reaches the
	 * screen.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private ActivityController<WormSettings> controller;

	/** Opens the settings and lets the task that sets up their views finish. */
	private WormSettings openSettings() {
		controller = Robolectric.buildActivity(WormSettings.class).setup();
		WormSettings settings = controller.get();
		// The unlock button exists only after the setup task has run, so the method waits for it
		// before returning.
		idleUntil(() -> settings.findViewById(R.id.button_unlock) != null);
		return settings;
	}

	@After
	public void closeSettings() {
		if (controller != null)
			controller.pause().stop().destroy();
	}

	private static String label(WormSettings settings, int id) {
		// The cast covers all four button ids the tests pass here.
		return ((TextView) settings.findViewById(id)).getText().toString();
	}

	@Test
	public void settingsShowPreviewButtonsAndPreferences() {
		WormSettings settings = openSettings();

		GLSurfaceView preview = settings.findViewById(R.id.previewview);
		assertNotNull(preview);
		// The settings screen's renderer must be in preview mode.
		WormRenderer renderer = field(settings, "mRenderer");
		assertTrue((Boolean) field(renderer, "mPreviewMode"));
		assertEquals("Unlock", label(settings, R.id.button_unlock));
		assertEquals("Rate", label(settings, R.id.button_rate));
		assertEquals("Set Wallpaper", label(settings, R.id.button_setwallpaper));
		assertEquals("Get More", label(settings, R.id.button_getmore));

		assertTrue(settings.findPreference("anim_pending") instanceof SelectAnimationPreference);
		assertNotNull(settings.findPreference("speed"));
		assertNotNull(settings.findPreference("Kd"));
		// the default theme, earthworms, has no shine
		assertFalse(settings.findPreference("Ks").isEnabled());
		// The screen reacts to the committed theme without being reopened.
		prefs.edit().putString("anim_pending", "snakes3").commit();
		assertTrue(settings.findPreference("Ks").isEnabled());
		prefs.edit().putString("anim_pending", "earthworms").commit();
		assertFalse(settings.findPreference("Ks").isEnabled());
		assertTrue(settings.findPreference("Kd").isEnabled());
	}

	@Test
	public void firstVisitAfterAnUpgradeShowsTheNewsOnce() {
		// A stored value of 3 is older than the 4 the visit writes, so the screen treats this
		// visit as the first after an upgrade.
		prefs.edit().putInt(WallpaperSettings.LAST_VISIT_KEY, 3).commit();
		openSettings();
		AlertDialog news = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("News", shadowOf(news).getTitle().toString());
		assertEquals(4, prefs.getInt(WallpaperSettings.LAST_VISIT_KEY, 0));

		closeSettings();
		// Resetting forgets the first dialog, so the null check sees only the second visit.
		ShadowAlertDialog.reset();
		openSettings();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void openingSettingsCancelsTheNotice() {
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posts a notice under NOTIFICATION_NEW_SETTINGS so the test can see the screen cancel it.
		notifications.notify(WallpaperSettings.NOTIFICATION_NEW_SETTINGS, new Notification());
		openSettings();
		assertNull(shadowOf(notifications).getNotification(0));
	}

	/** Taps a dialog button; the dialog hands the tap on through the main looper. */
	private static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void unlockAsksBillingAndShowsCannotConnect() {
		// Setting 4 keeps the upgrade news from opening above the billing dialog.
		prefs.edit().putInt(WallpaperSettings.LAST_VISIT_KEY, 4).commit();
		WormSettings settings = openSettings();
		// Billing cannot be reached in this environment, so the test expects the cannot-connect
		// dialog.
		settings.findViewById(R.id.button_unlock).performClick();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.cannot_connect_title), shadowOf(dialog).getTitle().toString());
		// The negative button opens the billing help page as a VIEW intent.
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		Intent help = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		assertEquals("https://wallpapers.example/help/en/us/billing.html", help.getDataString());
	}

	@Test
	public void rateGetMoreAndSetWallpaperStartTheirActivities() {
		WormSettings settings = openSettings();

		settings.findViewById(R.id.button_rate).performClick();
		Intent rate = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		// The rate address ends with the app's own package id.
		assertEquals("https://play.google.com/store/apps/details?id=com.zalbevex.canofworms", rate.getDataString());

		settings.findViewById(R.id.button_getmore).performClick();
		Intent more = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		// Only the prefix of the developer address is checked.
		assertTrue(more.getDataString().startsWith("https://play.google.com/store/apps/developer"));

		settings.findViewById(R.id.button_setwallpaper).performClick();
		// Set Wallpaper shows a toast and then starts the live wallpaper chooser.
		assertEquals("Choose 'Can of Worms' from the list to set it as your wallpaper.", ShadowToast.getTextOfLatestToast());
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(settings).getNextStartedActivity().getAction());
	}

	/** Opens the theme picker and returns its tile for the theme at index. */
	private static View tile(SelectAnimationPreference picker, int index) {
		GridView grid = picker.getDialog().findViewById(R.id.grid);
		// A null convertView makes the adapter build a fresh tile instead of reusing one.
		return grid.getAdapter().getView(index, null, grid);
	}

	private static int createdFrom(android.graphics.drawable.Drawable drawable) {
		// Gives the resource the drawable was created from, so tests compare drawables by id.
		return shadowOf(drawable).getCreatedFromResId();
	}

	@Test
	public void themePickerShowsTilesAndSelectsAFreeTheme() {
		// snakes2 is chosen beforehand, so its tile must show the selected border.
		prefs.edit().putInt(WallpaperSettings.LAST_VISIT_KEY, 4).putString("anim_pending", "snakes2").commit();
		WormSettings settings = openSettings();
		SelectAnimationPreference picker = (SelectAnimationPreference) settings.findPreference("anim_pending");
		picker.performClick(settings.getPreferenceScreen());

		View earthworms = tile(picker, 0);
		assertEquals(R.drawable.earthworms_thumb, createdFrom(earthworms.getBackground()));
		assertEquals(R.drawable.tileborder_unselected, createdFrom(earthworms.findViewById(R.id.frame).getBackground()));
		// Earthworms at index 0 is free, so its premium badge stays hidden.
		assertEquals(View.INVISIBLE, earthworms.findViewById(R.id.premium).getVisibility());
		View snakes2 = tile(picker, 2);
		assertEquals(R.drawable.tileborder_selected, createdFrom(snakes2.findViewById(R.id.frame).getBackground()));
		assertEquals(View.VISIBLE, snakes2.findViewById(R.id.premium).getVisibility());

		earthworms.performClick();
		assertEquals("earthworms", prefs.getString("anim_pending", null));
		// Choosing a free theme stores it and closes the picker.
		assertFalse(picker.getDialog().isShowing());
	}

	@Test
	public void premiumThemeOffersFreeTrialAndGetPremium() {
		prefs.edit().putInt(WallpaperSettings.LAST_VISIT_KEY, 4).commit();
		WormSettings settings = openSettings();
		SelectAnimationPreference picker = (SelectAnimationPreference) settings.findPreference("anim_pending");
		picker.performClick(settings.getPreferenceScreen());

		// Index 3 is snakes3, a premium theme, so tapping it opens the offer dialog.
		tile(picker, 3).performClick();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.theme_included_premium), shadowOf(offer).getMessage().toString());
		assertEquals("Free Trial", offer.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		press(offer, DialogInterface.BUTTON_POSITIVE);
		// The Free Trial button stores the premium theme straight away.
		assertEquals("snakes3", prefs.getString("anim_pending", null));

		// The picker closed after the choice, so it is opened again.
		picker.performClick(settings.getPreferenceScreen());
		tile(picker, 5).performClick();
		AlertDialog getPremium = ShadowAlertDialog.getLatestAlertDialog();
		// The neutral button both stores snakes5 and starts billing.
		press(getPremium, DialogInterface.BUTTON_NEUTRAL);
		assertEquals("snakes5", prefs.getString("anim_pending", null));
		// billing is refused
		assertEquals(app.getString(R.string.cannot_connect_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void themeNotIncludedIsDownloadedThenDeleted() throws Exception {
		prefs.edit().putInt(WallpaperSettings.LAST_VISIT_KEY, 4).commit();
		WormSettings settings = openSettings();
		// a picker whose first theme, earthworms, is neither included nor premium
		AttributeSet attrs = Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.key, "anim_extra")
				.addAttribute(android.R.attr.entries, "@array/anims")
				.addAttribute(android.R.attr.entryValues, "@array/animvalues")
				.addAttribute(R.attr.appName, "@string/app_name")
				.addAttribute(R.attr.packageUrl, "@string/package_url")
				.addAttribute(R.attr.included, "@array/anim_premium")
				.addAttribute(R.attr.premium, "@array/anim_premium")
				.build();
		// Built from attributes instead of XML, then added to the screen so it is attached like
		// the preferences from XML.
		SelectAnimationPreference picker = new SelectAnimationPreference(settings, attrs);
		settings.getPreferenceScreen().addPreference(picker);

		picker.performClick(settings.getPreferenceScreen());
		View tile = tile(picker, 0);
		// A theme that is not yet downloaded shows the download icon.
		assertEquals(R.drawable.ic_action_download, createdFrom(((ImageView) tile.findViewById(R.id.icon)).getDrawable()));
		// the tile of included snakes1, which hides its icon, scrolled round to show earthworms
		GridView grid = picker.getDialog().findViewById(R.id.grid);
		View recycled = grid.getAdapter().getView(0, tile(picker, 1), grid);
		// A recycled tile must make the icon visible again.
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.icon).getVisibility());
		tile.performClick();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.theme_download_warning_premium), shadowOf(offer).getMessage().toString());
		// Confirming the warning stores the theme and starts its download.
		press(offer, DialogInterface.BUTTON_POSITIVE);
		assertEquals("earthworms", prefs.getString("anim_extra", null));
		assertEquals(DownloadTracker.PACKAGESTATUS_DOWNLOADING, picker.getDownloadTracker().getPackageStatus("earthworms"));

		picker.performClick(settings.getPreferenceScreen());
		tile = tile(picker, 0);
		// While the download runs, the tile shows the history icon.
		assertEquals(android.R.drawable.ic_menu_recent_history, createdFrom(((ImageView) tile.findViewById(R.id.icon)).getDrawable()));
		tile.performClick();
		assertEquals(app.getString(R.string.theme_downloading),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		File zip = File.createTempFile("earthworms", ".zip");
		// A zip with a single scene.json entry is handed to DownloadsProvider as the downloaded
		// package.
		DownloadsProvider.deliver(DownloadsProvider.zip(zip, "scene.json", "{}"));
		// The download id is stored under packagedownload_ plus the theme name, and -1 means none.
		long id = prefs.getLong("packagedownload_earthworms", -1);
		DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		((ShadowDownloadManager.ShadowRequest) Shadow.extract(shadowOf(downloads).getRequest(id)))
				.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// The tracker reads the status again, so it sees the download as successful.
		picker.getDownloadTracker().queryDownloadStatus(false);

		ImageView icon = tile(picker, 0).findViewById(R.id.icon);
		// A finished download shows the delete icon.
		assertEquals(R.drawable.ic_action_delete, createdFrom(icon.getDrawable()));
		icon.performClick();
		// Confirming the delete returns the theme to missing and removes its directory.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(DownloadTracker.PACKAGESTATUS_MISSING, picker.getDownloadTracker().getPackageStatus("earthworms"));
		assertFalse(picker.getDownloadTracker().getPackageDir("earthworms").exists());
		// The temporary zip is removed by hand.
		zip.delete();
	}

	@Test
	public void launcherHintPointsAtTheChooserAndFinishes() {
		// Setup alone runs the hint: it shows the toast, starts the chooser and finishes.
		SetWallpaperHintActivity hint = Robolectric.buildActivity(SetWallpaperHintActivity.class).setup().get();
		assertEquals("Choose 'Can of Worms' from the list to start the Live Wallpaper.", ShadowToast.getTextOfLatestToast());
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(hint).getNextStartedActivity().getAction());
		assertTrue(hint.isFinishing());
	}
}
