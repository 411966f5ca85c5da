/*
 * Robolectric tests of WallpaperRenderer's licence state and frame pacing. The licence tests call
 * setupLicenseCheck on a renderer and then onSurfaceCreated, which is where the licensed flag
 * changes. The pacing test sets a target rate and calls measureUpdateTime twice, advancing
 * Robolectric's SystemClock between calls to control how long the renderer thinks the frame took.
 */
package com.zalbevex.androidlib.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** Job 21: the licence check a renderer sets up, and its frame pacing. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperRendererTest {
	/**
	 * Passed unchanged to setupLicenseCheck in both licence tests.
	 */
	private static final byte[] SALT = {3, 1, 4, 1, 5, 9, 2, 6};
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void deviceId() {
		// Stores a fixed ANDROID_ID in Robolectric's secure settings before each test.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
	}

	@Test
	public void licenceServerRefusesSoTheRendererIsNotLicensed() {
		WallpaperRenderer renderer = new WallpaperRenderer(app);
		renderer.setupLicenseCheck(SALT, false);
		// Before any surface exists the renderer still reports licensed; the refusal appears only
		// once onSurfaceCreated runs.
		assertTrue(renderer.isLicensed());
		renderer.onSurfaceCreated(null, null);
		assertFalse(renderer.isLicensed());
		// every new surface asks again
		renderer.onSurfaceCreated(null, null);
		assertFalse(renderer.isLicensed());
		renderer.release();
	}

	@Test
	public void skippedOrUnsetCheckLeavesTheRendererLicensed() {
		WallpaperRenderer skipped = new WallpaperRenderer(app);
		// Passing true skips the check.
		skipped.setupLicenseCheck(SALT, true);
		skipped.onSurfaceCreated(null, null);
		assertTrue(skipped.isLicensed());

		WallpaperRenderer unset = new WallpaperRenderer(app);
		// This renderer never had setupLicenseCheck called on it at all.
		unset.onSurfaceCreated(null, null);
		assertTrue(unset.isLicensed());
	}

	@Test
	public void framesArePacedToTheTargetRate() {
		WallpaperRenderer renderer = new WallpaperRenderer(app);
		// The default target is 15 frames per second, and integer division gives 1000 / 15 = 66
		// ms.
		assertEquals(1000 / 15, renderer.getTargetRefresh());
		renderer.setTargetFPS(4);
		// At 4 frames per second, 1000 / 4 = 250 ms per frame.
		assertEquals(250, renderer.getTargetRefresh());

		// The first call sets the reference time, so its result is not checked.
		renderer.measureUpdateTime(true);
		// no time has passed since: the whole frame is slept away
		long start = System.nanoTime();
		assertEquals(0f, renderer.measureUpdateTime(true), 0);
		// The 240 ms bound leaves 10 ms of slack below the 250 ms frame.
		assertTrue(System.nanoTime() - start >= 240_000_000L);

		// 200 ms of the frame went on drawing: only the rest is slept
		ShadowSystemClock.advanceBy(Duration.ofMillis(200));
		start = System.nanoTime();
		// The result is in seconds: 200 ms gives 0.2, and 250 - 200 leaves about 50 ms to sleep,
		// which the bound of 45 to 200 ms checks.
		assertEquals(0.2f, renderer.measureUpdateTime(true), 1e-6f);
		long slept = System.nanoTime() - start;
		assertTrue(slept >= 45_000_000L && slept < 200_000_000L);
	}
}
