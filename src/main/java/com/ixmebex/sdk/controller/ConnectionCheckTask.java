/*
 * Requests the status code of one URL in the background and reports the outcome to a handler: 200
 * becomes onSuccess, any other status or an I/O failure becomes onNetworkError, and protocol, URI
 * or null-pointer failures become onError. All callback arguments are null, so the handler learns
 * only which case happened.
 */
package com.ixmebex.sdk.controller;

import android.content.Context;

import com.ixmebex.sdk.utils.async.QueuedAsyncTask;
import com.ixmebex.sdk.utils.http.HttpRequester;
import com.ixmebex.sdk.utils.http.HttpResponseHandler;

import java.io.IOException;
import java.net.URISyntaxException;

import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;

class ConnectionCheckTask extends QueuedAsyncTask {
    final ClientInitializer owner;
    final Context context;

    final String url;
    final HttpResponseHandler<Void> callback;

    ConnectionCheckTask(final ClientInitializer owner, 

            final Context context,

            final String url,

            final HttpResponseHandler<Void> handler) {

        super();

        this.owner = owner;

        this.context = context;

        this.url = url;

        this.callback = handler;

    }

    @Override
    public Object doInBackground(Object... ignore) {
        try {
            // Result codes are 1 for success, 3 for a network-type failure and 4 for a request
            // problem; a 404, for example, returns 3 and ends in onNetworkError.
            int code = HttpRequester.getStatusCode(context, url);
            if (HttpStatus.SC_OK != code) {
                return 3;
            } else {
                return 1;
            }
        } catch (ClientProtocolException err) {
            err.printStackTrace();
            return 4;
        } catch (NullPointerException err) {
            err.printStackTrace();
            return 4;
        } catch (IOException err) {
            err.printStackTrace();
            return 3;
        } catch (URISyntaxException err) {
            err.printStackTrace();
            return 4;
        } catch (Exception err) {

            return 3;

        }

    }

    @Override

    public void onPostExecute(Object result, String thread) {

        if (result != null) {

            int status = (Integer) result;

            if (1 == status) {

                callback.onSuccess(null, null, null);

            } else if (4 == status) {

                callback.onError(null, null, null);

            } else if (3 == status) {

                callback.onNetworkError(null);

            }

        }

    }

}
