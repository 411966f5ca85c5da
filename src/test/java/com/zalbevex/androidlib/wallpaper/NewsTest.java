/*
 * Robolectric tests for the news dialog a settings screen shows and for the download helpers
 * behind it. A loopback HttpServer answers from the PAGES map by request path. A URL stream
 * handler factory, installed once per JVM, sends https requests for wallpapers.example to that
 * server, so the code's fixed addresses reach it. Each test clears PAGES in startServer, adds the
 * pages it needs, then opens the screen through open(). closeSettings tears the activity down
 * after each test, and some tests also call it partway through so they can open the screen again.
 */
package com.zalbevex.androidlib.wallpaper;

import static com.zalbevex.androidlib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;
import com.zalbevex.androidlib.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** Job 22: news for settings screens that enable it, and the downloads behind it. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	/**
	 * Gives each test fresh, empty files as downloadFile targets; JUnit deletes them after the
	 * test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A settings screen that keeps the news on, as a subclass may. */
	public static class NewsSettings extends WallpaperSettings {
		@Override
		protected WallpaperRenderer onCreateRenderer() {
			return new WallpaperRenderer(this);
		}

		@Override
		protected int getPreferenceXml() {
			return R.xml.settings;
		}

		@Override
		protected int getPreferenceLayout() {
			return R.layout.wallpaperpreferences;
		}
	}

	/** What the server on this machine answers, by path. */
	private static final Map<String, byte[]> PAGES = new HashMap<>();
	/**
	 * Static and never stopped, because the handler factory captures its port and can only be
	 * installed once.
	 */
	private static HttpServer sServer;

	/**
	 * The news address is fixed in the code; here its host resolves to this machine. Installed once
	 * for the whole run, since Java takes one handler factory.
	 */
	private static synchronized int server() throws IOException {
		// Java allows setURLStreamHandlerFactory only once per JVM and throws an Error on a second
		// call, so all setup sits behind this null check.
		if (sServer == null) {
			// Port 0 lets the system pick a free port, and backlog 0 takes the system default.
			sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			sServer.createContext("/", exchange -> {
				// The lookup uses only the path, so any query string is ignored; an unknown path
				// gives null and then a 404.
				byte[] page = PAGES.get(exchange.getRequestURI().getPath());
				exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
				// A length of -1 tells HttpServer that no body follows; a 200 sends the exact page
				// length.
				exchange.sendResponseHeaders(page == null ? 404 : 200, page == null ? -1 : page.length);
				if (page != null)
					try (OutputStream out = exchange.getResponseBody()) {
						out.write(page);
					}
				// Closing the exchange finishes the response, including on a 404 where no body
				// stream was opened.
				exchange.close();
			});
			sServer.start();
			int port = sServer.getAddress().getPort();
			// Returning null for every protocol except https leaves Java's built-in handlers in
			// charge, so the rerouted http URL below still opens normally.
			URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
				@Override
				protected URLConnection openConnection(URL url) throws IOException {
					// An https request to any other host fails at once, so no test reaches a real
					// network.
					if (!"wallpapers.example".equals(url.getHost()))
						throw new IOException("no network here");
					return new URL("http", "127.0.0.1", port, url.getFile()).openConnection();
				}
			});
			// the first connection loads Java's HTTP classes: not on the news's one-second clock
			try {
				// The root path has no page, so this warm-up request gets a 404, and the
				// IOException it throws is expected and ignored.
				new URL("https://wallpapers.example/").openStream().close();
			} catch (IOException expected) {
			}
		}
		return sServer.getAddress().getPort();
	}

	private static byte[] png() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Produces a real 2x2 PNG so that image decoding succeeds; PNG ignores the quality of 100.
		Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private ActivityController<NewsSettings> controller;

	@Before
	public void startServer() throws IOException {
		// The server and handler must exist before any page is requested. PAGES is static, so it
		// is cleared after that to drop pages left by an earlier test.
		server();
		PAGES.clear();
	}

	@After
	public void closeSettings() {
		// Null when the test never opened a screen.
		if (controller != null)
			controller.pause().stop().destroy();
	}

	private NewsSettings open() {
		controller = Robolectric.buildActivity(NewsSettings.class).setup();
		NewsSettings settings = controller.get();
		// The buttons appear only after asynchronous setup, so the method waits for the unlock
		// button before the test touches any view.
		idleUntil(() -> settings.findViewById(R.id.button_unlock) != null);
		return settings;
	}

	@Test
	public void newerNewsIsShownOnce() {
		// The icon is given as a relative name, and the test serves it under /news/, where the
		// news is fetched from.
		PAGES.put("/news", ("{\"id\": 5, \"title\": \"Snakes!\", \"text\": \"Five new themes.\","
				+ " \"icon\": \"icon.png\", \"linkpackage\": \"com.example.snakes\"}").getBytes());
		PAGES.put("/news/icon.png", png());
		NewsSettings settings = open();
		// The news arrives asynchronously, so the test waits until a dialog exists.
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		AlertDialog news = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Snakes!", shadowOf(news).getTitle().toString());
		assertEquals("Five new themes.", shadowOf(news).getMessage().toString());
		news.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The click reaches its handler through the main looper, so the looper is idled before
		// reading the started activity.
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(settings).getNextStartedActivity();
		// The linkpackage value becomes the id parameter of the store address.
		assertEquals("https://play.google.com/store/apps/details?id=com.example.snakes", store.getDataString());
		assertEquals(5, PreferenceManager.getDefaultSharedPreferences(settings).getInt(WallpaperSettings.LAST_NEWS_ID_KEY, 0));

		closeSettings();
		// Resetting forgets the first visit's dialog, so the null check below sees only dialogs
		// from the second visit.
		ShadowAlertDialog.reset();
		open();
		// give the news time to arrive again
		long end = System.currentTimeMillis() + 500;
		idleUntil(() -> System.currentTimeMillis() > end);
		// The server still offers id 5, which is not newer than the stored 5, so the second visit
		// shows no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void filesAreDownloadedAndBitmapsCachedByName() throws IOException {
		PAGES.put("/files/data.bin", "payload".getBytes());
		PAGES.put("/img/logo.png", png());
		File file = folder.newFile();
		assertTrue(WallpaperSettings.downloadFile("https://wallpapers.example/files/data.bin", file));
		assertEquals("payload", new String(Files.readAllBytes(file.toPath())));
		// A 404 makes downloadFile return false.
		assertFalse(WallpaperSettings.downloadFile("https://wallpapers.example/files/missing.bin", folder.newFile()));
		// A malformed address also returns false instead of throwing.
		assertFalse(WallpaperSettings.downloadFile("not a url", folder.newFile()));

		PAGES.put("/news", "{}".getBytes());
		NewsSettings settings = open();
		assertNotNull(settings.loadBitmap("https://wallpapers.example/img/logo.png"));
		// With every page gone, the loads that follow can only succeed from the cache.
		PAGES.clear();
		// the cached file serves, whatever the address
		assertNotNull(settings.loadBitmap("https://wallpapers.example/other/logo.png"));
		// gone.png was never fetched and is not served, so loadBitmap returns null.
		assertNull(settings.loadBitmap("https://wallpapers.example/img/gone.png"));
	}
}
