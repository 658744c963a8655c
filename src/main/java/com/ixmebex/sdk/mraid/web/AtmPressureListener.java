/*
 * Stores each barometric pressure reading on NativeSupport and sends the page an atmpressure event
 * script that carries it.
 */
package com.ixmebex.sdk.mraid.web;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

class AtmPressureListener implements SensorEventListener {
    final NativeSupport nativeSupport;

    AtmPressureListener(NativeSupport nativeSupport) {
        super();
        this.nativeSupport = nativeSupport;
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void onSensorChanged(SensorEvent event) {
        // The pressure is read in hPa.
        if (event.sensor.getType() == Sensor.TYPE_PRESSURE) {
            this.nativeSupport.atmpressureValue = event.values[0];
            // %f puts the value in a quoted string with six decimals, so a 1013.25 reading reaches
            // the page as '1013.250000'.
            this.nativeSupport.fireEvent(String.format("javascript:if(typeof sdkDeviceInfo !='undefined'){sdkDeviceInfo.fireEvent('atmpressure',{type:'atmpressure', value:'%f'})}", new Object[]{Float.valueOf(this.nativeSupport.atmpressureValue)}));
        }
    }
}
