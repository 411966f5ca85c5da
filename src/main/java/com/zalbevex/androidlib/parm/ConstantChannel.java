/*
 * ConstantChannel holds one fixed value of its declared type, reachable only through that type's
 * accessors. Its JSON constructor reads the type from "valuetype" and the value from "value".
 */
package com.zalbevex.androidlib.parm;

import org.json.JSONException;
import org.json.JSONObject;

public class ConstantChannel extends Channel {

	/**
	 * Only the field for the value type is used; until it is set, it keeps Java's default of 0,
	 * 0.0 or null.
	 */
	private int mValueInt;
	private double mValueDouble;
	private String mValueString;
	
	public ConstantChannel(int valueType) {
		super(valueType);
	}
	
	public ConstantChannel(JSONObject jsonChannel) throws JSONException
	{
		// Delegating first validates the type, so the switch sees only valid constants; for
		// example, {"valuetype":"int","value":3} stores 3 in mValueInt.
		this(getValueTypeFromJson(jsonChannel));
		
		switch(getValueType())
		{
		case VALUETYPE_INT:
			setValue(jsonChannel.getInt("value"));
			break;
		case VALUETYPE_DOUBLE:
			setValue(jsonChannel.getDouble("value"));
			break;
		case VALUETYPE_STRING:
			setValue(jsonChannel.getString("value"));
			break;
		}
	}
	// GET SET ACCESSORS
		@Override
		public int getValueInt() {
			checkIsValueType(VALUETYPE_INT);
			return mValueInt;
		}

		@Override
		
		public double getValueDouble() {
			checkIsValueType(VALUETYPE_DOUBLE);
			return mValueDouble;
		}

		@Override
		public String getValueString() {
			checkIsValueType(VALUETYPE_STRING);
			return mValueString;
		}

		@Override
		
		public void setValue(int value) {
			checkIsValueType(VALUETYPE_INT);
			mValueInt = value;
		}

		@Override
		
		public void setValue(double value) {
			checkIsValueType(VALUETYPE_DOUBLE);
			mValueDouble = value;
		}

		@Override
		
		public void setValue(String value) {
			checkIsValueType(VALUETYPE_STRING);
			mValueString = value;
		}

}
