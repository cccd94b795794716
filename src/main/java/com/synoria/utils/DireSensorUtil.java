/*
 * Turns accelerometer and magnetic field readings into a compass heading. registerSensorListener
 * subscribes to both sensors, and onSensorChanged keeps the latest reading of each. Once both have
 * arrived, it computes the azimuth and passes it on only when the whole degree changes.
 * unregisterSensorListener stops the readings and drops the listener.
 */
package com.synoria.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * The direction the device points to (degrees from north, 0-359), from the accelerometer and the
 * magnetic field sensor, handed to a listener as it changes.
 */
public class DireSensorUtil implements SensorEventListener {

	public interface DirectionListener {
		void onDirection(int degree);
	}

	private final SensorManager sensorManager;
	private DirectionListener listener;
	private final float[] gravity = new float[3];
	private final float[] geomagnetic = new float[3];
	private boolean hasGravity, hasGeomagnetic;
	/**
	 * -1 lies outside 0-359, so the first heading is always delivered.
	 */
	private int lastDegree = -1;

	public DireSensorUtil(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void registerSensorListener(DirectionListener listener) {
		this.listener = listener;
		// Without a sensor service the listener is kept but never called.
		if (sensorManager == null) return;
		Sensor acc = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		Sensor mag = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		// A device that lacks either sensor never reports a heading, because both readings are
		// needed.
		if (acc != null) sensorManager.registerListener(this, acc, SensorManager.SENSOR_DELAY_UI);
		if (mag != null) sensorManager.registerListener(this, mag, SensorManager.SENSOR_DELAY_UI);
	}

	public void unregisterSensorListener() {
		if (sensorManager != null) sensorManager.unregisterListener(this);
		listener = null;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			System.arraycopy(event.values, 0, gravity, 0, 3);
			hasGravity = true;
		} else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			System.arraycopy(event.values, 0, geomagnetic, 0, 3);
			hasGeomagnetic = true;
		}
		// The rotation matrix needs both vectors, so each sensor must report at least once first.
		if (!hasGravity || !hasGeomagnetic) return;
		float[] r = new float[9];
		// When no usable matrix comes out of the two vectors, this reading is skipped.
		if (!SensorManager.getRotationMatrix(r, null, gravity, geomagnetic)) return;
		float[] orientation = new float[3];
		SensorManager.getOrientation(r, orientation);
		// The azimuth comes in radians from -π to π. Adding 360 before the modulo maps -90° to
		// 270°, and a rounded 360 to 0.
		int degree = ((int) Math.round(Math.toDegrees(orientation[0])) + 360) % 360;
		if (degree != lastDegree && listener != null) {
			lastDegree = degree;
			listener.onDirection(degree);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
