/*
 * Drives the hue and saturation dialog preferences and the video preference inside a
 * PreferenceActivity built by Robolectric. State is read back from shared preferences, view
 * getters, colour matrices, drawn pixels and the video view's shadow. The helpers give each
 * preference its key and one custom attribute, and add it to the screen so it binds to the
 * activity's preference manager. A colour matrix is applied to a colour by hand so hue turns can
 * be checked as HSV angles.
 */
package com.zalbevex.androidlib.preferences;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.zalbevex.androidlib.R;
import com.zalbevex.androidlib.general.ColorFilterGenerator;
import com.zalbevex.androidlib.view.HueSelectView;
import com.zalbevex.androidlib.view.SaturationSelectView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVideoView;

/** Jobs 9 to 11: the hue and saturation pickers and the video preference. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
	/** A screen that holds the preferences, as an app's settings would. */
	public static class Host extends PreferenceActivity {
	}

	/**
	 * JUnit makes a new instance per test, so each test gets a fresh activity and screen.
	 */
	private final PreferenceActivity activity = Robolectric.buildActivity(Host.class).setup().get();
	private final PreferenceScreen screen = activity.getPreferenceManager().createPreferenceScreen(activity);

	/**
	 * Sets android:key and one custom attribute, as the XML declaring a preference would.
	 */
	private AttributeSet attrs(String key, int attr, String value) {
		return Robolectric.buildAttributeSet().addAttribute(android.R.attr.key, key).addAttribute(attr, value).build();
	}

	/**
	 * Adding the preference to the screen binds it to the activity's preference manager, which
	 * getSharedPreferences needs.
	 */
	private <T extends Preference> T attach(T preference) {
		screen.addPreference(preference);
		return preference;
	}

	/**
	 * Reads the colour matrix back out of the drawable's filter; the cast fails if the filter is
	 * not a ColorMatrixColorFilter.
	 */
	private static ColorMatrix matrixOf(Drawable drawable) {
		ColorMatrix matrix = new ColorMatrix();
		((ColorMatrixColorFilter) drawable.getColorFilter()).getColorMatrix(matrix);
		return matrix;
	}

	@Test
	public void hueSliderPersistsTheHueAndTintsThePreview() {
		HueDialogPreference preference = attach(new HueDialogPreference(activity, attrs("hue", R.attr.previewImage, "@drawable/thumbnail")));
		HueSelectView view = (HueSelectView) preference.onCreateDialogView();
		SeekBar bar = view.findViewById(R.id.seekBar);
		Drawable preview = ((android.widget.ImageView) view.findViewById(R.id.previewView)).getDrawable();

		bar.setProgress(25);
		// Progress 0 to 100 maps to 0 to 360 degrees, so 25 gives 90, stored as soon as the bar
		// moves.
		assertEquals(90, view.getHue());
		assertEquals(90, preference.getSharedPreferences().getInt("hue", -1));
		// the preview is turned by the hue less 180
		assertArrayEquals(matrixArray(-90), matrixOf(preview).getArray(), 1e-6f);
		bar.setProgress(0);
		assertEquals(0, preference.getSharedPreferences().getInt("hue", -1));

		bar.setProgress(100);
		assertEquals(360, view.getHue());
		// The positive button stores the current hue, here 360.
		preference.onClick(null, DialogInterface.BUTTON_POSITIVE);
		assertEquals(360, preference.getSharedPreferences().getInt("hue", -1));
	}

	private static float[] matrixArray(float degrees) {
		ColorMatrix matrix = new ColorMatrix();
		((ColorMatrixColorFilter) ColorFilterGenerator.adjustHue(degrees)).getColorMatrix(matrix);
		return matrix.getArray();
	}

	/** The colour that the matrix makes of an opaque colour. */
	private static int apply(float[] m, int color) {
		int[] in = {Color.red(color), Color.green(color), Color.blue(color), Color.alpha(color)};
		int[] out = new int[4];
		for (int row = 0; row < 4; row++) {
			float v = m[row * 5 + 4];
			for (int i = 0; i < 4; i++)
				v += m[row * 5 + i] * in[i];
			out[row] = Math.round(Math.max(0, Math.min(255, v)));
		}
		return Color.argb(out[3], out[0], out[1], out[2]);
	}

	@Test
	public void hueFilterTurnsHuesAndKeepsColoursAtZero() {
		int orange = Color.rgb(230, 120, 40);
		// A hue of 0 leaves a colour unchanged.
		assertEquals(orange, apply(matrixArray(0), orange));
		float[] turned = new float[3];
		Color.colorToHSV(apply(matrixArray(120), Color.rgb(200, 40, 40)), turned);
		// A red of (200, 40, 40) turned by 120 lands within 12 degrees of hue 120, and turned by
		// -120 within 12 of hue 240.
		assertEquals(120, turned[0], 12);
		Color.colorToHSV(apply(matrixArray(-120), Color.rgb(200, 40, 40)), turned);
		assertEquals(240, turned[0], 12);
	}

	/**
	 * Native graphics mode makes the bar's drawable render real pixels later in this test.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void saturationPickerReadsHueFromXmlAndPersistsItsValue() {
		SaturationDialogPreference preference = attach(new SaturationDialogPreference(activity, attrs("sat", R.attr.hue, "200")));
		SaturationSelectView view = (SaturationSelectView) preference.onCreateDialogView();
		// The hue 200 comes from the hue XML attribute.
		assertEquals(200, view.getHue());
		// nothing stored yet: full saturation
		assertEquals(100, view.getSaturation());

		((SeekBar) view.findViewById(R.id.seekBar)).setProgress(70);
		// The bar's progress of 70 is stored under the key when the positive button is pressed.
		preference.onClick(null, DialogInterface.BUTTON_POSITIVE);
		assertEquals(70, preference.getSharedPreferences().getInt("sat", -1));

		// laid out as the open dialog shows it, then given a new hue: the bar ends in that hue
		view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		// A 200 pixel wide layout gives the progress drawable real bounds to draw into.
		view.layout(0, 0, 200, view.getMeasuredHeight());
		preference.setHue(30);
		assertEquals(30, view.getHue());
		Drawable bar = ((SeekBar) view.findViewById(R.id.seekBar)).getProgressDrawable();
		Bitmap bitmap = Bitmap.createBitmap(200, view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		bar.draw(new Canvas(bitmap));
		float[] hsv = new float[3];
		// Samples 8 pixels in from the bar's right end on its middle row, where the hue must be 30
		// within 3 degrees.
		Color.colorToHSV(bitmap.getPixel(bar.getBounds().right - 8, bar.getBounds().centerY()), hsv);
		assertEquals(30, hsv[0], 3);
	}

	@Test
	public void videoLoopsItsResourceAndTouchOpensTheTarget() {
		VideoPreference preference = attach(new VideoPreference(activity, attrs("video", R.attr.videoResource, "@raw/plane")));
		View row = preference.getView(null, new FrameLayout(activity));
		VideoView video = row.findViewById(R.id.videoview);
		ShadowVideoView shadow = shadowOf(video);
		// The video URI is built from the application's package and the raw resource named in XML.
		assertEquals("android.resource://com.zalbevex.canofworms/raw/plane", shadow.getVideoURIString());
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
		video.pause();
		shadow.getOnCompletionListener().onCompletion(null);
		// After a pause, the completion listener starts the video again, so it loops.
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());

		MotionEvent down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0);
		try {
			// A touch before any target URI is set throws instead of starting anything.
			preference.onTouch(video, down);
			fail("a touch without a target was taken");
		} catch (RuntimeException expected) {
			assertEquals("No Target URI Set!", expected.getMessage());
		}
		preference.setTargetUri(Uri.parse("https://wallpapers.example/video"));
		// With a target set, the touch is consumed and opens an ACTION_VIEW intent for that URI.
		assertTrue(preference.onTouch(video, down));
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("https://wallpapers.example/video", opened.getDataString());
	}
}
