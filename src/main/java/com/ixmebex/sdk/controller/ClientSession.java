/*
 * Holds the retry counter for client init and static helpers that push keys from a ClientInfo
 * reply into InitController. initialize builds the client-info request and queues it through
 * requestWithKey with a ClientInitCallback bound to this session; that callback calls these
 * helpers and may call initialize again.
 */
package com.ixmebex.sdk.controller;

import android.content.Context;

import com.ixmebex.sdk.model.entity.ClientInfo;
import com.ixmebex.sdk.model.entity.EntityProducer;
import com.ixmebex.sdk.utils.http.HttpContext;
import com.ixmebex.sdk.utils.http.ServerResponse;

public class ClientSession extends ClientInitializer {
    
    /** Times the init request was sent again with a new public key. */
    int keyRetries;
    
    static void storePrimaryKey(Context context, ClientInfo info) {
        InitController.getInstance().setCustomKey(info.primaryKey);
    }
    
    static void handleResponse(Context context, ServerResponse resp) {
        
    }
    
    static void storePublicKey(Context context, ClientInfo info) {
        InitController.getInstance().initEncryption(context, info.publicKey);
    }
    
    /**
     * Synchronized on the session, so concurrent resends build and queue their requests one at a
     * time.
     */
    synchronized void initialize(Context context) {
        HttpContext request = new HttpContext();
        ClientInfo clientInfo = EntityProducer.produceClientInfo();
        request.setClientInfo(clientInfo);
        requestWithKey(context, request,
                new ClientInitCallback(this, context));
    }

}
