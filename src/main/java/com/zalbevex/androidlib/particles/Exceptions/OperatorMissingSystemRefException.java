/*
 * Particle-system error for an operator without its particle system reference, optionally with a
 * message.
 */
package com.zalbevex.androidlib.particles.Exceptions;

public class OperatorMissingSystemRefException extends ParticleSystemException {
	
	public OperatorMissingSystemRefException() {
		super();
	}
	
	public OperatorMissingSystemRefException(String message) {
		super(message);
	}
	
}
