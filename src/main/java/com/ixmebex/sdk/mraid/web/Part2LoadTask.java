/*
 * Fetches part-2 expanded HTML from a URL on the thread that runs this task. It then posts
 * Part2DisplayTask to the UI thread, because only the display step touches views.
 */
package com.ixmebex.sdk.mraid.web;

import android.app.Activity;
import android.text.TextUtils;

import com.ixmebex.sdk.mraid.internal.MraidLogger;

class Part2LoadTask
  implements Runnable
{
  final String url;
  final NativeSupport support;

  Part2LoadTask(NativeSupport support, String url)
  {
    this.support = support;
    this.url = url;
  }

  public void run() {
    String str = this.support.getStringFromUrl(this.url);
    // A null or empty result only logs an error, so the ad stays in its current state.
    if (!TextUtils.isEmpty(str))
      ((Activity)this.support.mraidView.getContext()).runOnUiThread(new Part2DisplayTask(this, str));
    else
      MraidLogger.logError("Could not load part 2 expanded content for URL: " + this.url);
  }
}
