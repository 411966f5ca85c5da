/*
 * Shows a seek bar whose track fades from mid grey to the fully saturated colour of a given hue,
 * and reads the bar's progress as the saturation. The gradient factory reads mHue each time it
 * runs, so setHue only has to store the new hue and rebuild the shader by hand. Only changes made
 * by the user's drags are reported to the listener.
 */
package com.zalbevex.androidlib.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.zalbevex.androidlib.R;

public class SaturationSelectView extends LinearLayout {
	private int mHue;
	private SeekBar mSeekBar;
	private OnSaturationChangedListener mOnSaturationChangedListener;
	private ShapeDrawable.ShaderFactory sf;
	private ShapeDrawable mBar;

	public SaturationSelectView(Context context, int saturation, int hue) {
		super(context);
		mHue = hue;
		
		// Reads mHue on every call rather than capturing the constructor argument, so a later
		// setHue changes the next gradient it builds.
		sf = new ShapeDrawable.ShaderFactory() {
			@Override
			public Shader resize(int width, int height) {
				// Saturation and value are both 1 at the right end, so it shows the pure hue at
				// full brightness.
				LinearGradient lg = new LinearGradient(0, 0, width,	0,
						new int[] {
								Color.parseColor("#FF808080"), 
								Color.HSVToColor(new float[] { mHue, 1.0f, 1.0f })},
								new float[] { 0, 1 }, Shader.TileMode.REPEAT);
				return lg;
			}
		};
		
		setOrientation(VERTICAL);

		// Reuses the hue layout, but only its seek bar is looked up here.
		View view = inflate(context, R.layout.hueselectview, null);
		addView(view, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		ShapeDrawable d = new ShapeDrawable(new RoundRectShape(new float[] { 5, 5, 5, 5, 5, 5, 5, 5 }, null, null));
		d.setShaderFactory(sf);
		mBar = d;

		mSeekBar = (SeekBar) view.findViewById(R.id.seekBar);
		// Set before the listener is attached, so the initial saturation is not reported.
		mSeekBar.setProgress(saturation);
		mSeekBar.setProgressDrawable(d);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress set in code never reaches the listener, only user drags.
				if(fromUser && mOnSaturationChangedListener != null) {
					mOnSaturationChangedListener.OnSaturationChanged(progress);
				}
			}
		});
	}

	public void setOnSaturationChangedListener(OnSaturationChangedListener listener) {
		mOnSaturationChangedListener = listener;
	}

	public int getHue() {
		return mHue;
	}

	public void setHue(int hue) {
		if(hue != mHue) {
			mHue = hue;
			// The drawable asks sf for its gradient only when its bounds change.
			Rect bounds = mBar.getBounds();
			// Reuses the drawable's present bounds so the new gradient matches the bar's current
			// width. Invalidating the seek bar then makes it redraw with the new shader.
			mBar.getPaint().setShader(sf.resize(bounds.width(), bounds.height()));
			mSeekBar.invalidate();
		}
	}
	
	public int getSaturation() {
		// The value is the seek bar's own progress in its own range, with no scaling applied.
		return mSeekBar.getProgress();
	}

	public interface OnSaturationChangedListener {
		public void OnSaturationChanged(int saturation);
	}
}
