package com.ixmebex.sdk.mraid.web;

class CloseNotifierAlt implements Runnable {
  final NativeSupport support;

  CloseNotifierAlt(NativeSupport paramNativeSupport)
  {
    this.support = paramNativeSupport;
  }

  public void run()
  {
    this.support.mraidView.getJavascriptSupport().fireStateChangeEvent();
    if (this.support.listener != null) {
      this.support.listener.mraidViewClose(this.support.mraidView);
    }
  }
}
