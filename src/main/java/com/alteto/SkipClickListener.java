/*
 * Closes the interstitial when the skip icon is tapped. It clears isInter_Video first and reaches
 * the activity through the countdown handler that created it.
 */
package com.alteto;

import android.view.View;

import com.alteto.unit.Parameter;

	 final class SkipClickListener implements View.OnClickListener {

		CountdownHandler handler;
	    SkipClickListener(CountdownHandler handler) {
	    	this.handler = handler;
	    }
	    
	    @Override
	    public void onClick(View v) {
	    	Parameter.isInter_Video = false;
	    	this.handler.activity.finish();	
	    	
	    }
	}
