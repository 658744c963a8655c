/*
 * Sends placement type, supported services, screen size and default position to the script again,
 * then fires state change, ready and, if viewable, viewable change; MraidWebViewClient posts it
 * when the second part of an expand finishes loading.
 */
package com.ixmebex.sdk.mraid.web;

import com.ixmebex.sdk.mraid.internal.MraidLogger;

class PlacementSyncTask implements Runnable {
    final MraidWebViewClient client;

    public void run() {
        this.client.mraidView.getJavascriptSupport().injectJavaScript("mraid.setPlacementType('" + (this.client.mraidView.isInterstitial() ? "interstitial" : "inline") + "');");
        this.client.mraidView.getJavascriptSupport().setSupportedServices();
        this.client.mraidView.getJavascriptSupport().setScreenSize();
        this.client.mraidView.getJavascriptSupport().setDefaultPosition();
        MraidLogger.logTaggedDebug(MraidWebViewClient.TAG, "calling fireStateChangeEvent 2");
        // Unlike the first load, max size and current position are not sent again here, and state
        // change fires before ready.
        this.client.mraidView.getJavascriptSupport().fireStateChangeEvent();
        this.client.mraidView.getJavascriptSupport().fireReadyEvent();
        if (this.client.mraidView.isViewable()) {
            this.client.mraidView.getJavascriptSupport().fireViewableChangeEvent();
        }
    }

    PlacementSyncTask(MraidWebViewClient client) {
        super();
        this.client = client;
    }
}
