/*
 * Loads a render world from a file and then picks out four named cameras, the brightness parms of
 * every video shader named "wormshader", and the shader named "snakes" as a GLSnakeShader.
 * onSurfaceChanged chooses a camera by orientation and the preview flag, so setPreviewModeEnabled
 * must be called first to take effect. setBrightness writes one value into every collected parm.
 */
package com.zalbevex.canofworms;

import com.zalbevex.androidlib.opengl.GLCamera;
import com.zalbevex.androidlib.opengl.GLRenderWorld;
import com.zalbevex.androidlib.opengl.GLShader;
import com.zalbevex.androidlib.opengl.GLVideoShader;
import com.zalbevex.androidlib.parm.Parm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GLWormWorld extends GLRenderWorld
{
	private GLCamera mCamLandscape;
	private GLCamera mCamPortrait;
	private boolean mPreviewMode;
	private GLCamera mCamLandscape_preview;
	private GLCamera mCamPortrait_preview;
	
	/**
	 * Holds one parm per matching shader; if no shader matches, the list stays empty and
	 * setBrightness does nothing.
	 */
	List<Parm> mParmBrightness = new ArrayList<Parm>();
	private GLSnakeShader mSnakeShader;
	
	protected GLWormWorld() {
	}

	public GLWormWorld(String filename) throws IOException
	{
		super(filename);
		
		mCamLandscape = getCamera("landscape");
		mCamPortrait = getCamera("portrait");			
		mCamLandscape_preview = getCamera("landscape_preview");
		mCamPortrait_preview = getCamera("portrait_preview");		
		
		for(GLShader shader : getShaders()) {
			if(shader instanceof GLVideoShader && shader.getName().equals("wormshader")) {
				GLVideoShader vshader = (GLVideoShader)shader;
				mParmBrightness.add( vshader.getParm("brightness") );
			}
		}		
		
		// The cast throws ClassCastException if the shader named "snakes" is of another type.
		mSnakeShader = (GLSnakeShader)findShader("snakes");
	}
	
	public void setPreviewModeEnabled(boolean state)
	{
		mPreviewMode = state;
	}
	
	public void onSurfaceChanged(int width, int height)
	{
		if(!mPreviewMode) {
			// A square surface counts as portrait; for example, 1080x1080 fails width > height.
			if(width > height) {
				setActiveCamera(mCamLandscape);
			} else {
				setActiveCamera(mCamPortrait);
			}		
		} else {
			if(width > height) {
				setActiveCamera(mCamLandscape_preview);
			} else {
				setActiveCamera(mCamPortrait_preview);
			}					
		}
		
		// The projection is rebuilt for the new size on whichever camera was just activated.
		getActiveCamera().updateProjection(width, height);		
	}

	public void setBrightness(double value)
	{
		// Each parm gets the value at index 0.
		for(Parm parm : mParmBrightness)
			parm.setValue(0, value);
	}
	
	public GLSnakeShader getSnakeShader() {
		return mSnakeShader;
	}
}
