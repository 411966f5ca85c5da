/*
 * Runs a particle system in a 100 by 100 box with a float radius of 5 and one operator at a time.
 * After each step it checks velocities and positions against numbers worked out by hand. Tilt
 * tests register fake accelerometer and magnetic field sensors with Robolectric's SensorManager
 * shadow and send events before stepping. The last test checks the attribute rules step relies on,
 * and the cap on how many particles the list keeps.
 */
package com.zalbevex.androidlib.particles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.zalbevex.androidlib.mathLib.Point2f;
import com.zalbevex.androidlib.particles.Exceptions.AttributeExistsException;
import com.zalbevex.androidlib.particles.Exceptions.AttributeNotFoundException;
import com.zalbevex.androidlib.particles.Exceptions.AttributeTypeException;
import com.zalbevex.androidlib.particles.Operators.BorderCollision;
import com.zalbevex.androidlib.particles.Operators.DragForce;
import com.zalbevex.androidlib.particles.Operators.GoalForce;
import com.zalbevex.androidlib.particles.Operators.SpeedLimit;
import com.zalbevex.androidlib.particles.Operators.TiltForce;
import com.zalbevex.androidlib.particles.Operators.UniformForce;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Job 16: the particle system, its operators and the tilt they can follow. */
@RunWith(RobolectricTestRunner.class)
public class ParticlesTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * step needs a Float radius attribute, as the last test shows, so every system here gets one
	 * before its operator.
	 */
	private static ParticleSystem system(Operator operator) throws Exception {
		ParticleSystem system = new ParticleSystem();
		system.setDimensions(new Point2f(100, 100));
		system.addAttribute(new Attribute("radius", Float.class, 5f));
		system.addOperator(operator);
		return system;
	}

	private static void assertPoint(float x, float y, Point2f p) {
		assertEquals(x, p.x, 1e-4f);
		assertEquals(y, p.y, 1e-4f);
	}

	@Test
	public void operatorsPushParticlesAsTheySay() throws Exception {
		ParticleSystem falling = system(new UniformForce(new Point2f(0, -10)));
		Particle p = falling.addParticle(new Point2f(50, 50));
		// Gravity (0, -10) over a step of 0.1 gives velocity (0, -1), and the position then moves
		// by that new velocity times the step: 50 - 0.1 = 49.9.
		falling.step(0.1f);
		assertPoint(0, -1, p.vel());
		assertPoint(50, 49.9f, p.pos());

		ParticleSystem dragged = system(new DragForce(0.5f));
		p = dragged.addParticle(new Point2f(50, 50));
		p.setVel(new Point2f(2, -4));
		// Drag 0.5 over a step of 1 halves the velocity, from (2, -4) to (1, -2).
		dragged.step(1);
		assertPoint(1, -2, p.vel());

		ParticleSystem drawn = system(new GoalForce(new Point2f(10, 0), 3));
		p = drawn.addParticle(new Point2f(4, 0));
		// The goal is 6 away along +x, and after a step of 1 the particle heads toward it at speed
		// 3.
		drawn.step(1);
		assertPoint(3, 0, p.vel());

		ParticleSystem limited = system(new SpeedLimit(1));
		p = limited.addParticle(new Point2f(50, 50));
		p.setVel(new Point2f(3, 4));
		limited.step(0.5f);
		// Speed 5 from (3, 4) is scaled down to the limit of 1 while keeping its direction, giving
		// (0.6, 0.8).
		assertPoint(0.6f, 0.8f, p.vel());

		// the RK4 step moves by the velocity, speeds up by the acceleration, then spends it
		p = new Particle(1, 0);
		p.setVel(new Point2f(1, 0));
		p.addAccel(new Point2f(0, 2));
		p.integrateRK4(0, 1);
		// Position (2, 1) is (1, 0) + velocity (1, 0) × 1 + ½ × (0, 2) × 1², and the velocity
		// becomes (1, 2).
		assertPoint(2, 1, p.pos());
		assertPoint(1, 2, p.vel());
		assertPoint(0, 0, p.getAccel());
	}

	@Test
	public void borderPushesBackOnlyParticlesTouchingIt() throws Exception {
		ParticleSystem system = system(new BorderCollision());
		// centre 3 above the floor with radius 5: 2 inside, so 1000 * 2 upward
		Particle low = system.addParticle(new Point2f(50, 3));
		Particle free = system.addParticle(new Point2f(50, 50));
		// This particle is 1 from the wall at x 100, so 4 inside its radius: 1000 × 4 × 0.01 = 40
		// pushes it back along -x.
		Particle right = system.addParticle(new Point2f(99, 50));
		system.step(0.01f);
		// The push of 2000 over a step of 0.01 gives velocity 20.
		assertPoint(0, 20, low.vel());
		// The centre particle touches no wall and keeps zero velocity.
		assertPoint(0, 0, free.vel());
		assertEquals(-40, right.vel().x, 1e-3f);
	}

	@Test
	public void tiltForceFollowsRollAndPitch() throws Exception {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadowOf(sensors).addSensor(accelerometer);
		shadowOf(sensors).addSensor(magnetometer);

		// TiltForce is built before events are sent, so its sensor listeners are already
		// registered when the events arrive.
		TiltForce tilt = new TiltForce(app);
		ParticleSystem system = system(tilt);
		Particle p = system.addParticle(new Point2f(50, 50));
		float[] gravity = {2f, -3f, 9f};
		float[] magnet = {0f, 20f, -40f};
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, gravity).build());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, magnet).build());
		system.step(1);

		float[] rotation = new float[9], orientation = new float[3];
		SensorManager.getRotationMatrix(rotation, null, gravity, magnet);
		SensorManager.getOrientation(rotation, orientation);
		// The expected velocity comes from the same SensorManager rotation and orientation calls:
		// 2 × roll along x and 2 × pitch along y over a step of 1.
		assertPoint(2 * orientation[2], 2 * orientation[1], p.vel());

		tilt.onDestroy();
		// onDestroy unregisters every listener the tilt force added.
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void tiltStaysLevelWithoutSensors() throws Exception {
		ParticleSystem system = system(new TiltForce(app));
		Particle p = system.addParticle(new Point2f(50, 50));
		system.step(1);
		// With no sensors and no events, the tilt adds no force.
		assertPoint(0, 0, p.vel());
	}

	@Test
	public void systemChecksItsAttributesAndCapsItsParticles() throws Exception {
		ParticleSystem system = new ParticleSystem();
		// step refuses to run without a radius attribute, and then with a radius of type Integer.
		try {
			system.step(0.1f);
			fail("stepped without a radius");
		} catch (AttributeNotFoundException expected) {
		}
		system.addAttribute(new Attribute("radius", Integer.class, 5));
		try {
			system.step(0.1f);
			fail("stepped with an int radius");
		} catch (AttributeTypeException expected) {
		}
		try {
			system.addAttribute(new Attribute("radius", Float.class, 5f));
			fail("a second radius was taken");
		} catch (AttributeExistsException expected) {
		}

		Particle first = system.addParticle(new Point2f(0, 0));
		system.addAttribute(new Attribute("mass", Float.class, 2f));
		// An attribute added later is given, with its default, to particles that already exist.
		assertEquals(2f, (Float) first.getAttributeValue("mass"), 0);
		for (int i = 0; i < 250; i++)
			system.addParticle(new Point2f(i, 0));
		// 251 particles were added but the list keeps 201; getCount still counts all 251, and the
		// last kept particle has id 250, the newest.
		assertEquals(201, system.getParticles().size());
		assertEquals(251, system.getCount());
		assertEquals(250, system.getParticles().getLast().getId());
	}
}
