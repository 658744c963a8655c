/*
 * Counts down the activity's quitSeconds on a worker thread, sending each value to the activity
 * handler about once a second.
 */
package com.alteto;

import android.os.Message;

import com.alteto.unit.ReLog;

    // 每秒送出剩餘秒數，做倒數計時
    final class CountdownRunnable implements Runnable {

	InterActivity activity;
	
	CountdownRunnable(InterActivity activity) {
	    this.activity = activity;
	}
	
	@Override
	public void run() {
	    // The loop stops once quitSeconds drops below zero, so the last message carries 0. For
	    // example, 3 sends 3, 2, 1, then 0, which becomes the skip button.
	    while (activity.quitSeconds >= 0) {
		try {
		    Thread.sleep(1000);
		    Message msg = new Message();
		    msg.what = activity.quitSeconds;
		    this.activity.mHandler.sendMessage(msg);
		    ReLog.d("ADVIEW", "sec=" + activity.quitSeconds);
		    activity.quitSeconds--;
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	}// end of run
    }// end of CountdownRunnable
