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

  WebDownloadListener(NativeSupport paramNativeSupport)
  {
    this.support = paramNativeSupport;
  }

  public void onDownloadStart(String paramString1, String paramString2, String paramString3, String paramString4, long paramLong)
  {
    try{
    	LogUtil.LOG_D(this, "onDownloadStart");
    	
      if (this.support.nativeFeatureListener != null) {
        this.support.nativeFeatureListener.mraidNativeFeatureStartDownLoad(this.support.openInfo);
      }
      
      if ((this.support.sdkVersion >= 9) && (paramString4.equalsIgnoreCase("application/vnd.android.package-archive") || 
          this.support.getMimeType(paramString1).equalsIgnoreCase("application/vnd.android.package-archive"))
          && InstallPermissionChecker.isPermitted())
      {
	        IntentFactory.downloadApk(this.support.mraidView.getContext(), paramString1, paramString3, this.support.openInfo);
	        this.support.openInfo = null;
      }
      else {
        Uri localUri = Uri.parse(paramString1);
        Intent localIntent = new Intent("android.intent.action.VIEW", localUri);
        localIntent.addFlags(268435456);
        if (paramString4.equalsIgnoreCase("video/mp4")) {
          localIntent.setDataAndType(localUri, paramString4);
        }
        this.support.mraidView.getContext().startActivity(localIntent);
      }

    }catch (Exception e) {
    	LogUtil.LOG_E(this,e.getMessage());
    }
  }
}
