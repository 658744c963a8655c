/*
 * Shows part-2 expanded content on the UI thread. It builds a second web view for the HTML fetched
 * by Part2LoadTask, makes it current, and then runs the shared expand step.
 */
package com.ixmebex.sdk.mraid.web;

class Part2DisplayTask implements Runnable {
  final String html;
  final Part2LoadTask loader;

  Part2DisplayTask(Part2LoadTask loader, String html)
  {
    this.loader = loader;
    this.html = html;
  }

  public void run() {
    // A resized ad is first put back into mraidView, so the expand starts from the default layout.
    if (this.loader.support.mraidView.getState() == 3) {
      this.loader.support.removeResizeView();
      this.loader.support.mraidView.addView(this.loader.support.webView);
    }

    // Detaching the clients stops the first web view's callbacks from reaching the ad while part 2
    // runs.
    this.loader.support.webView.setWebChromeClient(null);
    this.loader.support.webView.setWebViewClient(null);
    this.loader.support.webViewPart2 = this.loader.support.createWebView();
    // The script is injected before loading, so it is present when the page runs.
    this.loader.support.mraidView.getJavascriptSupport().injectMraidJs(this.loader.support.webViewPart2);
    this.loader.support.webViewPart2.loadDataWithBaseURL(this.loader.support.baseUrl, this.html, "text/html", "UTF-8", null);

    // Both fields are set before expandHelper runs.
    this.loader.support.currentWebView = this.loader.support.webViewPart2;
    this.loader.support.isExpandingPart2 = true;
    this.loader.support.expandHelper();
  }
}
