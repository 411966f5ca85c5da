/*
 * Tracks device orientation from the accelerometer and magnetometer: the listener copies each
 * reading into gravity or magnet and sets needsRecalc, and getTilt turns the latest pair into
 * azimuth, pitch and roll only when new data has arrived.
 */
package com.zalbevex.androidlib.particles;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

public class TiltCalc {

	private static final int delay = SensorManager.SENSOR_DELAY_GAME;
	private boolean needsRecalc = false;
	private float[] tilt_data = {0, 0, 0}, gravity = {0, 0, 0}, magnet = {0, 0, 0};
	private SensorManager man;

    private final SensorEventListener listen = new SensorEventListener() {

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	};

	public void onSensorChanged(SensorEvent event) {

		float[] vals = event.values;	
		// Any event not from the accelerometer is stored as magnetic data, since only these two
		// sensors are registered.
		float[] fs = (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) ? gravity : magnet;

		needsRecalc = true;
		System.arraycopy(vals, 0, fs, 0, 3);

		};
	};

    public TiltCalc(Context context) {
		
		man = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		
		// Get sensors
		Sensor mag_sensor = man.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		Sensor acc_sensor = man.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		// Both registrations must succeed, otherwise the listener is removed from every sensor;
		// because of short-circuiting, a failed magnetometer registration skips the accelerometer
		// one.
		if ((!man.registerListener(listen, mag_sensor, delay)) || (!man.registerListener(listen, acc_sensor, delay))) {

			Log.d("TiltCalc", "No acceptable hardware found.");
			man.unregisterListener(listen);
			
			} else {

			Log.d("TiltCalc", "No gyroscope, falling back on accelerometer+compass.");
		}	
    }

	public void getTilt(float[] vals) {//Stores rotation values in vals, avoids creating a new array

			if (needsRecalc) {

			float[] R = {0, 0, 0, 0, 0, 0, 0, 0, 0};

			// When no matrix can be computed, tilt_data keeps its previous angles, which are zeros
			// before the first success.
			if (SensorManager.getRotationMatrix(R, null, gravity, magnet)) {

				SensorManager.getOrientation(R, tilt_data);

				}

			// The flag is cleared even on failure, so the next attempt waits for a fresh reading.
			needsRecalc = false;

			}

		// vals needs at least three elements and receives azimuth, pitch and roll in that order.
		System.arraycopy(tilt_data, 0, vals, 0, 3);
	}

	/**
	 * Unregisters the sensor listener; call it when the owner is destroyed.
	 */
	public void onDestroy() {
		man.unregisterListener(listen);
	}
	
}
