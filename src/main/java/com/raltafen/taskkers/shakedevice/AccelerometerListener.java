package com.raltafen.taskkers.shakedevice;

/**
 * Callbacks for raw accelerometer readings on three axes and for detected shakes.
 */
public interface AccelerometerListener {
	// Called when at least one of accelerometer values has changed
	void onAccelerationChanged(float x, float y, float z);
	// Called when shake event was detected
	void onShake(float force);
}
