/*
 * Particle-system error for a failed cook, with or without a message.
 */
package com.zalbevex.androidlib.particles.Exceptions;

public class CookingFailedException extends ParticleSystemException {
	
	public CookingFailedException() {
		super();
	}
	
	public CookingFailedException(String message) {
		super(message);
	}

}
