/*
 * Moves the shared web view into expanded form. For interstitials or state 1 it is moved into the
 * expanded container; from state 3 the resize container is removed instead.
 */
package com.ixmebex.sdk.mraid.web;

class ExpandStateRunnable implements Runnable {
  final NativeSupport support;

  ExpandStateRunnable(NativeSupport support)
  {
    this.support = support;
  }

  public void run()
  {
    if ((this.support.mraidView.isInterstitial()) || (this.support.mraidView.getState() == 1)) {
      this.support.mraidView.removeView(this.support.webView);

      // Orientation and full screen are applied while the web view is detached, before it is added
      // back.
      this.support.applyOrientationProperties();
      this.support.forceFullScreen();

      this.support.mraidView.addExpandedWebView(this.support.webView);
    }
    else if (this.support.mraidView.getState() == 3) {
      this.support.removeResizeView();
    }

    // Runs in every branch, including states other than 1 and 3.
    this.support.expandHelper();
  }
}
