/*
 * On a long click, shows a short toast with the low 10 bits of receivedAdSlots grouped 2-4-4, the
 * guess count and the first codeLength characters of secretCode. With logEnabled the toast always
 * appears. Otherwise it appears only when the p1 input reads 5907, and then it also adds the
 * device model, screen size, scaled density, density dpi and countryTag.
 */
package com.telbevik;

import android.os.Build;
import android.view.View;
import android.widget.Toast;

class DebugInfoLongClickListener implements View.OnLongClickListener {
	final ng1A2B activity;
	DebugInfoLongClickListener(ng1A2B activity) {
		this.activity = activity;
	}
	public boolean onLongClick(View v) {

		// Padding guarantees at least 10 characters for the substrings. Example: receivedAdSlots 3
		// shows "00-0000-0011", the low 10 bits.
		String bits = "000000000" + Integer.toBinaryString(ng1A2B.receivedAdSlots);
		
		String input = ng1A2B.p1InputText.getText().toString();
		
		if (ng1A2B.logEnabled) {
			Toast.makeText(
					activity.getApplicationContext(),
					"[..C.-H9.L-YKVA] : " + 
							bits.substring(bits.length() - 10, bits.length() - 8) + "-" + 
							bits.substring(bits.length() - 8, bits.length() - 4) + "-" + 
							bits.substring(bits.length() - 4, bits.length()) + " ] : " +
							Integer.toString(ng1A2B.guessCount) + " ~ " +
							ng1A2B.secretCode.substring(0, ng1A2B.codeLength) + " \n",
					Toast.LENGTH_SHORT).show();		
		} else {
			// The leading "0" makes empty input parse as 0 instead of failing.
			int inputValue = Integer.parseInt("0" + input);
			if (inputValue == 5907) {				
				Toast.makeText(
						activity.getApplicationContext(),
							"[..C.-H9.L-YKVA] : " + 
							bits.substring(bits.length() - 10, bits.length() - 8) + "-" + 
							bits.substring(bits.length() - 8, bits.length() - 4) + "-" + 
							bits.substring(bits.length() - 4, bits.length()) + " ] : " +
							Integer.toString(ng1A2B.guessCount) + " ~ " +
							ng1A2B.secretCode.substring(0, ng1A2B.codeLength) + " \nDevice Model : [" + Build.MODEL + "] \n" +
							" " + Integer.toString(activity.displayMetrics.widthPixels) + "x" + 
							Integer.toString(activity.displayMetrics.heightPixels) + " : " + 
							Float.toString(activity.getResources().getDisplayMetrics().scaledDensity) + " : " +
							Float.toString(activity.getResources().getDisplayMetrics().densityDpi) + 
							" : [" + ng1A2B.countryTag + "] ",
						Toast.LENGTH_SHORT).show();
			}
		}
		// Returning true consumes the long click, so no ordinary click follows it.
		return true;
	}
}
