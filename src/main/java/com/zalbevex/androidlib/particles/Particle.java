/*
 * Particle is one 2D point mass with position, velocity, an acceleration accumulator, color, age
 * and an optional speed limit. It also holds attribute values lined up by index with its
 * ParticleSystem's attributes. addAccel gathers forces that integrate or integrateRK4 consume;
 * each advances position and velocity by dt, adds dt to the age and zeroes the accumulator.
 * Attribute values are read and written by index, or by a name resolved through the owning system.
 */
package com.zalbevex.androidlib.particles;

import com.zalbevex.androidlib.mathLib.Point2f;
import com.zalbevex.androidlib.mathLib.Point2i;
import com.zalbevex.androidlib.mathLib.Point3f;
import com.zalbevex.androidlib.mathLib.Pos2f;
import com.zalbevex.androidlib.particles.Exceptions.AttributeNotFoundException;
import com.zalbevex.androidlib.particles.Exceptions.AttributeTypeException;

import java.util.Vector;

public class Particle implements Pos2f {

	private final String TAG = "Particle";
	private Point2f mPos;
	private Point2f mVel;
	private Point3f mColor;
	private Point2f mAccel;
	private Point2i mCell;
	private int mId;
	private float mSpeedLimit;
	private float mAge;
	private Object mRef;
	/**
	 * Holds one value per system attribute in the system's order, so an index from
	 * findAttributeIndex addresses this list directly.
	 */
	private Vector<Object> mAttributes;
	private ParticleSystem mParticleSystem;
	
	public void setParticleSystem(ParticleSystem particleSystem)
	{
		mParticleSystem = particleSystem;
	}
	
	public ParticleSystem getParticleSystem()
	{
		return mParticleSystem;
	}
	
	public void addVel(Point2f vel)
	{
		mVel.addEquals(vel);
		//limit speed
		if(mSpeedLimit > -0.5)
		{
			// Reaching here means a limit is set, since the test above treats the constructor
			// default of -1 as no limit. A longer velocity is rescaled to exactly the limit and
			// keeps its direction.
			float speed = mVel.length();
			if(speed > mSpeedLimit)
			{
				mVel.normalizeEquals();
				mVel.mulEquals(mSpeedLimit);
			}
		}
	}
	
	public void addAccel(Point2f accel)
	{
		mAccel.addEquals(accel);
	}
	
	public void resetAccel()
	{
		mAccel.x = 0;
		mAccel.y = 0;
	}
	
	public Point3f getColor()
	{
		return mColor;
	}
	
	public void setColor(Point3f color)
	{
		mColor = color;
	}

	Particle(Point2f pos) {
		this(pos.x, pos.y);
	}

	Particle(float x, float y) {
		
		mPos = new Point2f(x,y);
		mVel = new Point2f(0,0);
		mAccel = new Point2f(0,0);
		mColor = new Point3f(1.f, 1.f, 1.f);
		mId = 0;
		mAttributes = new Vector();
		mSpeedLimit = -1;
	}
	
	public void integrate(float dt)
	{
		// This is semi-implicit Euler: acceleration times dt goes through addVel, so the speed
		// limit applies, and the position then moves by the updated velocity. For example, accel
		// (0,10), vel (0,0) and dt 0.02 give vel (0,0.2) and a position change of (0,0.004).
		addVel(mAccel.mulEquals(dt));
		mPos.setX(mPos.x() + mVel.x() * dt);
		mPos.setY(mPos.y() + mVel.y() * dt);
		resetAccel();
		mAge += dt;
	}
	
