/*
 * Robolectric tests of DownloadTracker for three packages: "free", "paid" and "builtin". The first
 * int array marks "builtin" as included, and the second marks "paid" and "builtin" as premium. The
 * tracker saves each download id under "packagedownload_<name>". Tests set the DownloadManager
 * shadow's status for that id and then call queryDownloadStatus. The tests check a single enqueue
 * per package, unzipping into the package dir, which entries are written, status changes reported
 * to the listener, toasts, removal of the saved id, and deleting packages.
 */
package com.zalbevex.androidlib.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Job 7: theme packages downloaded, installed, reset and deleted. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTrackerTest {
	/**
	 * Gives each test a fresh folder to build its zip in, deleted after the test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private final DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
	/**
	 * Package zips are fetched from the base URL plus the name plus ".zip".
	 */
	private final DownloadTracker tracker = new DownloadTracker("Themes", app, "https://wallpapers.example/p/",
			new String[] {"free", "paid", "builtin"}, new int[] {0, 0, 1}, new int[] {0, 1, 1});
	private final List<String> changes = new ArrayList<>();

	{
		// Each status change is recorded as "name status" in the order the listener is called.
		tracker.setOnPackageStatusChangedListener((name, status) -> changes.add(name + " " + status));
	}

	/**
	 * Finds the request through the id the tracker saved. The id must still be saved, so this has
	 * to be called before a query removes it.
	 */
	private void finishDownload(String name, int status) {
		long id = prefs.getLong("packagedownload_" + name, -1);
		ShadowDownloadManager.ShadowRequest request = Shadow.extract(shadowOf(downloads).getRequest(id));
		request.setStatus(status);
	}

	@Test
	public void downloadIsEnqueuedOnceThenUnzippedIntoThePackageDir() throws Exception {
		tracker.startDownload("free");
		// The second call, while the package is already downloading, must not enqueue another
		// request.
		tracker.startDownload("free");
		assertEquals(1, shadowOf(downloads).getRequestCount());
		long id = prefs.getLong("packagedownload_free", -1);
		ShadowDownloadManager.ShadowRequest request = Shadow.extract(shadowOf(downloads).getRequest(id));
		assertEquals("https://wallpapers.example/p/free.zip", request.getUri().toString());
		assertEquals(DownloadTracker.PACKAGESTATUS_DOWNLOADING, tracker.getPackageStatus("free"));

		// Entries come in name/content pairs. "textures/" with empty content is a folder entry,
		// "../outside.txt" points above the package dir, and "meshes/" has no folder entry of its
		// own.
		DownloadsProvider.deliver(DownloadsProvider.zip(folder.newFile("free.zip"),
				"scene.json", "{}", "textures/", "", "textures/skin.txt", "skin", "../outside.txt", "escape",
				"meshes/worm.cgeo", "mesh"));
		finishDownload("free", DownloadManager.STATUS_SUCCESSFUL);
		tracker.queryDownloadStatus(true);

		File dir = tracker.getPackageDir("free");
		assertTrue(new File(dir, "scene.json").isFile());
		assertTrue(new File(dir, "textures/skin.txt").isFile());
		// a folder without its own entry
		assertTrue(new File(dir, "meshes/worm.cgeo").isFile());
		// The "../" entry must not be written next to the package dir.
		assertFalse(new File(dir.getParentFile(), "outside.txt").exists());
		assertEquals(DownloadTracker.PACKAGESTATUS_INSTALLED, tracker.getPackageStatus("free"));
		assertEquals("Download Successful", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("free 1", "free 2", "free 3"), changes);
		// After the download succeeds the saved id is removed, so no later query sees it again.
		assertFalse(prefs.contains("packagedownload_free"));

		// Returns true only when there was something to delete, so the repeat call below returns
		// false.
		assertTrue(tracker.deletePackage("free"));
		assertFalse(dir.exists());
		assertEquals(DownloadTracker.PACKAGESTATUS_MISSING, tracker.getPackageStatus("free"));
		assertFalse(tracker.deletePackage("free"));
	}

	@Test
	public void failedDownloadIsResetSoItCanStartAgain() {
		tracker.startDownload("paid");
		finishDownload("paid", DownloadManager.STATUS_FAILED);
		tracker.queryDownloadStatus(true);
		// The toast text is checked exactly as the tracker shows it.
		assertEquals("Download Failed: Unkown Error", ShadowToast.getTextOfLatestToast());
		assertEquals(DownloadTracker.PACKAGESTATUS_MISSING, tracker.getPackageStatus("paid"));
		// With the id gone and the status back to missing, the next start enqueues a second
		// request.
		assertFalse(prefs.contains("packagedownload_paid"));

		tracker.startDownload("paid");
		assertEquals(2, shadowOf(downloads).getRequestCount());
	}

	@Test
	public void pausedAndPendingDownloadsToastAndKeepWaiting() {
		tracker.startDownload("paid");
		finishDownload("paid", DownloadManager.STATUS_PAUSED);
		tracker.queryDownloadStatus(true);
		// Only the start of the text is checked; the paused message may go on after it.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Download Paused"));

		finishDownload("paid", DownloadManager.STATUS_PENDING);
		tracker.queryDownloadStatus(true);
		assertEquals("Download Pending", ShadowToast.getTextOfLatestToast());

		// no toasts when asked for none
		ShadowToast.reset();
		// With false, the same query shows no toast, and a paused or pending download stays
		// downloading.
		tracker.queryDownloadStatus(false);
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals(DownloadTracker.PACKAGESTATUS_DOWNLOADING, tracker.getPackageStatus("paid"));
	}

	@Test
	public void includedPackagesAreInstalledAndUnknownOnesRefused() {
		assertEquals(DownloadTracker.PACKAGESTATUS_INSTALLED, tracker.getPackageStatus("builtin"));
		// An included package is already installed, so starting it enqueues nothing.
		tracker.startDownload("builtin");
		assertEquals(0, shadowOf(downloads).getRequestCount());
		assertTrue(tracker.isPremium("paid"));
		assertFalse(tracker.isPremium("free"));
		// packageExists just answers false for an unknown name, while isIncluded throws with the
		// name in quotes.
		assertFalse(tracker.packageExists("other"));
		try {
			tracker.isIncluded("other");
			throw new AssertionError("an unknown package was taken");
		} catch (IllegalArgumentException expected) {
			assertEquals("Package not found: 'other'", expected.getMessage());
		}
	}
}
