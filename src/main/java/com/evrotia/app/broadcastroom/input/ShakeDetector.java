/*
 * Reports shakes from the accelerometer to an OnShakeListener. start looks up the sensor and
 * registers at the fastest rate, and stop unregisters. onSensorChanged samples at most once per 60
 * ms and compares each sample with the previous one. A listener must be set before start, because
 * onShake is called on it without a null check.
 */
package com.evrotia.app.broadcastroom.input;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener {

	private SensorManager sensorManager;
	private Sensor accelerometer;
	private Context context;
	private OnShakeListener shakeListener;
	
	public ShakeDetector(Context context) {
		this.context = context;
	}

	/**
	 * Registers nothing when the device has no sensor service or no accelerometer.
	 */
	public void start() {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		if (accelerometer != null) {
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
		}
	}
	
	/**
	 * Unregisters from every sensor; before start it does nothing.
	 */
	public void stop() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}
	
	private long lastUpdateTime;
	private static final int UPDATE_INTERVAL_TIME = 60;
	private float lastX;
	private float lastY;
	private float lastZ;
	private static final float SHAKE_THRESHOLD = 3000;

	@Override
	public void onSensorChanged(SensorEvent event) {
		long currentUpdateTime = System.currentTimeMillis();
		// On the first event lastUpdateTime and the stored axes are 0, so the interval is huge and
		// the speed near 0.
		long timeInterval = currentUpdateTime - lastUpdateTime;
		
		if (timeInterval < UPDATE_INTERVAL_TIME) {
			return;
		}
		
		lastUpdateTime = currentUpdateTime;
		
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		
		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;
		
		lastX = x;
		lastY = y;
		lastZ = z;
		
		// change of acceleration per elapsed time, scaled
		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;
		if (speed >= SHAKE_THRESHOLD) {
			this.shakeListener.onShake();
		}
	}
	
	public void setShakeListener(OnShakeListener shakeListener) {
		this.shakeListener = shakeListener;
	}
	
	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {
		
	}
	
	public interface OnShakeListener {
		public void onShake();
	}
}
