/*
 * Registers itself for the orientation sensor on start and forwards the first value of each event
 * to one callback. It does so only once that value has moved more than one degree from the last
 * forwarded value. stop unregisters it.
 */
package com.fenrivel.map;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 方向传感器监听
 * 方向变化超过1度时回调, 角度为顺时针0-360
 */
public class MyOrientationListener implements SensorEventListener {
	private Context mContext;
	private SensorManager mSensorManager;
	private Sensor mSensor;
	private float mLastX;
	private OnOrientationListener mOnOrientationListener;

	public MyOrientationListener(Context context) {
		mContext = context;
	}

	public void start() {
		mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		if (mSensorManager != null) {
			//获得方向传感器
			mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		}
		//没有方向传感器的设备不注册
		if (mSensor != null) {
			mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_UI);
		}
	}

	/**
	 * Does nothing if start never ran; otherwise it removes this listener from every sensor it was
	 * registered for.
	 */
	public void stop() {
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			float x = event.values[SensorManager.DATA_X];
			// mLastX starts at 0. With a last value of 10, a reading of 11.5 is forwarded and 10.8
			// is not.
			if (Math.abs(x - mLastX) > 1.0) {
				mLastX = x;
				if (mOnOrientationListener != null) {
					mOnOrientationListener.onOrientationChanged(x);
				}
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void setOnOrientationListener(OnOrientationListener onOrientationListener) {
		mOnOrientationListener = onOrientationListener;
	}

	public interface OnOrientationListener {
		void onOrientationChanged(float angle);
	}
}
