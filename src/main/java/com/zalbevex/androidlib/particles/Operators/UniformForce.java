/*
 * Adds the same stored acceleration to every particle on each cook, for example a constant
 * gravity.
 */
package com.zalbevex.androidlib.particles.Operators;

import com.zalbevex.androidlib.mathLib.Point2f;
import com.zalbevex.androidlib.particles.Exceptions.ParticleSystemException;
import com.zalbevex.androidlib.particles.Operator;
import com.zalbevex.androidlib.particles.Particle;

import java.util.Iterator;

public class UniformForce extends Operator {
	
	/**
	 * Written only through setForce, which the constructor also uses; the same instance goes to
	 * every addAccel call.
	 */
	private Point2f mForce = new Point2f();
	
	public UniformForce(Point2f force) {
		
		setForce(force);
		
	}
	
	public void setForce(Point2f force) {
		
		mForce.set(force);
		
	}

	@Override
	public void cook() throws ParticleSystemException {
		
		super.cook();
		
		Iterator<Particle> particleIterator = getParticleSystem().getParticleIterator();
		
		while (particleIterator.hasNext()) {
			
			Particle currentParticle = particleIterator.next();
			currentParticle.addAccel(mForce);
			
		}
		
	}

}
