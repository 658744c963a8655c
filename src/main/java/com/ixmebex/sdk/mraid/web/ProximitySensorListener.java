package com.ixmebex.sdk.mraid.web;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

class ProximitySensorListener implements SensorEventListener {
   final NativeSupport support;

   ProximitySensorListener(NativeSupport paramNativeSupport)
   {
     this.support = paramNativeSupport;
   }

 	public void onAccuracyChanged(Sensor paramSensor, int paramInt)
 	{
 	}
	
 	public void onSensorChanged(SensorEvent paramSensorEvent)
 	{
 		if (paramSensorEvent.sensor.getType() == 8)
 		{// near: 1, far: 0
 			support.proximityValue = paramSensorEvent.values[0];
 			String str = String.format(
 					"javascript:if(typeof sdkDeviceInfo !='undefined'){sdkDeviceInfo.fireEvent('deviceproximity',{type:'deviceproximity', value:'%d'})}",
 					new Object[] { Integer.valueOf(support.proximityValue <= 2.5 ? 1 : 0) });
 			support.fireEvent(str);
 		}
 	}
 }
