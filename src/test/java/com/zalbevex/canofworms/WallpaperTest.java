/*
 * Runs WormService under Robolectric and plays the parts the system would play. startEngine makes
 * the host's calls on a new engine, and render and drawFrames stand in for the GL thread by
 * calling the renderer directly with null GL arguments. Tests steer theme, speed and shading
 * through the default preferences, then read private renderer, world, camera and shader state
 * through TestSupport.field. Every engine goes into a shared list so that the @After method can
 * destroy it before the service is unbound and destroyed.
 */
package com.zalbevex.canofworms;

import static com.zalbevex.androidlib.TestSupport.field;
import static com.zalbevex.androidlib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.android.internal.view.BaseSurfaceHolder;

import com.zalbevex.androidlib.billing.Purchases;
import com.zalbevex.androidlib.network.DownloadTracker;
import com.zalbevex.androidlib.opengl.GLCamera;
import com.zalbevex.androidlib.opengl.GLVideoShader;
import com.zalbevex.androidlib.wallpaper.GLWallpaperService;
import com.zalbevex.androidlib.wallpaper.WallpaperSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/** Jobs 1 to 3: the live wallpaper, its premium lock and the new-settings notice. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
	/**
	 * JUnit makes a new instance for each test, so these fields, including the engine list, start
	 * fresh every time.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	/**
	 * Engines that stopService must destroy. A test that destroys an engine itself removes it from
	 * this list first, as the first test does, so it is not destroyed twice.
	 */
	private final List<WallpaperService.Engine> engines = new ArrayList<>();
	/**
	 * Null until startService runs, which is why stopService checks it.
	 */
	private ServiceController<WormService> controller;

	private WormService startService() {
		// create() and bind() run the service's onCreate and onBind. The controller is kept so
		// that later controller.get() returns this same service and teardown can unbind it.
		controller = Robolectric.buildService(WormService.class).create().bind();
		return controller.get();
	}

	@After
	public void stopService() {
		// Engines go first. The first test shows that destroying an engine removes it from
		// service.getEngines(), so the set is emptied before the service itself is torn down.
		for (WallpaperService.Engine engine : engines)
			engine.onDestroy();
		if (controller != null)
			controller.unbind().destroy();
	}

	/** The host's part: a new engine, its surface of the given size, shown. */
	private WormRenderer startEngine(WormService service, int width, int height) {
		// The calls come in the host's order: create, surface created, surface sized, then made
		// visible. The size decides orientation, so 1920x1080 selects the landscape camera.
		WallpaperService.Engine engine = service.onCreateEngine();
		engines.add(engine);
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, width, height);
		engine.onVisibilityChanged(true);
		// Assumes every engine the service makes is a GLEngine that holds a WormRenderer.
		return (WormRenderer) ((GLWallpaperService.GLEngine) engine).getRenderer();
	}

	/** GLSurfaceView's thread: the surface's callbacks, then frames. */
	private static void render(WormRenderer renderer, int width, int height, int frames) {
		// GL10 and EGLConfig are passed as null, so these calls work only while the renderer does
		// not use them.
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, width, height);
		drawFrames(renderer, frames);
	}

	private static void drawFrames(WormRenderer renderer, int frames) {
		for (int i = 0; i < frames; i++)
			renderer.onDrawFrame(null);
	}

	private static GLWormWorld world(WormRenderer renderer) {
		return field(renderer, "mRenderWorld");
	}

	private static boolean lockDrawn(WormRenderer renderer) {
		// The lock counts as drawn only when the display flag and isLocked() are both true.
		return (Boolean) field(renderer, "mDisplayLock") && renderer.isLocked();
	}

	@Test
	public void wallpaperLoadsTheChosenThemeAndReloadsOnChange() {
		WormRenderer renderer = startEngine(startService(), 1080, 1920);
		// the engine's surface reaches the GL view that draws with this renderer
		SurfaceHolder.Callback[] callbacks = ((BaseSurfaceHolder) engines.get(0).getSurfaceHolder()).getCallbacks();
		// Exactly one callback, the GL view, is registered on the engine's surface holder.
		assertEquals(1, callbacks.length);
		assertSame(renderer, field(callbacks[0], "mRenderer"));
		render(renderer, 1080, 1920, 3);

		GLWormWorld world = world(renderer);
		// With no anim_pending preference set, the theme loaded is earthworms.
		assertEquals("earthworms", field(renderer, "mLoadedPackage"));
		assertTrue(world.findShader("wormshader") instanceof GLVideoShader);
		assertSame(world.getCamera("portrait"), world.getActiveCamera());

		prefs.edit().putString("anim_pending", "snakes2").commit();
		// Two frames are enough for a changed anim_pending to replace the whole world.
		drawFrames(renderer, 2);
		assertNotSame(world, world(renderer));
		assertEquals("snakes2", field(renderer, "mLoadedPackage"));
		assertNotNull(world(renderer).getSnakeShader());
		assertNotNull(world(renderer).findTexture("skin"));

		// a destroyed engine leaves the service's set and its renderer stops following the theme
		WormService service = controller.get();
		// The engine is removed from the list before it is destroyed so that stopService does not
		// destroy it again.
		engines.remove(0).onDestroy();
		assertTrue(service.getEngines().isEmpty());
		prefs.edit().putString("anim_pending", "snakes4").commit();
		// The destroyed engine's renderer still holds snakes2, so the write of snakes4 never
		// reached it.
		assertEquals("snakes2", field(renderer, "mPackageToLoad"));
	}

	@Test
	public void wallpaperPicksTheCameraForOrientationAndPreview() {
		WormRenderer landscape = startEngine(startService(), 1920, 1080);
		render(landscape, 1920, 1080, 2);
		assertEquals("landscape", world(landscape).getActiveCamera().getName());

		DownloadTracker tracker = new DownloadTracker("Can of Worms", app, "", app.getResources().getStringArray(R.array.animvalues),
				app.getResources().getIntArray(R.array.anim_included), app.getResources().getIntArray(R.array.anim_premium));
		// The second argument marks this renderer as a preview. It is built without a service, so
		// the test must call release() itself at the end, because stopService will not.
		WormRenderer preview = new WormRenderer(app, true, tracker);
		render(preview, 400, 400, 2);
		assertEquals("portrait_preview", world(preview).getActiveCamera().getName());
		// Width above height switches to landscape_preview. The square 400x400 surface counted as
		// portrait.
		preview.onSurfaceChanged(null, 400, 300);
		assertEquals("landscape_preview", world(preview).getActiveCamera().getName());
		preview.release();
	}

	@Test
	public void wallpaperEasesTheOffsetAndFadesIn() {
		WallpaperService.Engine engine;
		WormRenderer renderer = startEngine(startService(), 1080, 1920);
		engine = engines.get(0);
		render(renderer, 1080, 1920, 1);
		// The x offset target is 1 and the step is 0.25.
		engine.onOffsetsChanged(1f, 0f, 0.25f, 0f, 0, 0);

		// the frame after a change only clears; the next loads and closes a quarter of the gap
		drawFrames(renderer, 1);
		// From the 0.5 start, a quarter of the gap gives 0.5 + (1 - 0.5) / 4 = 0.625. The next
		// frame gives 0.625 + 0.375 / 4 = 0.71875.
		assertEquals(0.625f, (Float) field(renderer, "mOffset"), 1e-6f);
		drawFrames(renderer, 1);
		assertEquals(0.71875f, (Float) field(renderer, "mOffset"), 1e-6f);
		GLCamera camera = world(renderer).getActiveCamera();
		// portrait's scroll range is 1
		assertEquals(0.21875f, (Float) field(camera, "mOffsetX"), 1e-6f);

		// default speed 48 gives 40 fps: 25 ms a frame, and each frame fades in by 25/500
		assertEquals(25L, (long) (Long) field(renderer, "mTargetRefresh"));
		// 0.1 is two fade steps of 0.05.
		assertEquals(0.1, (Double) field(renderer, "mFade"), 1e-9);
		// Thirty more steps would pass 1, so the fade stops at 1.0.
		drawFrames(renderer, 30);
		assertEquals(1.0, (Double) field(renderer, "mFade"), 1e-9);
	}

	@Test
	public void wallpaperMapsSpeedAndShadingPreferences() {
		// speed sets the frame rate. Kd and Ks are percentages that reach the snake shader as
		// fractions.
		prefs.edit().putInt("speed", 90).putInt("Kd", 30).putInt("Ks", 80).commit();
		WormRenderer renderer = startEngine(startService(), 1080, 1920);
		render(renderer, 1080, 1920, 2);
		// 24 + 90 / 3 = 54 fps
		assertEquals(1000 / 54, (long) (Long) field(renderer, "mTargetRefresh"));
		GLVideoShader worms = (GLVideoShader) world(renderer).findShader("wormshader");
		assertEquals(0.6, worms.getParm("brightness").getValueDouble(), 1e-6);

		// Speed 0 gives the minimum of 24 fps, and 1000 / 24 = 41 ms.
		prefs.edit().putString("anim_pending", "snakes4").putInt("speed", 0).commit();
		drawFrames(renderer, 2);
		GLSnakeShader snakes = world(renderer).getSnakeShader();
		assertEquals(0.3f, (Float) field(snakes, "mKd"), 1e-6f);
		assertEquals(0.8f, (Float) field(snakes, "mKs"), 1e-6f);
		assertEquals(1000 / 24, (long) (Long) field(renderer, "mTargetRefresh"));

		// changing only the shading keeps the world
		GLWormWorld world = world(renderer);
		// Only the shading changes here. The same world is kept, and the same snakes shader object
		// gets Ks 10 / 100 = 0.1.
		prefs.edit().putInt("Ks", 10).commit();
		drawFrames(renderer, 2);
		assertSame(world, world(renderer));
		assertEquals(0.1f, (Float) field(snakes, "mKs"), 1e-6f);
	}

	@Test
	public void premiumThemeIsLockedUntilPremiumIsOwned() {
		// snakes1 is a premium theme, and nothing has been bought, so the lock is drawn.
		prefs.edit().putString("anim_pending", "snakes1").commit();
		WormRenderer renderer = startEngine(startService(), 1080, 1920);
		render(renderer, 1080, 1920, 2);
		assertTrue(lockDrawn(renderer));

		// Switching to an included theme clears the lock without any purchase.
		prefs.edit().putString("anim_pending", "earthworms").commit();
		drawFrames(renderer, 2);
		assertFalse(lockDrawn(renderer));
	}

	@Test
	public void ownedPremiumUnlocksRunningAndNewEngines() {
		// The purchase is recorded before the service starts.
		Purchases.record(app, "premium");
		prefs.edit().putString("anim_pending", "snakes1").commit();
		WormService service = startService();
		WormRenderer running = startEngine(service, 1080, 1920);
		render(running, 1080, 1920, 2);

		// the purchase database is read off the main thread, and the answer posted back
		idleUntil(() -> !running.isLocked());
		assertFalse(lockDrawn(running));
		// An engine started after the answer arrived is unlocked at once, with no waiting.
		assertFalse(startEngine(service, 1080, 1920).isLocked());
	}

	private void makeActiveWallpaper() {
		// setWallpaperComponent needs this permission.
		shadowOf(app).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
		WallpaperManager.getInstance(app).setWallpaperComponent(new ComponentName(app, WormService.class));
	}

	@Test
	public void noticeIsPostedOncePerBuildWhileThisIsTheWallpaper() {
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		WormService service = startService();

		startEngine(service, 1080, 1920);
		// No notice is posted while another component is the active wallpaper.
		assertNull(shadowOf(notifications).getNotification(WallpaperSettings.NOTIFICATION_NEW_SETTINGS));

		makeActiveWallpaper();
		startEngine(service, 1080, 1920);
		assertNotNull(shadowOf(notifications).getNotification(0));

		// Once the notice is cancelled, a later engine does not post it again.
		notifications.cancel(0);
		startEngine(service, 1080, 1920);
		assertNull(shadowOf(notifications).getNotification(0));
	}

	@Test
	public void noNoticeAfterSettingsWereVisitedInThisBuild() {
		// A settings visit is stored before any engine starts, so the first engine already finds
		// it recorded.
		prefs.edit().putInt(WallpaperSettings.LAST_VISIT_KEY, 4).commit();
		makeActiveWallpaper();
		startEngine(startService(), 1080, 1920);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(notifications).getNotification(0));
	}
}
