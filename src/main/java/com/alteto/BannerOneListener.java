/*
 * Reacts to the first banner's load results. An error reports failure, closes the banner and sets
 * hasError. A finish makes banner 1 current, reloads if needed, shows it over banner two and
 * starts its timer.
 */
package com.alteto;

import android.view.View;

import com.alteto.listener.BannerListener;
import com.alteto.unit.ReLog;

    final class BannerOneListener implements BannerListener {
	HodoADView adView;
	BannerOneListener(HodoADView adview) {
	    this.adView = adview;
	}
	@Override
	public void onError(String message) {
	    this.adView.hodoFailed(message);
	    this.adView.closeBanner();
	    adView.hasError = true;
	}
	@Override
	public void onFinish() {
	    ReLog.e("web", "banner1 onFinish");
	    adView.currentBanner = 1;
	    // The local storage change runs before the new banner request, and only when the ad view
	    // asked for a reload.
	    if(adView.needReload)
	    {
		adView.changeLocalStorage();
		adView.hodoGetBanner();
	    }
	    adView.hasError = false;
	    // 顯示第1張banner，隱藏第2張banner
	    adView.bannerOne.setVisibility(View.VISIBLE);
	    adView.bannerTwo.setVisibility(View.INVISIBLE);
	    adView.bannerOne.startTimer();
	}
    }
