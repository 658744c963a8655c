/*
 * Dialog button listener that answers a pending WebView JavaScript dialog by confirming its
 * JsResult, whichever button triggers it.
 */
package com.ixmebex.sdk.utils.common;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class ConfirmClickListener implements DialogInterface.OnClickListener {

    final JsResult result;

    ConfirmClickListener(final JsResult result) {
        this.result = result;
    }

    @Override
    public void onClick(final DialogInterface _dialog, final int _which) {
            result.confirm();
    }

}
