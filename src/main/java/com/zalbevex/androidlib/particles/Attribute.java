/*
 * Attribute names a typed per-particle value and the default that each particle starts with.
 */
package com.zalbevex.androidlib.particles;

public class Attribute
{
	private String mName = null;
	private Class mType = null;
	private Object mDefaultValue = null;
	public Attribute(String name, Class type, Object defaultValue) {
		super();
		mName = name;
		mType = type;

		// cast throws ClassCastException unless the default is null or an instance of type.
		mDefaultValue = type.cast(defaultValue);
	}
	
	public String name()
	{
		return mName;
	}
	
	public Class type()
	{
		return mType;
	}
	
	public <T> T defaultValue()
	{
		return (T)mDefaultValue;
	}}
