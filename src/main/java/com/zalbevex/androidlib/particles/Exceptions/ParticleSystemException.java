/*
 * Unchecked base class that several particle-system errors extend, optionally with a message.
 */
package com.zalbevex.androidlib.particles.Exceptions;

public class ParticleSystemException extends RuntimeException {

	public ParticleSystemException() {
		super();
	}
	
	public ParticleSystemException(String message) {
		super(message);
	}
	
}
