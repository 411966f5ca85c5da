/*
 * Unchecked error, since ParticleSystemException extends RuntimeException; its message names the
 * attribute passed in as already existing.
 */
package com.zalbevex.androidlib.particles.Exceptions;

public class AttributeExistsException extends ParticleSystemException {

	private String mAttribName;

	public AttributeExistsException(String attribName) {

		mAttribName = attribName;

	}

	@Override
	public String getMessage() {

		return "An Attribute with the Name " + mAttribName + " already exists!";

	}
	
}
