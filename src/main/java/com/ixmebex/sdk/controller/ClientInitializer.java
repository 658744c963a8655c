/*
 * Queues HTTP requests that need the client key onto a shared background task, which sends them,
 * parses the JSON reply into the handler's entity class and packs the outcome into an array tagged
 * with a numeric code; onPostExecute then calls the matching handler callback. When the server
 * reports an invalid key, the task clears the stored custom key, fetches a new one with a
 * client-info request, gives the original request the current encryption scheme and queues it
 * again. A request only runs once InitController is initialized, or can be initialized from an
 * Activity context. Connection checks go through a separate ConnectionCheckTask.
 */
package com.ixmebex.sdk.controller;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ixmebex.sdk.model.entity.ClientInfo;
import com.ixmebex.sdk.model.entity.EntityProducer;
import com.ixmebex.sdk.model.entity.TEntity;
import com.ixmebex.sdk.utils.async.QueuedAsyncTask;
import com.ixmebex.sdk.utils.common.LogUtil;
import com.ixmebex.sdk.utils.http.ErrorCode;
import com.ixmebex.sdk.utils.http.HttpContext;
import com.ixmebex.sdk.utils.http.HttpRequester;
import com.ixmebex.sdk.utils.http.HttpResponseHandler;
import com.ixmebex.sdk.utils.http.ServerResponse;
import com.ixmebex.sdk.utils.http.params.Json.JsonParser;

import java.io.IOException;
import java.net.URISyntaxException;

/**
 * Sends requests that need the client key. When the server rejects the key,
 * a new key is requested and the original request is sent again.
 */
public class ClientInitializer {
    
    
    /**
     * Shared by every instance; while it is null, requestWithKey drops requests and their handlers
     * are never called.
     */
    static KeyRequestTask<?> keyTask = null;
            
    /**
     * queue the request on the key task, which requests a new key
     * when the server rejects the current one
     */
    protected <T> void requestWithKey(Context context,
            final HttpContext request,
            final HttpResponseHandler<?> handler) {
        // The params go in the fixed order context, request, handler, and doInBackground reads
        // them by those positions.
        if (keyTask != null) {
            keyTask.executeNamed((String) null, context, request, handler);
        }
    }

    /**
     * 检测网络连接是否可用
     */
    protected void checkConnection(final Context context,
            final String url, HttpResponseHandler<Void> handler) {
        // A new task per check; the handler hears the result through
        // ConnectionCheckTask.onPostExecute.
        ConnectionCheckTask checkTask = 
                new ConnectionCheckTask(this, context, url, handler);
        checkTask.execute();
    }
    
