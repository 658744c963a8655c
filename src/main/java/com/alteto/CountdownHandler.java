/*
 * Updates the interstitial's countdown on the handler's thread. A positive message code is shown
 * as the seconds left, and zero or below replaces the text with a clickable skip icon.
 */
package com.alteto;

import android.os.Handler;
import android.os.Message;

    // Handler 是為了更新 UI
    final class CountdownHandler extends Handler {

	InterActivity activity;
	
	CountdownHandler(InterActivity activity) {
	    this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
	    // 更新秒數
	    if (msg.what > 0) {
		activity.infoText.setText(msg.what + "");
	    } else { // 更新成按鈕
		// The text view is removed first, then the icon takes its place with the same layout
		// params.
		activity.rootLayout.removeView(activity.infoText);
		activity.iconView.setOnClickListener(new SkipClickListener(this));
		activity.rootLayout.addView(activity.iconView, activity.textParams);
	    }
	    super.handleMessage(msg);
	}
    }
