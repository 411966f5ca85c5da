/*
 * Shows a preview image above a seek bar whose track is painted as a hue rainbow, and reads the
 * bar's progress as a hue in degrees. Each progress change recolours the preview drawable with a
 * hue-shift colour filter. The registered listener is told only when the stored hue differs from
 * the one before. setHue drives the bar the other way.
 */
package com.zalbevex.androidlib.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.zalbevex.androidlib.R;
import com.zalbevex.androidlib.general.ColorFilterGenerator;

public class HueSelectView extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
	private int mHue;
	private SeekBar mSeekBar;
	private OnHueChangedListener mOnHueChangedListener;
	private ImageView mImageView;
	private Drawable mPreviewDrawable;

	/**
	 * Builds the gradient for the bar's current size, so the seven stops always span its full
	 * width. The stops run red, yellow, green, cyan, blue, magenta and back to red at roughly
	 * sixth steps, the order of hues around the colour wheel.
	 */
	private ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {
		@Override
		public Shader resize(int width, int height) {
			LinearGradient lg = new LinearGradient(0, 0, width, 0,
					new int[] {
							Color.parseColor("#FFFF0000"), 
							Color.parseColor("#FFFFFF00"),
							Color.parseColor("#FF00FF00"), 
							Color.parseColor("#FF00FFFF"), 
							Color.parseColor("#FF0000FF"), 
							Color.parseColor("#FFFF00FF"),
							Color.parseColor("#FFFF0000") },
							new float[] { 0, 0.17f, .34f, .5f, .66f, .82f, 1 }, Shader.TileMode.REPEAT);
			return lg;
		}
	};

	public HueSelectView(Context context, Drawable previewDrawable) {
		super(context);

		setOrientation(VERTICAL);

		View view = inflate(context, R.layout.hueselectview, null);
		addView(view, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		mImageView = (ImageView) findViewById(R.id.previewView);
		mPreviewDrawable = previewDrawable;
		mImageView.setImageDrawable(previewDrawable);

		// Eight radii give each of the four corners a 5-pixel x and y radius.
		ShapeDrawable d = new ShapeDrawable(new RoundRectShape(new float[] { 5, 5, 5, 5, 5, 5, 5, 5 }, null, null));
		d.setShaderFactory(sf);

		mSeekBar = (SeekBar) view.findViewById(R.id.seekBar);
		mSeekBar.setOnSeekBarChangeListener(this);
		mSeekBar.setProgressDrawable(d);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		int oldHue = mHue;
		// Progress 50 gives a hue of 180, which the filter below receives as a shift of 0;
		// progress 0 gives a shift of -180.
		mHue = progressToHue(progress);

		if (mPreviewDrawable != null) {
			mPreviewDrawable.setColorFilter(ColorFilterGenerator.adjustHue(mHue-180));
			mImageView.invalidate();
		}
		
		// The check comes after the filter update, so the preview is recoloured even when the hue
		// turns out unchanged.
		if(mHue != oldHue) {
			if(mOnHueChangedListener != null) {
				mOnHueChangedListener.OnHueChanged(mHue);
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	public void setOnHueChangedListener(OnHueChangedListener listener) {
		mOnHueChangedListener = listener;
	}

	public int getHue() {
		return mHue;
	}

	public void setHue(int hue) {
		// mHue is stored first, so if the bar position then changes, onProgressChanged compares
		// against the new value and overwrites it with the truncated round trip. For example,
		// setHue(359) gives progress 99 and a stored hue of 356.
		mHue = hue;
		mSeekBar.setProgress(hueToProgress(hue));
		mImageView.invalidate();
	}

	private int hueToProgress(int hue) {
		// Both conversions truncate, so a hue can come back up to three degrees lower: 359 / 3.6 =
		// 99.7 becomes 99, and 99 * 3.6 = 356.4 becomes 356.
		return (int) (hue / 3.6f);
	}

	private int progressToHue(int progress) {
		return (int) (progress * 3.6);
	}

	public interface OnHueChangedListener {
		public void OnHueChanged(int hue);
	}
}
