/*
 * Closes the ad from its current state when run: expanded views and default-state interstitials
 * take the expanded close path, and resized views take the resized one.
 */
package com.ixmebex.sdk.mraid.web;

class AutoCloseTask implements Runnable {
    final NativeSupport nativeSupport;

    AutoCloseTask(NativeSupport nativeSupport) {
        super();
        this.nativeSupport = nativeSupport;
    }

    public void run() {
        // Nothing to close while loading, hidden, or in the default state of an inline ad
        if (!(this.nativeSupport.mraidView.getState() == 0 || (this.nativeSupport.mraidView.getState() == 1 && !this.nativeSupport.mraidView.isInterstitial()) || this.nativeSupport.mraidView.getState() == 4)) {
            // State 1 reaches this point only for an interstitial, which closes like an expanded
            // view.
            if (this.nativeSupport.mraidView.getState() == 1 || this.nativeSupport.mraidView.getState() == 2) {
                this.nativeSupport.closeFromExpanded();
            } else if (this.nativeSupport.mraidView.getState() == 3) {
                this.nativeSupport.closeFromResized();
            }
        }
    }
}
