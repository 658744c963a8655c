/*
 * Handles downloads started in the ad's web view. It tells the native-feature listener first, then
 * hands APK files to the download helper when permitted. Everything else opens in an external
 * viewer.
 */
package com.ixmebex.sdk.mraid.web;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import com.ixmebex.sdk.utils.common.InstallPermissionChecker;
import com.ixmebex.sdk.utils.common.IntentFactory;
import com.ixmebex.sdk.utils.common.LogUtil;

class WebDownloadListener
  implements DownloadListener
{
  final NativeSupport support;

  WebDownloadListener(NativeSupport support)
  {
    this.support = support;
  }

  public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
  {
    try{
    	LogUtil.LOG_D(this, "onDownloadStart");
    	
      if (this.support.nativeFeatureListener != null) {
        this.support.nativeFeatureListener.mraidNativeFeatureStartDownLoad(this.support.openInfo);
      }
      
      // A file counts as an APK if either the reported MIME type or the type derived from the URL
      // matches. It also needs sdkVersion of at least 9 and install permission.
      if ((this.support.sdkVersion >= 9) && (mimetype.equalsIgnoreCase("application/vnd.android.package-archive") || 
          this.support.getMimeType(url).equalsIgnoreCase("application/vnd.android.package-archive"))
          && InstallPermissionChecker.isPermitted())
      {
	        IntentFactory.downloadApk(this.support.mraidView.getContext(), url, contentDisposition, this.support.openInfo);
	        // openInfo is cleared after use, so a later download does not reuse it.
	        this.support.openInfo = null;
      }
      else {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The flag is needed because the context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // For MP4, the data and type are set together so the intent matches video players.
        if (mimetype.equalsIgnoreCase("video/mp4")) {
          intent.setDataAndType(uri, mimetype);
        }
        this.support.mraidView.getContext().startActivity(intent);
      }

    }catch (Exception e) {
    	// Any failure, such as no app being able to handle the intent, is only logged, and the
    	// download is dropped.
    	LogUtil.LOG_E(this,e.getMessage());
    }
  }
}
