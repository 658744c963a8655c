/*
 * Stores each ambient temperature reading on NativeSupport and sends the page a temperature event
 * with the value in Fahrenheit, Celsius and Kelvin.
 */
package com.ixmebex.sdk.mraid.web;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

class TemperatureListener implements SensorEventListener {
    final NativeSupport nativeSupport;

    TemperatureListener(NativeSupport nativeSupport) {
        super();
        this.nativeSupport = nativeSupport;
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void onSensorChanged(SensorEvent event) {
        // The ambient temperature is read in degrees Celsius.
        if (event.sensor.getType() == Sensor.TYPE_AMBIENT_TEMPERATURE) {
            this.nativeSupport.tempValue = event.values[0];
            // F is C times 9/5 plus 32 and K is C plus 273.15, so a 20.0 reading sends f
            // 68.000000, c 20.000000 and k 293.150000.
            this.nativeSupport.fireEvent(String.format("javascript:if(typeof sdkDeviceInfo !='undefined'){sdkDeviceInfo.fireEvent('temperature',{type:'temperature',f:'%f',c:'%f',k:'%f'})}", new Object[]{((this.nativeSupport.tempValue * 9.0f) / 5.0f) + 32.0f, Float.valueOf(this.nativeSupport.tempValue), Double.valueOf(((double) this.nativeSupport.tempValue) + 273.15d)}));
        }
    }
}
