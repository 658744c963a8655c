/*
 * Passes proximity-sensor readings to the page as a 'deviceproximity' event, reduced to near or
 * far.
 */
package com.ixmebex.sdk.mraid.web;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

class ProximitySensorListener implements SensorEventListener {
   final NativeSupport support;

   ProximitySensorListener(NativeSupport support)
   {
     this.support = support;
   }

 	public void onAccuracyChanged(Sensor sensor, int accuracy)
 	{
 	}
	
 	public void onSensorChanged(SensorEvent event)
 	{
 		if (event.sensor.getType() == Sensor.TYPE_PROXIMITY)
 		{// near: 1, far: 0
 			support.proximityValue = event.values[0];
 			// Readings of 2.5 or less count as near. For example, 0 gives 1 and 5 gives 0.
 			String str = String.format(
 					"javascript:if(typeof sdkDeviceInfo !='undefined'){sdkDeviceInfo.fireEvent('deviceproximity',{type:'deviceproximity', value:'%d'})}",
 					new Object[] { Integer.valueOf(support.proximityValue <= 2.5 ? 1 : 0) });
 			support.fireEvent(str);
 		}
 	}
 }
