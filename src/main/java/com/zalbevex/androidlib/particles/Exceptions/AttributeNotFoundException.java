/*
 * Unchecked not-found error for a named attribute; it extends RuntimeException directly, so a
 * ParticleSystemException handler does not catch it.
 */
package com.zalbevex.androidlib.particles.Exceptions;

public class AttributeNotFoundException extends RuntimeException {
	
	private String mAttribName;
	
	public AttributeNotFoundException(String attribName) {
		
		mAttribName = new String(attribName);
		
	}

	@Override
	public String getMessage() {
		return "Attribute " + mAttribName + " not found!";
	}
	
}
