package com.telbevik;

import android.os.Build;
import android.view.View;
import android.widget.Toast;

class DebugInfoLongClickListener implements View.OnLongClickListener {
	final ng1A2B activity;
	DebugInfoLongClickListener(ng1A2B activity1) {
		activity = activity1;
	}
	public boolean onLongClick(View v) {

		// Padding guarantees at least 10 characters for the substrings. Example: adStateA 3 shows
		// "00-0000-0011", the low 10 bits.
		String tst = "000000000" + Integer.toBinaryString(ng1A2B.adStateA);
		
		String tstInput = ng1A2B.p1InputText.getText().toString();
		
		if (ng1A2B.logEnabled) {
			Toast.makeText(
					activity.getApplicationContext(),
					"[..C.-H9.L-YKVA] : " + 
							tst.substring(tst.length() - 10, tst.length() - 8) + "-" + 
							tst.substring(tst.length() - 8, tst.length() - 4) + "-" + 
							tst.substring(tst.length() - 4, tst.length()) + " ] : " +
							Integer.toString(ng1A2B.guessCount) + " ~ " +
							ng1A2B.secretCode.substring(0, ng1A2B.codeLength) + " \n",
					Toast.LENGTH_SHORT).show();		
		} else {
			// The leading "0" makes empty input read as 0.
			int tstInputValue = Integer.valueOf("0" + tstInput).intValue();
			// Without logging, the extended device details appear only when the input reads 5907.
			if (tstInputValue == 5907) {				
				Toast.makeText(
						activity.getApplicationContext(),
							"[..C.-H9.L-YKVA] : " + 
							tst.substring(tst.length() - 10, tst.length() - 8) + "-" + 
							tst.substring(tst.length() - 8, tst.length() - 4) + "-" + 
							tst.substring(tst.length() - 4, tst.length()) + " ] : " +
							Integer.toString(ng1A2B.guessCount) + " ~ " +
							ng1A2B.secretCode.substring(0, ng1A2B.codeLength) + " \nDevice Model : [" + Build.MODEL + "] \n" +
							" " + Integer.toString(activity.displayMetrics.widthPixels) + "x" + 
							Integer.toString(activity.displayMetrics.heightPixels) + " : " + 
							Float.toString((float) (activity.getResources().getDisplayMetrics().scaledDensity)) + " : " +
							Float.toString((float) (activity.getResources().getDisplayMetrics().densityDpi)) + 
							" : [" + ng1A2B.countryTag + "] ",
						Toast.LENGTH_SHORT).show();
			}
		}
		// Returning true consumes the long press.
		return true;
	}
}