	public void integrateRK4(float t, float dt) 
	{		
		    // This is fourth-order Runge-Kutta: derivatives sampled at the start, twice at the
		    // midpoint and at the end are averaged with weights 1, 2, 2, 1. With a constant
		    // acceleration a, this moves the position by v*dt + a*dt²/2 and the velocity by a*dt.
		    Point2f dp1 = new Point2f(0,0), tp1 = new Point2f(0,0), dv1 = new Point2f(0,0), tp2 = new Point2f(0,0);
	        evaluate(mPos, mVel, t, 0.0f, tp1, tp2, dp1, dv1);

	        Point2f dp2 = new Point2f(0,0), dv2 = new Point2f(0,0);
	        evaluate(mPos, mVel, t + dt * 0.5f, dt * 0.5f, dp1, dv1, dp2, dv2);

	        Point2f dp3 = new Point2f(0,0), dv3 = new Point2f(0,0);
	        evaluate(mPos, mVel, t + dt * 0.5f, dt * 0.5f, dp2, dv2, dp3, dv3);

	        Point2f dp4 = new Point2f(0,0), dv4 = new Point2f(0,0);
	        evaluate(mPos, mVel, t + dt, dt, dp3, dv3, dp4, dv4);
	        
	        Point2f _dpdt= new Point2f(0,0);
	        _dpdt.x = (1.0f/6.0f) * (dp1.x + (2.f * (dp2.x + dp3.x)) + dp4.x);
	        _dpdt.y = (1.0f/6.0f) * (dp1.y + (2.f * (dp2.y + dp3.y)) + dp4.y);
	        Point2f _dvdt = new Point2f();
	        _dvdt.x = (1.0f/6.0f) * (dv1.x + (2.f * (dv2.x + dv3.x)) + dv4.x);
	        _dvdt.y = (1.0f/6.0f) * (dv1.y + (2.f * (dv2.y + dv3.y)) + dv4.y);

	        _dpdt.mulEquals(dt);
	        mPos.addEquals(_dpdt);
	        
	        _dvdt.mulEquals(dt);
	        // mVel is changed directly rather than through addVel, so the speed limit does not
	        // apply on this path.
	        mVel.addEquals(_dvdt);
	        // As in integrate, the accumulated acceleration is spent by this step.
	        resetAccel();
	        mAge += dt;
		
	}
	
	/**
	 * Builds the trial state p + dp*dt and v + dv*dt on new points, leaving p and v unchanged. It
	 * then writes the trial velocity to outp and the current accumulated acceleration to outv.
	 */
	public void evaluate(Point2f p, Point2f v, float t, float dt, Point2f dp, Point2f dv, Point2f outp, Point2f outv)
	{
		Point2f np = new Point2f(p);
		Point2f nv = new Point2f(v);
		Point2f ep = new Point2f(dp);
		ep.mulEquals(dt);
		np.addEquals(ep);
		Point2f ev = new Point2f(dv);
		ev.mulEquals(dt);
		nv.addEquals(ev);
		// The position changes by the velocity and the velocity by the accumulated acceleration.
		outp.x = nv.x;
		outp.y = nv.y;
		outv.x = mAccel.x;
		outv.y = mAccel.y;
	}
	

	
	public void accelerate(Point2f p, Point2f v, float t, Point2f out)
	{
		Point2f sp = new Point2f(0,1);
		out.x = sp.x;
		out.y = sp.y;
	}

	@Override
	public Point2f pos() {
		return mPos;
	}

	@Override
	public void setPos(Point2f pos) {
		mPos.set(pos);
	}

	public Point2f vel() {
		return mVel;
	}
	
	public void setVel(Point2f vel) {
		mVel.x = vel.x;
		mVel.y = vel.y;
	}
	
	public Point2f getAccel() {
		return mAccel;
	}
	
	public void setAccel(Point2f accel) {
		// The given object itself is kept, so addAccel and resetAccel change the caller's point
		// too.
		mAccel = accel;
	}
	
	public void setCell(Point2i cell)
	{
		mCell = cell;
	}
	
	public Point2i getCell()
	{
		return mCell;
	}
	
	public void setId(int id)
	{
		mId = id;
	}
	
	public int getId()
	{
		return mId;
	}
	
	public void setSpeedLimit(float speedLimit)
	{
		mSpeedLimit = speedLimit;
	}
	
	public float age()
	{
		return mAge;
	}
	
	public void addAttribute(Attribute attrib)
	{

		mAttributes.add(attrib.<Object>defaultValue());
	}
	
	public <T> T getAttributeValue(int attribIndex)
	{
		return (T)mAttributes.elementAt(attribIndex);
	}
	
	public <T> T getAttributeValue(String attribName) throws AttributeNotFoundException
	{
		int attribIndex = mParticleSystem.findAttributeIndex(attribName);
		if(attribIndex == -1)
		{
			throw(new AttributeNotFoundException(attribName));
		}
		return (T)mAttributes.elementAt(attribIndex);
	}
	
	/**
	 * The new value must have exactly the current value's runtime class, for example Float for
	 * Float, and null is rejected.
	 */
	public <T> void setAttributeValue(int attribIndex, T value) throws AttributeTypeException
	{
		if(value == null)
			throw(new NullPointerException());
		
		Class attribClass = mAttributes.elementAt(attribIndex).getClass();
		if(value.getClass() != attribClass)
		{
			throw(new AttributeTypeException(getParticleSystem().getAttribute(attribIndex).name(), value.getClass(), attribClass));
		}
		mAttributes.set(attribIndex, value);	
	}
	
	public void setRef(Object object)
	{
		mRef = object;
	}
	
	public Object ref()
	{
		return mRef;
	}
	
}
