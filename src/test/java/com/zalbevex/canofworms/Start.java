/*
 * A Robolectric driver, kept out of the normal test run, that opens the launcher hint, a live
 * wallpaper engine and the settings screen, and prints what each shows. For the wallpaper it calls
 * the engine's callbacks in the order a host would, then calls the renderer's GL callbacks
 * directly with null arguments and reads private fields for the printed state. Native graphics
 * mode lets the settings window be measured, laid out and drawn into a 480x800 bitmap saved as
 * target/settings.png.
 */
package com.zalbevex.canofworms;

import static com.zalbevex.androidlib.TestSupport.field;
import static com.zalbevex.androidlib.TestSupport.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceScreen;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.widget.TextView;

import com.zalbevex.androidlib.wallpaper.GLWallpaperService;
import com.zalbevex.androidlib.wallpaper.SetWallpaperHintActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android would, in Robolectric, and prints what it shows. Run it with the
 * README's start command; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// the launcher icon
		SetWallpaperHintActivity hint = Robolectric.buildActivity(SetWallpaperHintActivity.class).setup().get();
		System.out.println("launcher: toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
		Intent chooser = shadowOf(hint).getNextStartedActivity();
		System.out.println("launcher: started " + chooser.getAction() + ", finishing: " + hint.isFinishing());

		// the live wallpaper: the host creates an engine and runs it, GLSurfaceView's thread draws
		WormService service = Robolectric.buildService(WormService.class).create().get();
		// The engine is created, given a surface and made visible, in the order a host would do
		// it.
		WallpaperService.Engine engine = service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		engine.onVisibilityChanged(true);
		// The cast is needed because getRenderer belongs to GLEngine.
		WormRenderer renderer = (WormRenderer) ((GLWallpaperService.GLEngine) engine).getRenderer();
		renderer.onSurfaceCreated(null, null);
		// A portrait size of 1080x1920 is passed as the surface size.
		renderer.onSurfaceChanged(null, 1080, 1920);
		// Several frames are drawn before the renderer's fields are read.
		for (int i = 0; i < 3; i++)
			renderer.onDrawFrame(null);
		GLWormWorld world = field(renderer, "mRenderWorld");
		// The fields read here are private, taken by reflection through TestSupport.field.
		System.out.println("wallpaper: theme " + field(renderer, "mLoadedPackage")
				+ ", camera " + world.getActiveCamera().getName()
				+ ", lock drawn " + ((Boolean) field(renderer, "mDisplayLock") && renderer.isLocked()));
		// The engine is destroyed before the settings screen opens.
		engine.onDestroy();

		// the settings screen
		WormSettings settings = Robolectric.buildActivity(WormSettings.class).setup().get();
		// The buttons are created asynchronously, so the code waits for them before printing.
		idleUntil(() -> settings.findViewById(R.id.button_unlock) != null);
		PreferenceScreen screen = settings.getPreferenceScreen();
		// Only the screen's direct children are listed; preferences nested inside them are not
		// printed.
		for (int i = 0; i < screen.getPreferenceCount(); i++)
			System.out.println("settings: preference \"" + screen.getPreference(i).getTitle() + "\"");
		for (int id : new int[] {R.id.button_unlock, R.id.button_rate, R.id.button_setwallpaper, R.id.button_getmore})
			System.out.println("settings: button \"" + ((TextView) settings.findViewById(id)).getText() + "\"");
		View root = settings.getWindow().getDecorView();
		// Exact measure specs force 480x800, and layout uses the same bounds so the drawing fills
		// the bitmap.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		// The path is relative to the working directory.
		File png = new File("target/settings.png");
		// try-with-resources closes the stream even if compress fails.
		try (FileOutputStream out = new FileOutputStream(png)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("settings: picture " + png.getPath());
	}
}
