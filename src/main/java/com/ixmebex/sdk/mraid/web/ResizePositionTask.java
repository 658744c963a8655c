/*
 * Defers repositioning of the resized view to the thread that runs it.
 */
package com.ixmebex.sdk.mraid.web;

class ResizePositionTask implements Runnable {
    final MraidView mraidView;

    public void run() {
        this.mraidView.resizer.setResizedViewPosition();
    }

    ResizePositionTask(MraidView mraidView) {
        super();
        this.mraidView = mraidView;
    }
}
