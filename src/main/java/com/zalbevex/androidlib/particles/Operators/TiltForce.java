package com.zalbevex.androidlib.particles.Operators;

import android.content.Context;

import com.zalbevex.androidlib.mathLib.Point2f;
import com.zalbevex.androidlib.particles.Exceptions.ParticleSystemException;
import com.zalbevex.androidlib.particles.Operator;
import com.zalbevex.androidlib.particles.Particle;
import com.zalbevex.androidlib.particles.TiltCalc;

import java.util.Iterator;

public class TiltForce extends Operator {

	private TiltCalc mTiltCalc;
	
	/**
	 * Sensor listeners are registered as soon as this is constructed.
	 */
	public TiltForce(Context context) {
		
		mTiltCalc = new TiltCalc(context);
		
	}
	
	@Override
	public void cook() throws ParticleSystemException {

		super.cook();

		float[] gvals = new float[3];//Azimuth, pitch, roll
		mTiltCalc.getTilt(gvals);
		// Angles are in radians from getOrientation.
		Point2f g = new Point2f(gvals[2], gvals[1]);//Roll drives x, pitch drives y
		// Roll 0.5 and pitch -0.25 give an acceleration of (1.0, -0.5).
		g.mulEquals(2);//Scale tilt angles to an acceleration

		Iterator<Particle> particleIterator = getParticleSystem().getParticleIterator();

		while (particleIterator.hasNext()) {
			
			Particle currentParticle = particleIterator.next();

			currentParticle.addAccel(g);
			
		}
		
	}

	/**
	 * Stops the sensor listeners; call it when the owner is destroyed.
	 */
	public void onDestroy() {
		mTiltCalc.onDestroy();
	}

}
