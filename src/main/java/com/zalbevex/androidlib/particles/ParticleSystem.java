/*
 * ParticleSystem owns a capped list of particles, a list of attributes that every particle
 * carries, and a list of operators. Each step checks that a Float "radius" attribute exists, cooks
 * the operators in insertion order, then integrates every particle with the same dt. An attribute
 * added later is appended to all existing particles so that value indexes stay aligned. Each new
 * particle receives every current attribute's default.
 */
package com.zalbevex.androidlib.particles;

import android.os.SystemClock;

import com.zalbevex.androidlib.mathLib.Point2f;
import com.zalbevex.androidlib.particles.Exceptions.AttributeExistsException;
import com.zalbevex.androidlib.particles.Exceptions.AttributeNotFoundException;
import com.zalbevex.androidlib.particles.Exceptions.AttributeTypeException;
import com.zalbevex.androidlib.particles.Exceptions.ParticleSystemException;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

public class ParticleSystem
{
	private static final String TAG = "ParticleSystem";

	private LinkedList<Particle> mParticles;
	/**
	 * Counts every particle ever added and is never lowered when old particles are dropped, so it
	 * can exceed the list size.
	 */
	private int mCount = 0;
	private float mTimeStep;
	private long mLastTime;
	private Point2f mDimensions;
	private int mNextId;
	private Point2f mGrabPos;
	private Point2f mLastGrabPos;
	private boolean mGrabMode;
	private int mRadiusIndex;
	private Vector<Attribute> mAttributes;
	private Vector<Operator> mOperators;

	public int findAttributeIndex(String name)
	{
		for(int i = 0; i < mAttributes.size(); i++)
		{
			String attribName = mAttributes.elementAt(i).name();
			// The identity test also lets a null name match an attribute whose name is null.
			if(attribName == name || (attribName != null && attribName.equals(name)))
				return i;
		}
		return -1;
	}
	
	public int findAttributeIndex(Attribute attrib)
	{
		for(int i = 0; i < mAttributes.size(); i++)
		{
			// Matches the same object only; a different Attribute with an equal name gives -1.
			if(mAttributes.elementAt(i) == attrib)
				return i;
		}
		return -1;
	}
	
	public Attribute findAttribute(String name)
	{
		for(Attribute attrib : mAttributes)
		{
			String attribName = attrib.name();
			if(attribName == name || (attribName != null && attribName.equals(name)))
				return attrib;
		}
		
		return null;
	}
	
	public Attribute getAttribute(int index)
	{
		return mAttributes.elementAt(index);
	}
	public void addAttribute(Attribute attrib) throws AttributeExistsException
	{
		// Names must be unique, and the check runs before anything changes, so a duplicate leaves
		// the system untouched.
		if(findAttributeIndex(attrib.name()) != -1)
			throw(new AttributeExistsException(attrib.name()));
		
		mAttributes.add(attrib);
		
		Iterator<Particle> particleIt = mParticles.iterator();
		while(particleIt.hasNext()) 
		{
			Particle currentParticle = particleIt.next();
			currentParticle.addAttribute(attrib);
		}
	}
	
	public void step() throws ParticleSystemException 
	{
		long currentTime = SystemClock.uptimeMillis();
		// Elapsed wall time is capped at 0.02 s; 50 ms since the last step still gives dt 0.02,
		// while 10 ms gives 0.01.
		mTimeStep = Math.min((currentTime - mLastTime) / 1000.f, 0.02f);

		mLastTime = currentTime;
		step(mTimeStep);
	}
	public void step(float dt) throws ParticleSystemException {
		mTimeStep = dt;
		//TODO: only do this once
		mRadiusIndex = this.findAttributeIndex("radius");
		// Checked on every step; a missing or non-Float radius throws before any operator or
		// particle runs.
		if(mRadiusIndex == -1)
			throw(new AttributeNotFoundException("radius"));
		Class attribType = getAttribute(mRadiusIndex).type();
		if(attribType != Float.class)
			throw(new AttributeTypeException("radius", attribType, Float.class));
		
		// After setGrabMode(true) clears it, the first step starts from the current grab position,
		// so the last and current positions match.
		if(mLastGrabPos == null)
			mLastGrabPos = mGrabPos;
		
		Iterator<Operator> opItr = mOperators.iterator();
		while(opItr.hasNext())
		{
			opItr.next().cook();
		}

		Iterator<Particle> particleIt = mParticles.iterator();
		while(particleIt.hasNext())
		{
			Particle currentParticle = particleIt.next();
			currentParticle.integrate(dt);
		}
		
		// Remembers this step's grab position for the next step.
		mLastGrabPos = mGrabPos;
	}

	public ParticleSystem() {
		mParticles = new LinkedList<Particle>();
		mLastTime = SystemClock.uptimeMillis();
		mNextId = 0;
		mGrabMode = false;
		mGrabPos = new Point2f(0, 0);
		mAttributes = new Vector<Attribute>();
		mOperators = new Vector<Operator>();
	}

	public void setDimensions(Point2f dimensions) {
		mDimensions = dimensions;
	}

	public Point2f getDimensions() {
		return mDimensions;
	}

	public Particle addParticle(Point2f pos)
	{
		Particle p = new Particle(pos);
		p.setId(mNextId);

		// When the list already holds more than 200 particles, the oldest is removed first, so the
		// list never holds more than 201.
		if (mParticles.size() > 200)
			mParticles.removeFirst();

		p.setParticleSystem(this);
		mParticles.addLast(p);
		
		for(Attribute attrib : mAttributes)
		{
			p.addAttribute(attrib);
		}
		
		mNextId++;
		mCount++;
		return p;
	}

	public int getCount() {
		return mCount;
	}

	public LinkedList<Particle> getParticles() {
		return mParticles;
	}

	public Iterator<Particle> getParticleIterator() {
		return mParticles.iterator();
	}

	public void setGrabMode(boolean grabMode) {
		mGrabMode = grabMode;
		if (grabMode)
			mLastGrabPos = null;
	}

	public void setGrabPos(Point2f grabPos) {
		mGrabPos = grabPos;
	}

	public float getTimeStep() {
		return mTimeStep;
	}
	
	public void addOperator(Operator newOperator)
	{	newOperator.setParticleSystem(this);
		mOperators.add(newOperator);
	}
	
	public Operator getOperator(int index)
	{
		return mOperators.elementAt(index);
	}
	
	public int numOperators()
	{
		return mOperators.size();
	}

}
