/*
 * Tells the ad's script about the state change first, then notifies the host listener, which may
 * be unset.
 */
package com.ixmebex.sdk.mraid.web;

class CloseNotifier implements Runnable {
  final NativeSupport support;

  CloseNotifier(NativeSupport support)
  {
    this.support = support;
  }

  public void run()
  {
    this.support.mraidView.getJavascriptSupport().fireStateChangeEvent();
    if (this.support.listener != null) {
      this.support.listener.mraidViewClose(this.support.mraidView);
    }
  }
}
