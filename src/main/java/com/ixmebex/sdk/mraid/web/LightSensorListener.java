/*
 * Passes light-sensor readings to the page as a 'devicelight' event. The event holds one of four
 * text labels chosen from fixed lux bands, plus the raw value.
 */
package com.ixmebex.sdk.mraid.web;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

class LightSensorListener implements SensorEventListener {
	
	final NativeSupport support;

   LightSensorListener(NativeSupport support)
   {
     this.support = support;
   }

 	public void onAccuracyChanged(Sensor sensor, int accuracy)
 	{
 	}
	
 	public void onSensorChanged(SensorEvent event)
 	{
 		if (event.sensor.getType() == Sensor.TYPE_LIGHT)
 		{
 			support.lightValue = event.values[0];
 			String valueStr="";
 			// Bands are below 100, below 400, below 10000, and the rest. For example, 250 lux
 			// takes the second label.
 			if(support.lightValue<100){
 				valueStr="黑夜";
 			}else if(support.lightValue<400){
 				valueStr="黎明";
 			}else if(support.lightValue<10000){
 				valueStr="白昼";
 			}else{
 				valueStr="异常强光";
 			}
 			String str = String.format(
 					"javascript:if(typeof sdkDeviceInfo !='undefined'){sdkDeviceInfo.fireEvent('devicelight',{type:'devicelight',value:'%s', lightvalue:'%f'})}",
 					new Object[] { valueStr, Float.valueOf(support.lightValue) });
 			support.fireEvent(str);
 		}
 	}
 }
