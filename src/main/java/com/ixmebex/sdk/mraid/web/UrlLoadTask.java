package com.ixmebex.sdk.mraid.web;

class UrlLoadTask implements Runnable {
  final String url;
  final NativeSupport support;

  UrlLoadTask(NativeSupport paramNativeSupport, String paramString)
  {
    this.support = paramNativeSupport;
    this.url = paramString;
  }

  public void run() {
    this.support.currentWebView.loadUrl(this.url);
  }
}
