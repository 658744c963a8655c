package com.ixmebex.sdk.mraid.web;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.ixmebex.sdk.mraid.internal.MraidLogger;

class MraidWebView extends WebView {
  final NativeSupport support;

  MraidWebView(NativeSupport paramNativeSupport, Context paramContext)
  {
    super(paramContext);
    this.support = paramNativeSupport;
  }

  public void onConfigurationChanged(Configuration paramConfiguration)
  {
    super.onConfigurationChanged(paramConfiguration);
    MraidLogger.logTaggedDebug("MRAIDView-WebView", 
        "onConfigurationChanged " + (paramConfiguration.orientation == 1 ? "portrait" : "landscape"));
    if (this.support.mraidView.isInterstitial())
    {
      Activity localActivity = (Activity)this.support.mraidView.getContext();
      WindowManager localWindowManager = localActivity.getWindowManager();
      DisplayMetrics localDisplayMetrics = this.support.mraidView.getDisplayMetrics();
      Display localDisplay = localWindowManager.getDefaultDisplay();
      localDisplay.getMetrics(localDisplayMetrics);
    }
  }

  protected void onVisibilityChanged(View paramView, int paramInt)
  {
    super.onVisibilityChanged(paramView, paramInt);
    MraidLogger.logTaggedDebug("MRAIDView-WebView", 
        "onVisibilityChanged " + NativeSupport.getVisibilityString(paramInt));
    if (this.support.mraidView.isInterstitial()) {
      this.support.mraidView.setViewable(paramInt);
    }
  }

  protected void onWindowVisibilityChanged(int paramInt)
  {
    super.onWindowVisibilityChanged(paramInt);
    int i = getVisibility();
    MraidLogger.logTaggedDebug("MRAIDView-WebView", "onWindowVisibilityChanged " + 
        NativeSupport.getVisibilityString(paramInt) + " (actual " + NativeSupport.getVisibilityString(i) + ")");
    if (this.support.mraidView.isInterstitial()) {
      this.support.mraidView.setViewable(i);
    }
    if (paramInt != 0) {
      this.support.pauseWebView(this);
    }
  }
}
