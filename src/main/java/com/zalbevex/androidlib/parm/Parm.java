/*
 * Parm groups a tuple of channels that all share one value type, and callers read and write
 * components through those channels. Constructors either create ConstantChannels or take given
 * channels after checking that their types agree. The single-value getters read component 0 only.
 */
package com.zalbevex.androidlib.parm;

public class Parm 
{

	
	/**
	 * Every entry has the type mValueType, which the constructors and setChannel enforce.
	 */
	private Channel mChannels[];
	private int mTupleSize;
	private int mValueType;
	
	public Parm(int valueType) 
	{
		mChannels = new Channel [] {new ConstantChannel(valueType)};
		mValueType = valueType;
		mTupleSize = 1;
	}
	
	public Parm(Channel channel)
	{
		if(channel == null)
			throw(new NullPointerException("channel is null"));
		
		mChannels = new Channel[] { channel };
		mValueType = channel.getValueType();
		mTupleSize = 1;
	}
	
	public Parm(int tupleSize, int valueType) 
	{
		mTupleSize = tupleSize;
		mValueType = valueType;
		mChannels = new Channel[tupleSize];
		
		for(int i = 0; i < tupleSize; i++)
		{
			mChannels[i] = new ConstantChannel(valueType);
		}
	}
	
	/**
	 * The array is stored rather than copied, so later writes by the caller show through here. It
	 * needs at least one entry, because the value type is taken from channels[0].
	 */
	public Parm(int tupleSize, Channel channels[])
	{
		if(tupleSize != channels.length)
			throw(new IllegalArgumentException("tupleSize doesn't match number of channels"));
		
		mTupleSize = tupleSize;
		mValueType = channels[0].getValueType();
		
		for(int i = 1; i < tupleSize; i++)
		{
			if(channels[i].getValueType() != mValueType)
				throw(new IllegalArgumentException("Inconsistent value types on channels"));
		}
		
		mChannels = channels;
	}
	
	public Channel getChannel(int component)
	{
		if(component >= mTupleSize)
			throw(new IndexOutOfBoundsException("Trying to access channel that doesn't exist."));
		
		return mChannels[component];
	}
	
	public void setChannel(int component, Channel channel)
	{
		if(component >= mTupleSize)
			throw(new IndexOutOfBoundsException("Trying to access channel that doesn't exist."));
		
		// This keeps every component at the shared value type; for example, a LinearChannel, which
		// is double, fits only a double Parm.
		if(channel.getValueType() != mValueType)
			throw new IllegalArgumentException("The supplied channel's valueType doesn't match this parms valueType");
		
		mChannels[component] = channel;
	}
	
	public void setValue(int component, Object value)
	{
		if(mChannels[component] == null)
			mChannels[component] = new ConstantChannel(Channel.VALUETYPE_INT);

		try
		{
			// The boxed value is cast according to the parm's value type; a double Parm given
			// Integer 3 raises ClassCastException, which is rewrapped below.
			if(getValueType() == Channel.VALUETYPE_DOUBLE)
				mChannels[component].setValue(((Double)value).doubleValue());
			else if(getValueType() == Channel.VALUETYPE_INT)
				mChannels[component].setValue(((Integer)value).intValue());
			else if(getValueType() == Channel.VALUETYPE_STRING)
				mChannels[component].setValue((String)value);
		}
		catch(ClassCastException e)
		{
			throw(new RuntimeException("The supplied default value's type doesn't match this parm's value type", e));
		}
	}
	
	public void setValue(int component, int value)
	{
		// An empty slot gets a ConstantChannel of the argument's type; an existing channel checks
		// the type itself and throws if it differs.
		if(mChannels[component] == null)
			mChannels[component] = new ConstantChannel(Channel.VALUETYPE_INT);
		mChannels[component].setValue(value);
	}
	
	public void setValue(int component, double value)
	{
		if(mChannels[component] == null)
			mChannels[component] = new ConstantChannel(Channel.VALUETYPE_DOUBLE);
		mChannels[component].setValue(value);
	}
	
	public void setValue(int component, String value)
	{
		if(mChannels[component] == null)
			mChannels[component] = new ConstantChannel(Channel.VALUETYPE_STRING);
		mChannels[component].setValue(value);
	}
	
	public int getValueInt()
	{
		// Only component 0 is read; other components are reached through getChannel.
		return mChannels[0].getValueInt();
	}
	
	public double getValueDouble()
	{
		return mChannels[0].getValueDouble();
	}
	
	public String getValueString()
	{
		return mChannels[0].getValueString();
	}
	
	public int getValueType()
	{
		return mValueType;
	}

}
