/*
 * LinearChannel yields a double that grows linearly with the global render context: the initial
 * value plus the multiplier times the current frame or time in seconds.
 */
package com.zalbevex.androidlib.parm;

public class LinearChannel extends Channel {

	private double mInitialValue;
	private double mMultiplier;
	private int mMode;
	
	public static final int MODE_FRAMEBASED = 0;
	public static final int MODE_TIMEBASED = 1;
	
	public LinearChannel(int mode, double initialValue, double multiplier) {
		super(Channel.VALUETYPE_DOUBLE);
		mMode = mode;
		mInitialValue = initialValue;
		mMultiplier = multiplier;
	}

	@Override
	public double getValueDouble() 
	{
		 // Any mode other than MODE_FRAMEBASED uses time; for example, initial value 1 and
		 // multiplier 0.5 at frame 48 give 1 + 48 * 0.5 = 25.
		 return (mMode == MODE_FRAMEBASED) ? (mInitialValue + 
				 RenderContext.getGlobalContext().getFrame() * mMultiplier) : 
				 (mInitialValue + RenderContext.getGlobalContext().getTime() * mMultiplier);
	}
	
	
	public static Channel fromJson(String json)
	{
		
		return new LinearChannel(LinearChannel.MODE_FRAMEBASED, 0.0, 1.0);
		
	}

}
