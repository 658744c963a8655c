package com.ixmebex.sdk.mraid.web;

import android.widget.FrameLayout;
import android.widget.RelativeLayout;

class ResizeTask implements Runnable {
  final NativeSupport support;

  ResizeTask(NativeSupport paramNativeSupport)
  {
    this.support = paramNativeSupport;
  }

  public void run() {
    this.support.mraidView.setState(3);
    if (this.support.resizedView == null) {
      this.support.resizedView = new RelativeLayout(this.support.mraidView.getContext());
      this.support.mraidView.removeAllViews();
      this.support.resizedView.addView(this.support.webView);
      this.support.addCloseRegion(this.support.resizedView);
      FrameLayout localFrameLayout = (FrameLayout)this.support.mraidView.getRootView().findViewById(android.R.id.content);
      localFrameLayout.addView(this.support.resizedView);
    }
    this.support.setCloseRegionPosition(this.support.resizedView);
    this.support.setResizedViewSize();
    this.support.setResizedViewPosition();
    this.support.mraidView.getJavascriptSupport().fireStateChangeEvent();
  }
}
