/*
 * Channel is the base for a source of one typed value: int, double or String. Every getter and
 * setter here throws, and subclasses override the ones they support. fromJson builds a subclass by
 * reflection from a JSON object's "type" entry. getValueTypeFromJson maps the "valuetype" entry to
 * a VALUETYPE constant.
 */
package com.zalbevex.androidlib.parm;

import java.lang.reflect.Constructor;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Channel {
	public static final int VALUETYPE_INT = 0;
	public static final int VALUETYPE_DOUBLE = 1;
	public static final int VALUETYPE_STRING = 2;
	
	private final int mValueType;
	public int getValueInt()
	{
		throw new RuntimeException("Channel doesn't supports value type of int");
	}
	
	public double getValueDouble()
	{
		throw new RuntimeException("Channel doesn't supports value type of double");
	}
	
	public String getValueString()
	{
		throw new RuntimeException("Channel doesn't supports value type of String");
	}
	
	public Channel(int valueType) {

		// Anything outside the three constants is rejected, so mValueType is always one of them.
		if(valueType != VALUETYPE_INT && valueType != VALUETYPE_DOUBLE && valueType != VALUETYPE_STRING)
			throw new IllegalArgumentException("invalid valueType");
		
		mValueType = valueType;
	}
	
	public static Channel fromJson(JSONObject jsonChannel) throws JSONException
	{
		Class channelClass;
		String type = jsonChannel.getString("type");
		
		try
		{
			// unqualified type names are resolved relative to this package
			if(type.indexOf('.') == -1)
				channelClass = Class.forName(Channel.class.getPackage().getName() + "." + type);
			else
				channelClass = Class.forName(type);
		}
		catch(ClassNotFoundException e)
		{
			throw new RuntimeException(e);
		}
		
		try
		{
			// The class needs a public constructor taking a JSONObject; for example,
			// {"type":"ConstantChannel"} resolves to this package's ConstantChannel, which
			// receives the whole object.
			Constructor c = channelClass.getConstructor(new Class[] {JSONObject.class});
			return (Channel)c.newInstance(new Object[] {jsonChannel});
		}
		catch(Exception e)
		{
			// Every failure here leaves as an unchecked RuntimeException, including a
			// JSONException thrown inside the constructor.
			throw new RuntimeException(e);
		}
	}
	
	public static int getValueTypeFromJson(JSONObject jsonChannel) throws JSONException
	{
		String vtType = jsonChannel.getString("valuetype");
		int valueType;
		// Matching is exact and case-sensitive, so "Double" counts as an invalid value type.
		if(vtType.equals("double"))
			valueType = VALUETYPE_DOUBLE;
		else if(vtType.equals("int"))
			valueType = VALUETYPE_INT;
		else if(vtType.equals("string"))
			valueType = VALUETYPE_STRING;
		else
			throw(new JSONException("invalid value type"));
		return valueType;
	}
	
	public int getValueType() {
		return mValueType;
	}
	
	public void setValue(int value)
	{
		disallowSet();
	}
	
	public void setValue(double value)
	{
		disallowSet();
	}
	
	public void setValue(String value)
	{
		disallowSet();
	}
	
	private void disallowSet()
	{
		throw new RuntimeException("Channel doesn't allow setting values directly");
	}
	
	public void checkIsValueType(int valueType)
	{
		// Subclass accessors call this first, so asking for the wrong type throws instead of
		// returning a field that is not in use.
		if(valueType != this.mValueType)
		{
			throw new RuntimeException("Wrong value type for parameter");
		}
	}
}