    /**
     * doInBackground returns an Object array whose first element picks the callback in
     * onPostExecute: 1 is {1, handler, entity, response, processed result}, 2 is {2, handler,
     * entity, response}, 3 is {3, handler, exception}, and 4 carries at least the handler.
     */
    static class KeyRequestTask<T extends TEntity> 
            extends QueuedAsyncTask {
        
        /**
         * Counts failed public-key fetches; once it is above 3, requestPublicKey stops retrying
         * and doInBackground returns code 4 and sets it back to 0, and a successful fetch also
         * sets it to 0.
         */
        private int errorCount;
        
        
        
        
        
        
        @Override
        public Object doInBackground(Object... params) {
            final Context context = (Context) params[0];
            
            // A non-Activity context cannot start init here, so the request is dropped and the
            // null result makes onPostExecute do nothing.
            if (!InitController.getInstance().isInitialized()) {
                if (context instanceof Activity) {
                    InitController.getInstance().init(context);
                } else {
                    Log.e("ADSDK-SAYS", "please init first");
                    return null;
                }
            }
            
            
            final HttpContext request = (HttpContext) params[1];
            final HttpResponseHandler handler = (HttpResponseHandler) params[2];
            Object[] ret = null;
            handler.onPrepare(context, request);
            
            //wrapped all code into try catch block for handling error easy
            //service runtime error is handled also
            try {
                ServerResponse resp = HttpRequester.request(context, request.getUrl(),
                        request);
                LogUtil.LOG_E(this, "response received");
                @SuppressWarnings("unchecked")
                T entity = (T) JsonParser.parse(
                        resp.getContent(), handler.entityClass);
                // A reply with no status counts as success, just like "success"; a null entity
                // throws here and ends up as code 3.
                if (entity.status == null) {     
                    Object obj = handler.processResponse(entity, resp);
                    ret = new Object[] {1, handler, entity, resp, obj};
                } else if (entity.status.equals("success")) {
                    Object obj = handler.processResponse(entity, resp);
                    ret = new Object[] {1, handler, entity, resp, obj};
                } else {
                    // code is unboxed, so a reply with no code throws a NullPointerException and
                    // is reported as code 3.
                    ErrorCode errInfo = ErrorCode.fromCode((
                            entity.code).intValue());

                    if (errInfo == ErrorCode.INVALID_CLIENT_ID) {
                        LogUtil.LOG_E(this, "invalid ClinetID!");
                        ret = new Object[] {4, handler, entity, resp};
                    } else if (errInfo == ErrorCode.INVALID_PK) {
                        // The stored key is cleared, then requestPublicKey fetches a new one and
                        // queues the same params again; ret stays null unless errorCount has
                        // passed 3, so normally this attempt fires no callback and the queued copy
                        // reports instead.
                        Log.e("ADSDK-SAYS", "INVALID_PK！");
                        InitController.getInstance().resetCustomKey();
                        requestPublicKey(context, params);
                        // Only after requestPublicKey gave up (errorCount 4 or more) is the
                        // handler told, through code 4, and the count starts over at 0.
                        if (errorCount > 3) {
                            errorCount = 0;
                            ret = new Object[] {4, handler };
                        }
                    } else {
                        ret = new Object[] {2, handler, entity, resp};
                    }
                }
            } catch (IOException err) {
                err.printStackTrace();
                ret = new Object[] {3, handler, err};
            } catch (NullPointerException err) {
                err.printStackTrace();
                ret = new Object[] {3, handler, err};
            } catch (URISyntaxException err) {
                err.printStackTrace();
                ret = new Object[] {3, handler, err};
            } catch (Exception err) {
                err.printStackTrace();
                ret = new Object[] {3, handler, err};
            }
            
            return ret;
        }
        
        @Override
        public void onPostExecute(Object result, String threadName) {
            // A null result, from missing init or from a key refetch still in progress, calls no
            // callback.
            if (result != null) {
                Object[] response = (Object[]) result;
                @SuppressWarnings("unchecked")
                HttpResponseHandler<T> handler = 
                    (HttpResponseHandler<T>) response[1];
                int status = (Integer) response[0];
                 
                if (1 == status) {
                    handler.onSuccess(
                            (T) response[2], (ServerResponse) response[3],
                            response[4]);
                } else if (2 == status) {
                    // For code 2 the ErrorCode is derived again from the entity, so onError
                    // receives it alongside the entity and response.
                    T errEntity = (T) response[2];
                    ErrorCode errInfo = ErrorCode.fromCode(
                            errEntity.code);
                        handler.onError((T) response[2],
                                (ServerResponse) response[3], errInfo);
                } else if (3 == status) {
                    handler.onNetworkError((Exception) response[2]);
                } else if (4 == status) {
                    // Code 4 carries no exception of its own, so one is made here for
                    // onNetworkError.
                    handler.onNetworkError(new Exception("服务器异常"));    
                }
            }
        }
        
        /**
         * request public key first, then modify original
         * request if success
         */
        private synchronized void requestPublicKey(Context context, 
                Object... params) {
            //key exsit, just use it
            if (InitController.getInstance().isCustomKeySet()) {
                // A key set in the meantime, for example by another queued request's refetch, lets
                // the original request be queued again without a fetch.
                executeNamed((String) null, params);
                return;
            }
            
            //give up after too many failed attempts
            if (errorCount > 3) {
                // The original request is not queued again; the caller's errorCount check in
                // doInBackground then returns code 4.
                LogUtil.LOG_E(this, "： Request the number"
                        + " of errors over limit ");
                return;
            } else {
                // The key request is a fresh HttpContext carrying only client info, and it is sent
                // and parsed inside this call.
                HttpContext request 
                       = new HttpContext();
                ClientInfo clientInfo = EntityProducer.produceClientInfo();
                request.setClientInfo(clientInfo);
                
                try {
                    ServerResponse response = HttpRequester.request(context, 
                            request.getUrl(), request);
                    ClientInfo entity = JsonParser.parse(
                            response.getContent(), ClientInfo.class);
                    // A null status throws here and is counted by the catch below as a failed
                    // fetch.
                    if (entity.status.equals("success")) {
                        //reset errorCount
                        errorCount = 0;    
                        
                        //succcess! store the client key
                        ClientSession.storePrimaryKey(context, entity);
                           
                        //reset encrypt scheme and Continue previous request
                        HttpContext newRequest = 
                            (HttpContext) params[1];
                        // The original request (params[1]) gets InitController's current
                        // encryption scheme and is then queued again with the same params.
                        newRequest.setEncryptionScheme(
                                InitController.getInstance().getEncryptionScheme());
                        
                        executeNamed((String) null, params);
                    } else {
                        ErrorCode errInfo 
                               = ErrorCode.fromCode(entity.code);
                        // Each invalid-public-key reply stores its public key and recurses;
                        // starting from errorCount 0, fetches run at counts 0, 1, 2 and 3, and the
                        // call at 4 stops, so at most four fetches are made.
                        if (errInfo == ErrorCode.INVALID_PUBLIC_KEY) {
                            LogUtil.LOG_E(this, "："
                                  + "invalid PUBLIC_KEY");
                            //request public key again
                            ++errorCount;
                            //still invalid public key
                            ClientSession.storePublicKey(
                                    context, entity);
                            requestPublicKey(context, params);
                        } else {
                            ClientSession.handleResponse(
                                    context, response);
                            Log.e("error", "pk error");
                            //no retry for this error: over the limit, so the handler hears of it
                            errorCount = 4;
                        }
                    }
                } catch (Exception exp) {
                    // Network or parse failures count and retry exactly like an invalid public
                    // key.
                    LogUtil.LOG_E(this, "pk error");
                    ++errorCount;
                    requestPublicKey(context, params);
                }
            }
        }
    }
    
}
