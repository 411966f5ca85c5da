/*
 * Applies one speed cap to every particle each time it is cooked, by passing mSpeedLimit to each
 * particle's setSpeedLimit; what the cap does is up to Particle.
 */
package com.zalbevex.androidlib.particles.Operators;

import com.zalbevex.androidlib.particles.Exceptions.AttributeNotFoundException;
import com.zalbevex.androidlib.particles.Exceptions.AttributeTypeException;
import com.zalbevex.androidlib.particles.Exceptions.ParticleSystemException;
import com.zalbevex.androidlib.particles.Operator;
import com.zalbevex.androidlib.particles.Particle;

import java.util.Iterator;

public class SpeedLimit extends Operator {
	
	private float mSpeedLimit;
	
	public SpeedLimit(float speedLimit) {
		
		mSpeedLimit = speedLimit;
		
	}
	
	@Override
	public void cook() throws ParticleSystemException, AttributeNotFoundException,
			AttributeTypeException {

		super.cook();
		
		Iterator<Particle> particleIterator = getParticleSystem().getParticleIterator();
		
		while (particleIterator.hasNext()) {
			
			Particle currentParticle = particleIterator.next();
			
			// The value is reapplied on every cook, so particles that joined the system since the
			// previous cook get the cap too.
			currentParticle.setSpeedLimit(mSpeedLimit);
			
		}

		
	}

}
