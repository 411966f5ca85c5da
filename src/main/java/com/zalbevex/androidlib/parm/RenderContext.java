/*
 * RenderContext keeps a current time in seconds and a frame number in step at a fixed frame rate.
 * It also offers one lazily created global instance.
 */
package com.zalbevex.androidlib.parm;

public class RenderContext 
{	
	private static double mDefaultFrameRate = 24.0;
	private static RenderContext mGlobalContext;
	
	private double mTime;
	private double mFrame;
	private double mFrameRate;
	
	public RenderContext(double frameRate) 
	{
		mFrameRate = frameRate;
	}
	
	public void setTime(double time)
	{
		mTime = time;
		// Either setter derives the other value; at 24 fps, setTime(2.0) gives frame 48.
		mFrame = timeToFrame(time);
	}
	
	public void setFrame(double frame)
	{
		mFrame = frame;
		mTime = frameToTime(frame);
	}
	
	public void advanceFrame()
	{
		setFrame(getFrame() + 1);
	}
	
	public double frameToTime(double frame)
	{
		return frame / mFrameRate;
	}
	
	public double timeToFrame(double time)
	{
		return time * mFrameRate;
	}
	
	public double getTime()
	{
		return mTime;
	}
	
	public double getFrame()
	{
		return mFrame;
	}
	
	public static RenderContext createGlobalContext(double frameRate)
	{
		if(mGlobalContext != null)
			throw(new RuntimeException("Global Context has already been created"));
		
		mGlobalContext = new RenderContext(frameRate);
		return mGlobalContext;
	}
	
	public static RenderContext createGlobalContext()
	{
		return createGlobalContext(mDefaultFrameRate);
	}
	
	public static RenderContext getGlobalContext()
	{
		// A read before createGlobalContext creates a context at 24 fps, after which
		// createGlobalContext throws, so a custom rate must be set before any read.
		if(mGlobalContext == null)
			createGlobalContext();
		
		return mGlobalContext;
	}

}
