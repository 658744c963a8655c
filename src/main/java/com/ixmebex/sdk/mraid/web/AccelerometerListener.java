/*
 * Pushes each accelerometer reading into NativeSupport, which stores it, recomputes orientation
 * from it and receives a devicemotion event script for the page. The listener keeps no state of
 * its own and only reads the linear acceleration and gyroscope arrays held on NativeSupport.
 */
package com.ixmebex.sdk.mraid.web;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

class AccelerometerListener implements SensorEventListener {
    final NativeSupport nativeSupport;

    AccelerometerListener(NativeSupport nativeSupport) {
        super();
        this.nativeSupport = nativeSupport;
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void onSensorChanged(SensorEvent event) {
        // Events from other sensor types are ignored.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Stored before calculateOrientation, so the shared field and the orientation result
            // both reflect this reading; the field refers to the event's own array.
            this.nativeSupport.motionValues = event.values;
            this.nativeSupport.calculateOrientation(this.nativeSupport.motionValues);
            // accelerationIncludingGravity carries this reading; acceleration (the linear
            // acceleration) and the gyroscope fields use whatever NativeSupport last stored. The
            // typeof guard skips pages without sdkDeviceInfo.
            String command = String.format("if (typeof sdkDeviceInfo != 'undefined') {sdkDeviceInfo.fireEvent('devicemotion', { type:'devicemotion', acceleration: { x: %f, y: %f, z: %f }, accelerationIncludingGravity: { x: %f, y: %f, z: %f }, rotationRate: { beta: %f, gamma: %f, alpha: %f } });}void(0);", this.nativeSupport.linearAccelerationValues[0], this.nativeSupport.linearAccelerationValues[1], this.nativeSupport.linearAccelerationValues[2], this.nativeSupport.motionValues[0], this.nativeSupport.motionValues[1], this.nativeSupport.motionValues[2], this.nativeSupport.gyroscopeValues[0], this.nativeSupport.gyroscopeValues[1], this.nativeSupport.gyroscopeValues[2]);
            this.nativeSupport.fireEvent(command);
        }
    }
}
