/*
 * Keeps particles inside the system's rectangle, from (0,0) to its dimensions, by adding a damped
 * spring acceleration along the inward normal whenever a particle's Float radius reaches past a
 * border. cook checks the radius attribute and caches its index, which collideBorder relies on,
 * then collideBorders tests every particle against all four edges.
 */
package com.zalbevex.androidlib.particles.Operators;

import com.zalbevex.androidlib.mathLib.Point2f;
import com.zalbevex.androidlib.mathLib.Point2i;
import com.zalbevex.androidlib.particles.Exceptions.AttributeNotFoundException;
import com.zalbevex.androidlib.particles.Exceptions.AttributeTypeException;
import com.zalbevex.androidlib.particles.Exceptions.ParticleSystemException;
import com.zalbevex.androidlib.particles.Operator;
import com.zalbevex.androidlib.particles.Particle;

import java.util.Iterator;

public class BorderCollision extends Operator {
	
	private Point2f mBorderPos = new Point2f();
	private Point2i mBorderNormal = new Point2i();
	private Point2f mTempNormal = new Point2f();
	private int mRadiusIndex;
	
	/**
	 * Signed distance from the border to the particle's edge drives the push: at the bottom border
	 * with y 3 and radius 5, dist is -2, so forceMag is 2000 minus damping times the normal speed.
	 */
	private void collideBorder(Particle particle, Point2f pos, Point2i normal, float dt) {
		// collide particle against border (point pos with inward normal normal)

		float dist;
		
		if (normal.x != 0) {
			dist = (particle.pos().x() - pos.x()) * normal.x;
		} else {
			dist = (particle.pos().y() - pos.y()) * normal.y;
		}
		
		dist -= (Float)particle.getAttributeValue(mRadiusIndex);
		
		// Only overlap pushes; a particle exactly touching or inside the rectangle gets nothing.
		if (dist < 0) {
			
			float normalVel;
			
			if (normal.x != 0) {
				
				normalVel = particle.vel().x * normal.x;
				
			} else {
				
				normalVel = particle.vel().y * normal.y;
				
			}
			
			float springConst = 1000;
			// With dt 0.016, 1/dt is 62.5, so damping is 10; with dt 0 the float division gives
			// Infinity and damping is still 10.
			float damping = Math.min(10, 1 / dt);//Damping effect
			float forceMag = -1 * springConst * dist + -1 * damping * normalVel;//Multiplied by normals later
			Point2f normalForce = mTempNormal.set(normal.x, normal.y);
			
			normalForce.mulEquals(forceMag);
			
			particle.addAccel(normalForce);
			
		}

	}
	
	private void collideBorders(float dt) {

		Iterator<Particle> iterator = getParticleSystem().getParticleIterator();

		while (iterator.hasNext()) {
			
			Particle currentParticle = iterator.next();
			
			// Edges in order: bottom y=0, top y=height, right x=width, left x=0, each paired with
			// the axis normal that points into the rectangle.
			collideBorder(currentParticle, mBorderPos.set(0, 0), mBorderNormal.set(0, 1), dt);
			collideBorder(currentParticle, mBorderPos.set(0, getParticleSystem().getDimensions().y), mBorderNormal.set(0, -1), dt);
			collideBorder(currentParticle, mBorderPos.set(getParticleSystem().getDimensions().x, 0), mBorderNormal.set(-1, 0), dt);
			collideBorder(currentParticle, mBorderPos.set(0, 0), mBorderNormal.set(1, 0), dt);
			
		}
		
	}
	
	@Override
	public void cook() throws ParticleSystemException, AttributeNotFoundException, AttributeTypeException {

		super.cook();
		
		mRadiusIndex = getParticleSystem().findAttributeIndex("radius");
		
		// Without this check, an index of -1 would reach getAttributeValue, and the type check
		// below guards the Float cast in collideBorder.
		if (mRadiusIndex == -1) {
			
			throw new AttributeNotFoundException("radius");
			
		}
		
		Class attribType = getParticleSystem().getAttribute(mRadiusIndex).type();
		
		if (attribType != Float.class) {
			
			throw new AttributeTypeException("radius", attribType, Float.class);
			
		}
		
		collideBorders(getParticleSystem().getTimeStep());

	}

}
