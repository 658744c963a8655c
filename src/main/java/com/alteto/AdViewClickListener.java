/*
 * Handles a tap on the ad view. It takes the click URL of whichever banner is current, records the
 * click only when that URL is non-empty, and then builds a command object bound to the ad view.
 */
package com.alteto;

import android.view.View;

import com.alteto.cmd.HodoCmd;
import com.alteto.unit.Parameter;
import com.alteto.unit.ReLog;

    // 實作onClick，按下去後的動作。
    final class AdViewClickListener implements View.OnClickListener {
	
	HodoADView adView;
	
	AdViewClickListener(HodoADView adview){
	    this.adView = adview;
	}
	
	@Override
	public void onClick(View source) {

	    ReLog.d("click", "click on HodoView's surfaceView");
	    String url = "";
	    // currentBanner is set to 1 or 2 by the banner finish listeners. Any other value leaves
	    // url empty, so no click is recorded.
	    if (adView.currentBanner == 1) // 第1張banner 為被點選著
		url = adView.bannerOne.clickUrl;
	    else if (adView.currentBanner == 2)
		url = adView.bannerTwo.clickUrl;// 第2張banner 為被點選著
	    if (url.length() > 0)
		Parameter.recordClick(adView.context, 1, url);
	    HodoCmd cmd = new HodoCmd(adView.context);

	    cmd.setREactView(adView);
	}
    }
