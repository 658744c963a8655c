/*
 * Handles the reply to the client init request: success stores the primary key from the reply and
 * reports init success, an invalid-public-key error stores the public key from the reply and
 * resends init, and any other error or a network failure reports init failure. The retry count
 * lives on the shared ClientSession, so it carries across the resends that initialize triggers.
 */
package com.ixmebex.sdk.controller;

import android.content.Context;
import android.util.Log;

import com.ixmebex.sdk.AdManager;
import com.ixmebex.sdk.model.entity.ClientInfo;
import com.ixmebex.sdk.utils.http.ErrorCode;
import com.ixmebex.sdk.utils.http.HttpResponseHandler;
import com.ixmebex.sdk.utils.http.ServerResponse;

class ClientInitCallback extends HttpResponseHandler<ClientInfo> {
    
    final ClientSession session;
    final Context context;

    ClientInitCallback(ClientSession session, Context context) {
        this.session = session;
        this.context = context;
    }

    @Override
    public void onError(ClientInfo entity, ServerResponse resp, ErrorCode err) {
        // The pre-increment counts this attempt before the test, so keyRetries values 1, 2 and 3
        // resend and the fourth invalid-key error falls through to failure; nothing here resets
        // the counter.
        if (err == ErrorCode.INVALID_PUBLIC_KEY && ++session.keyRetries <= 3) {
            //retry request, at most three times
            ClientSession.storePublicKey(context, entity);
            session.initialize(context);
        } else {
            ClientSession.handleResponse(context, resp);
            Log.e("error", "Client ID INVALID");
            AdManager.onInitFailed();
        }
    }

    @Override
    public void onSuccess(ClientInfo entity,
           ServerResponse response, Object resultSent) {
        //store the client key
        ClientSession.storePrimaryKey(context, entity);
        
        AdManager.onInitSuccess();
    }

    @Override
    public void onNetworkError(Exception e) {
        Log.e("error", "net error, cant connect to the server");
        AdManager.onInitFailed();
    }

}
