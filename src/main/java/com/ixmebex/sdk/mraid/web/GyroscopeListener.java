/*
 * Turns gyroscope readings into a 'devicemotion' script event. Gyroscope, linear-acceleration and
 * motion listeners share three arrays on NativeSupport. Each listener refreshes only its own
 * array, so every event also carries the last known values of the other two.
 */
package com.ixmebex.sdk.mraid.web;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

class GyroscopeListener implements SensorEventListener {
  final NativeSupport support;

  GyroscopeListener(NativeSupport support) {
    this.support = support;
  }

  public void onAccuracyChanged(Sensor sensor, int accuracy) {
  }

  public void onSensorChanged(SensorEvent event) {
    if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
      // Android reports rotation in radians per second, and this converts it to degrees. For
      // example, 1.0 becomes about 57.3.
      support.gyroscopeValues[0] = (float)Math.toDegrees(event.values[0]);
      support.gyroscopeValues[1] = (float)Math.toDegrees(event.values[1]);
      support.gyroscopeValues[2] = (float)Math.toDegrees(event.values[2]);
      // Gyroscope x, y and z fill beta, gamma and alpha in that order. The guard leaves the page
      // untouched when it defines no sdkDeviceInfo.
      String str = String.format(
        "if (typeof sdkDeviceInfo != 'undefined') {sdkDeviceInfo.fireEvent('devicemotion', { type:'devicemotion', acceleration: { x: %f, y: %f, z: %f }, accelerationIncludingGravity: { x: %f, y: %f, z: %f }, rotationRate: { beta: %f, gamma: %f, alpha: %f } });}void(0);", 
        new Object[] { 
        Float.valueOf(support.linearAccelerationValues[0]), 
        Float.valueOf(support.linearAccelerationValues[1]), 
        Float.valueOf(support.linearAccelerationValues[2]), 
        Float.valueOf(support.motionValues[0]), Float.valueOf(support.motionValues[1]), 
        Float.valueOf(support.motionValues[2]), 
        Float.valueOf(support.gyroscopeValues[0]), Float.valueOf(support.gyroscopeValues[1]), 
        Float.valueOf(support.gyroscopeValues[2]) });
      support.fireEvent(str);
    }
  }
}
