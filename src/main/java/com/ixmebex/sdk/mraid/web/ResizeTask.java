/*
 * Puts the ad into resized form (state 3) on the UI thread. The first call moves the web view into
 * a new container over the activity content. Later calls reuse that container and only apply the
 * size, position and close region again.
 */
package com.ixmebex.sdk.mraid.web;

import android.widget.FrameLayout;
import android.widget.RelativeLayout;

class ResizeTask implements Runnable {
  final NativeSupport support;

  ResizeTask(NativeSupport support)
  {
    this.support = support;
  }

  public void run() {
    // The state is set first, so the event fired at the end reports state 3.
    this.support.mraidView.setState(3);
    if (this.support.resizedView == null) {
      this.support.resizedView = new RelativeLayout(this.support.mraidView.getContext());
      // The web view is detached from mraidView before it is added to the new container, because a
      // view can have only one parent.
      this.support.mraidView.removeAllViews();
      this.support.resizedView.addView(this.support.webView);
      this.support.addCloseRegion(this.support.resizedView);
      // Adding to the content frame places the container over the app's layout instead of inside
      // mraidView's bounds.
      FrameLayout content = (FrameLayout)this.support.mraidView.getRootView().findViewById(android.R.id.content);
      content.addView(this.support.resizedView);
    }
    this.support.setCloseRegionPosition(this.support.resizedView);
    this.support.setResizedViewSize();
    this.support.setResizedViewPosition();
    this.support.mraidView.getJavascriptSupport().fireStateChangeEvent();
  }
}
