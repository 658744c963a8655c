/*
 * Watches the ad view's surface lifecycle. Once the surface is created, both banner web views are
 * set to GONE, and surface changes and destruction are ignored.
 */
package com.alteto;

import android.view.SurfaceHolder;
import android.view.View;

    // 監聽 surfaceView 的狀態，建立後隱藏兩張 banner（兩張webview）
    final class SurfaceCallback implements SurfaceHolder.Callback {

	HodoADView adView;

	SurfaceCallback(HodoADView adview) {
	    this.adView = adview;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
		int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	    // surfaceView 已經建立，隱藏兩張webview
	    adView.bannerOne.setVisibility(View.GONE);
	    adView.bannerTwo.setVisibility(View.GONE);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

    }
