/*
 * A preference row that plays a looping video and opens a link when touched. The constructor turns
 * the optional video resource from XML into an android.resource URI. onBindView attaches the
 * completion and touch listeners to the row's VideoView, loads that URI and starts playback, and
 * onCompletion restarts it. A touch down sends an ACTION_VIEW intent for the URI given to
 * setTargetUri, which must be set first. start and setVisible do nothing until the row has been
 * bound.
 */
package com.zalbevex.androidlib.preferences;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.zalbevex.androidlib.R;

public class VideoPreference extends Preference implements MediaPlayer.OnCompletionListener, View.OnTouchListener {
	/**
	 * Replaced on every bind; null before the first one.
	 */
	VideoView mVideoView;
	String mVideoUri;
	Uri mTargetUri;
	
	public VideoPreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VideoPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLayoutResource(R.layout.videopreference);
		
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VideoPreference, defStyle, 0);
    int id = a.getResourceId(0, 0);
    if (id != 0)
    	setVideoResource(id);
    a.recycle();
	}
	
	@Override public void onBindView(View view) {
		super.onBindView(view);
		mVideoView = (VideoView)view.findViewById(R.id.videoview);
		mVideoView.requestFocus();
		mVideoView.setClickable(true);
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnTouchListener(this);
		
		if (mVideoUri != null) {
	    Uri video = Uri.parse(mVideoUri);
	    mVideoView.setVideoURI(video);
		}
		
		mVideoView.start();
	}

	public void onCompletion(MediaPlayer mp) {
		mVideoView.start();
	}

	@Override public boolean onTouch(View v, MotionEvent event) {
		boolean handled = false;
		// Only ACTION_DOWN is consumed; other actions return false.
		switch (event.getAction()){
		case MotionEvent.ACTION_DOWN:
			if (mTargetUri == null)
				throw new RuntimeException("No Target URI Set!");
			
	    Intent intent = new Intent(Intent.ACTION_VIEW).setData(mTargetUri);
	    getContext().startActivity(intent);
	    handled = true;
			break;
		}
		return handled;
	}
	
	public void setVideoResource(int id) {
		String videoResourcePath = getContext().getResources().getResourceName(id).replace(':', '/'); // package:type/name
		mVideoUri = "android.resource://" + videoResourcePath;
	}
	
	public void setTargetUri(Uri uri) {
		mTargetUri = uri;
	}

	public void start() {
		if (mVideoView != null)
			mVideoView.start();
	}

	public void setVisible(boolean visible) {
		if (mVideoView != null)
			if (visible)
				mVideoView.setVisibility(View.VISIBLE);
			else
				mVideoView.setVisibility(View.INVISIBLE);
	}
}
