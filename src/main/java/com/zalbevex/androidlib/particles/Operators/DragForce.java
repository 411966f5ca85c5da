/*
 * Applies linear drag on each cook: every particle gets an added acceleration equal to its
 * velocity scaled by minus mStrength, so faster particles are slowed harder.
 */
package com.zalbevex.androidlib.particles.Operators;

import com.zalbevex.androidlib.mathLib.Point2f;
import com.zalbevex.androidlib.particles.Exceptions.ParticleSystemException;
import com.zalbevex.androidlib.particles.Operator;
import com.zalbevex.androidlib.particles.Particle;

import java.util.Iterator;

public class DragForce extends Operator {
	
	private float mStrength;
	private Point2f mTempForce = new Point2f();//Avoids creating a new point every frame
	
	public DragForce(float strength) {
		
		mStrength = strength;
		
	}

	public void setStrength(float strength) {
		
		mStrength = strength;
		
	}
	
	@Override
	public void cook() throws ParticleSystemException {
		
		super.cook();
		
		Iterator<Particle> particleIterator = getParticleSystem().getParticleIterator();
		
		while (particleIterator.hasNext()) {
			
			Particle currentParticle = particleIterator.next();
			
			Point2f vel = currentParticle.vel();
			// Worked case: velocity (4, -2) with strength 0.5 gives an added acceleration of (-2,
			// 1); a negative strength would speed particles up.
			mTempForce.set(vel);
			mTempForce.mulEquals(-mStrength);
			
			currentParticle.addAccel(mTempForce);
			
		}
		
	}
	
}
