/*
 * Operator is the base for steps that a ParticleSystem cooks on each step. It holds a back
 * reference to its system, which addOperator sets, and a table mapping each required attribute
 * name to the class it must have. cook throws if the system is unset, or if a required attribute
 * is missing or has another class.
 */
package com.zalbevex.androidlib.particles;

import com.zalbevex.androidlib.particles.Exceptions.AttributeNotFoundException;
import com.zalbevex.androidlib.particles.Exceptions.AttributeTypeException;
import com.zalbevex.androidlib.particles.Exceptions.OperatorMissingSystemRefException;
import com.zalbevex.androidlib.particles.Exceptions.ParticleSystemException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class Operator
{
	private ParticleSystem mParticleSystem = null;
	/**
	 * Adding the same name twice keeps only the last class given.
	 */
	private HashMap<String, Class> mReqAttribs = new HashMap<String, Class>();
	public void setParticleSystem(ParticleSystem particleSystem)
	{
		mParticleSystem = particleSystem;
	}

	public ParticleSystem getParticleSystem()
	{
		return mParticleSystem;
	}

	public void addRequiredAttribute(String name, Class type)
	{
		mReqAttribs.put(name, type);
	}
	
	public void checkRequiredAttributes() throws AttributeNotFoundException, AttributeTypeException 
	{
		Iterator itr = mReqAttribs.entrySet().iterator();
		
		while (itr.hasNext())
		{
			Map.Entry<String,Class> pair = (Map.Entry)itr.next();
			String attribName = pair.getKey();
			Class expectedType = pair.getValue();
			int attribIndex = getParticleSystem().findAttributeIndex(attribName);
			if(attribIndex == -1)
			{
				throw(new AttributeNotFoundException(attribName));
			}
			Class attribType = getParticleSystem().getAttribute(attribIndex).type();
			// Classes are compared by identity, so an attribute whose type is a subclass of the
			// expected one still fails.
			if(expectedType != attribType)
			{
				throw(new AttributeTypeException(attribName, attribType, expectedType));
			}
		}
	}
	
	public void cook() throws ParticleSystemException
	{
		// The system is checked first, because checkRequiredAttributes looks attributes up in it.
		if(mParticleSystem == null)
			throw(new OperatorMissingSystemRefException());
		
		checkRequiredAttributes();
	}
}
