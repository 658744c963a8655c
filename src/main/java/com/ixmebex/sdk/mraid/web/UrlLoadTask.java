/*
 * Loads a URL into whichever web view is current, which is the part-2 view once Part2DisplayTask
 * has swapped it in.
 */
package com.ixmebex.sdk.mraid.web;

class UrlLoadTask implements Runnable {
  final String url;
  final NativeSupport support;

  UrlLoadTask(NativeSupport support, String url)
  {
    this.support = support;
    this.url = url;
  }

  public void run() {
    this.support.currentWebView.loadUrl(this.url);
  }
}
