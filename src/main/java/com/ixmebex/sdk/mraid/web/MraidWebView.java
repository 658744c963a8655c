/*
 * The WebView subclass used for ad content, which reports lifecycle changes to the shared
 * NativeSupport. For interstitials it refreshes the shared display metrics on rotation and
 * forwards visibility to the viewable state. In every mode it pauses the web view whenever its
 * window stops being visible.
 */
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

  MraidWebView(NativeSupport support, Context context)
  {
    super(context);
    this.support = support;
  }

  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    // Any orientation other than portrait, including undefined or square, is logged as landscape.
    MraidLogger.logTaggedDebug("MRAIDView-WebView", 
        "onConfigurationChanged " + (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ? "portrait" : "landscape"));
    if (this.support.mraidView.isInterstitial())
    {
      // Interstitials are expected to be hosted directly in an Activity, because the cast fails
      // otherwise.
      Activity activity = (Activity)this.support.mraidView.getContext();
      WindowManager windowManager = activity.getWindowManager();
      DisplayMetrics displayMetrics = this.support.mraidView.getDisplayMetrics();
      Display display = windowManager.getDefaultDisplay();
      // Fills the metrics object owned by mraidView in place, so its holders see the new size.
      display.getMetrics(displayMetrics);
    }
  }

  protected void onVisibilityChanged(View changedView, int visibility)
  {
    super.onVisibilityChanged(changedView, visibility);
    MraidLogger.logTaggedDebug("MRAIDView-WebView", 
        "onVisibilityChanged " + NativeSupport.getVisibilityString(visibility));
    if (this.support.mraidView.isInterstitial()) {
      this.support.mraidView.setViewable(visibility);
    }
  }

  protected void onWindowVisibilityChanged(int visibility)
  {
    super.onWindowVisibilityChanged(visibility);
    // The view's own visibility, not the window's, is passed as viewable.
    int actual = getVisibility();
    MraidLogger.logTaggedDebug("MRAIDView-WebView", "onWindowVisibilityChanged " + 
        NativeSupport.getVisibilityString(visibility) + " (actual " + NativeSupport.getVisibilityString(actual) + ")");
    if (this.support.mraidView.isInterstitial()) {
      this.support.mraidView.setViewable(actual);
    }
    // Only pausing happens here. Becoming visible again does not resume anything in this method.
    if (visibility != View.VISIBLE) {
      this.support.pauseWebView(this);
    }
  }
}
