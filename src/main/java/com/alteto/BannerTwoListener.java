/*
 * Mirrors the first banner's listener for banner two. Errors report failure, close the banner and
 * set hasError. A finish makes banner 2 current, shows it over banner one and starts its timer,
 * with no reload check.
 */
package com.alteto;

import android.view.View;

import com.alteto.listener.BannerListener;
import com.alteto.unit.ReLog;

    final class BannerTwoListener implements BannerListener {
	HodoADView adView;
	BannerTwoListener(HodoADView adview) {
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
	    ReLog.e("web", "banner2 onFinish");
	    // With currentBanner at 2, the click listener reads bannerTwo's click URL.
	    adView.currentBanner = 2;
	    adView.hasError = false;
	    // 隱藏第1張banner，顯示第2張banner
	    adView.bannerTwo.setVisibility(View.VISIBLE);
	    adView.bannerOne.setVisibility(View.INVISIBLE);
	    adView.bannerTwo.startTimer();
	}
    }
