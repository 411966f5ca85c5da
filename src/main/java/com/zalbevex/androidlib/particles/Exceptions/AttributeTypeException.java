/*
 * Type-mismatch error that keeps an attribute name, the class it has and the class expected, and
 * builds the message from them only when asked.
 */
package com.zalbevex.androidlib.particles.Exceptions;

public class AttributeTypeException extends ParticleSystemException {
	
	private String mAttribName;
	private Class mAttribType;
	private Class mExpectedType;
	
	public AttributeTypeException(String attribName, Class attribType, Class expectedType) {
		
		mAttribName = attribName;
		mAttribType = attribType;
		mExpectedType = expectedType;
		
	}

	@Override
	public String getMessage() {

		// Both classes must be non-null, since getName is called on each here.
		return "Attribute " + mAttribName + ": Expected type " + mExpectedType.getName() + " got " + mAttribType.getName();
		
	}
	
}
