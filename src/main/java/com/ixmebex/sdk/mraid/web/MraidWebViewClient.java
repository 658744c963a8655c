/*
 * Drives the MRAID page lifecycle from WebView callbacks. The first page finish in the loading
 * state sends the placement and supported services to the script, and once the view is laid out it
 * also sends sizes and positions, moves to the default state and fires ready. When NativeSupport
 * flags the second part of an expand, the finish posts a PlacementSyncTask to repeat setup for the
 * new page. Links to mailto, sms and tel go to the native feature listener, and any other URL
 * loads in the same view.
 */
package com.ixmebex.sdk.mraid.web;

import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.ixmebex.sdk.mraid.internal.MraidLogger;

public class MraidWebViewClient extends WebViewClient {

    /**
     * Shared with PlacementSyncTask, so both log under this class's name.
     */
    static final String TAG = MraidWebViewClient.class.getSimpleName();
    MraidView mraidView;

    private Handler handler;

    protected MraidWebViewClient(MraidView mraidView, Handler handler) {
        super();
        this.mraidView = mraidView;
        this.handler = handler;
    }
    
    public void onPageFinished(WebView view, String url) {
    	
        MraidLogger.logTaggedDebug(TAG, "onPageFinished: " + url);
        super.onPageFinished(view, url);
        
        // Setup runs only while the state is 0; if the view is not yet laid out the state stays 0,
        // so a later page finish runs this block again.
        if (this.mraidView.getState() == 0) {
            this.mraidView.setPageFinished(true);
            this.mraidView.getJavascriptSupport().injectJavaScript("mraid.setPlacementType('" + (this.mraidView.isInterstitial() ? "interstitial" : "inline") + "');");
            this.mraidView.getJavascriptSupport().setSupportedServices();
            // Size and position reports need layout, and without it no ready event is fired here.
            if (this.mraidView.isLaidOut()) {
                this.mraidView.getJavascriptSupport().setScreenSize();
                this.mraidView.getJavascriptSupport().setMaxSize();
                this.mraidView.getJavascriptSupport().setCurrentPosition();
                this.mraidView.getJavascriptSupport().setDefaultPosition();
                this.mraidView.setState(1);
                this.mraidView.getJavascriptSupport().fireReadyEvent();
                if (this.mraidView.isViewable()) {
                    this.mraidView.getJavascriptSupport().fireViewableChangeEvent();
                }
            }
            if (this.mraidView.getNativeSupport().getMRAIDViewListener() != null) {
                this.mraidView.getNativeSupport().getMRAIDViewListener().mraidViewLoaded(this.mraidView);
            }
        }
        // The flag is cleared before posting, so a further page finish does not queue a second
        // sync.
        if (this.mraidView.getNativeSupport().isExpandingPart2()) {
            this.mraidView.getNativeSupport().setExpandingPart2(false);
            this.handler.post(new PlacementSyncTask(this));
        }
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        MraidLogger.logTaggedDebug(TAG, "onReceivedError: " + description);
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    public boolean shouldOverrideUrlLoading(WebView view, final String url) {
        if (url.startsWith("mailto:")) {
            if (this.mraidView.getNativeSupport().getMRAIDNativeFeatureListener() != null && this.mraidView.getNativeSupport().getNativeFeatureManager().isMailSupported()) {
                this.mraidView.getNativeSupport().getMRAIDNativeFeatureListener().mraidNativeFeatureSendMail(url, null);
            }
        } else if (url.startsWith("sms:")) {
            if (this.mraidView.getNativeSupport().getMRAIDNativeFeatureListener() != null && this.mraidView.getNativeSupport().getNativeFeatureManager().isSmsSupported()) {
                this.mraidView.getNativeSupport().getMRAIDNativeFeatureListener().mraidNativeFeatureSendSms(url, null);
            }
        } else if (url.startsWith("tel:")) {
            if (this.mraidView.getNativeSupport().getMRAIDNativeFeatureListener() != null && this.mraidView.getNativeSupport().getNativeFeatureManager().isTelSupported()) {
                this.mraidView.getNativeSupport().getMRAIDNativeFeatureListener().mraidNativeFeatureCallTel(url, null);
            }
        } else {
            view.loadUrl(url);
        }
        // Returning true for every URL keeps navigation here; an unsupported scheme or a missing
        // listener leaves the link unhandled.
        return true;
    }
}
