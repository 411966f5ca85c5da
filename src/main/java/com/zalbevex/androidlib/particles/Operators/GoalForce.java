/*
 * Pulls every particle toward a goal point with an acceleration of constant magnitude on each
 * cook.
 */
package com.zalbevex.androidlib.particles.Operators;

import com.zalbevex.androidlib.mathLib.Point2f;
import com.zalbevex.androidlib.particles.Exceptions.ParticleSystemException;
import com.zalbevex.androidlib.particles.Operator;
import com.zalbevex.androidlib.particles.Particle;

import java.util.Iterator;

public class GoalForce extends Operator {
	
	private Point2f mGoal = new Point2f();
	private float mStrength;
	private Point2f mTempForce = new Point2f();//Save on some memory allocation
	
	public GoalForce(Point2f goal, float strength) {
		
		setGoal(goal);
		setStrength(strength);
		
	}
	
	/**
	 * Returns the stored point itself, so changing the returned point moves the goal for later
	 * cooks.
	 */
	public Point2f getGoal() {
		
		return mGoal;
		
	}
	
	public void setGoal(Point2f goal) {
		
		mGoal.set(goal);
		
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
			Point2f particlePos = currentParticle.pos();
			
			// The particle-to-goal direction is scaled to length one and then to mStrength, so
			// distance does not change the pull; goal (10,0), particle (4,0) and strength 3 give
			// (3,0).
			mTempForce.set(mGoal);
			mTempForce.subEquals(particlePos);
			mTempForce.normalizeEquals();
			mTempForce.mulEquals(mStrength);
			
			currentParticle.addAccel(mTempForce);
			
		}
		
	}

}
