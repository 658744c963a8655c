/*
 * Runs scripts posted as messages on the given looper's thread: what 1 injects msg.obj as
 * JavaScript, and what 2 passes it to setAdchinaSupports.
 */
package com.ixmebex.sdk.mraid.web;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class JsMessageHandler extends Handler {
    final MraidView mraidView;

    JsMessageHandler(MraidView mraidView, Looper looper) {
        super(looper);
        this.mraidView = mraidView;
    }

    public void handleMessage(Message msg) {
        // Other what codes are ignored, and msg.obj must be a String in both cases or the cast
        // fails.
        switch (msg.what) {
            case 1:
                String jsToExecute = (String) msg.obj;
                this.mraidView.javascriptSupport.injectJavaScript(jsToExecute);
                return;

            case 2:
                String jsAdchinaCall = (String) msg.obj;
                this.mraidView.javascriptSupport.setAdchinaSupports(jsAdchinaCall);
                return;
        }
    }
}
