/*
 * Queues ad events and tracking pings, sends them to the server, and keeps failed ones on disk to
 * retry when the network returns. addEvent puts an event in pendingEvents and flushEvents sends
 * the whole batch through requestWithKey. A failed batch is merged into reportEvents and saved
 * under "adchina_report", while a failed track, sent via checkConnection, goes into trackEvents
 * and is saved under "adchina_track". An exception in either callback sets pendingArgs, and
 * NetworkReceiver then calls resumePending on the next connected broadcast, which resends saved
 * items no older than expireTime.
 */
package com.ixmebex.sdk.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.ixmebex.sdk.model.entity.EntityProducer;
import com.ixmebex.sdk.model.entity.Event;
import com.ixmebex.sdk.model.entity.Event.EventBody;
import com.ixmebex.sdk.model.entity.Event.TrackBody;
import com.ixmebex.sdk.utils.SdkUtils;
import com.ixmebex.sdk.utils.common.ConnectionChecker;
import com.ixmebex.sdk.utils.common.LogUtil;
import com.ixmebex.sdk.utils.http.ErrorCode;
import com.ixmebex.sdk.utils.http.HttpCallback;
import com.ixmebex.sdk.utils.http.HttpRequest;
import com.ixmebex.sdk.utils.http.HttpResponse2;
import com.ixmebex.sdk.utils.persistance.LocalStorage;
import com.ixmebex.sdk.utils.threadpool.ThreadPool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class EventReporter extends ClientInitializer {
    private static final String TAG = EventReporter.class.getSimpleName();
    /**
     * Events added but not yet sent; a Vector, so add calls from other threads are synchronized,
     * and flushEvents hands them to one callback and clears them.
     */
    private Vector<EventBody> pendingEvents = new Vector<EventBody>();
    private static EventReporter instance;
    /**
     * Age limit passed with each saved item's timeStamp to SdkUtils.isDateOlderThanSafe; older
     * items are dropped on resume instead of being resent.
     */
    static int expireTime = 7;
    /**
     * Failed events waiting to be resent; package-private because ResumeReportTask locks it, reads
     * it and clears it.
     */
    List<EventBody> reportEvents = new ArrayList<EventBody>();
    private List<TrackBody> trackEvents = new ArrayList<TrackBody>();
    private NetworkReceiver receiver;
    /**
     * Set only after a send threw; the receiver resumes once and clears it. Only whether it is set
     * matters, its contents are never read.
     */
    private Object[] pendingArgs;
    private LocalStorage storage = new LocalStorage();
    private List<EventListener> listeners =
        Collections.synchronizedList(new ArrayList<EventListener>());

    private EventReporter() {

    }

    public static EventReporter getInstance() {
        if (instance == null) {
            instance = new EventReporter();
        }
        return instance;
    }

    public interface EventListener {
        void onEventAdded(EventBody event);

        void onEventsSent(List<EventBody> events);

        void onEventsFailed(List<EventBody> events);
    }

    /**
     * Merges a failed batch into reportEvents, skipping entries already present by equals, and
     * saves the whole list while still holding its lock, so the stored copy matches memory. It
     * walks from the end, so the batch is appended in reverse order.
     */
    private void saveReportEvents(List<EventBody> events) {
        synchronized (EventReporter.this.reportEvents) {
            LogUtil.LOG_D(TAG, "hangupEvents");
            for (int j = events.size() - 1; j >= 0; j--) {
                EventBody entry = events.get(j);
                if (!EventReporter.this.reportEvents.contains(entry)) {
                    EventReporter.this.reportEvents.add(entry);
                }
            }
            persistReportEvents();
        }
    }

    /**
     * Same for one track: it is added unless an equal one is stored, then all tracks are saved.
     */
    private void saveTrackEvent(TrackBody track) {
        synchronized (EventReporter.this.trackEvents) {
            LogUtil.LOG_D(TAG, "hangupTrack");
            if (!EventReporter.this.trackEvents.contains(track)) {
                EventReporter.this.trackEvents.add(track);
            }
            persistTracks();
        }
    }

    /**
     * Copies the batch when built, because flushEvents clears pendingEvents right after handing it
     * over; without the copy the request would see an emptied list.
     */
    class EventReportCallback extends HttpCallback<Event> {
        List<EventBody> events = new ArrayList<EventBody>();

        public EventReportCallback(List<EventBody> events) {
            this.events.addAll(events);
        }

        private void notifyEventsDone() {
            saveReportEvents(events);
            // 通知监听者，本次event发送失败
            for (EventListener listener : listeners) {
                listener.onEventsFailed(events);
            }
        }

        /**
         * The events go into the body only when the request is built, inside an Event made by
         * EntityProducer.
         */
        @Override
        public void buildRequest(Context context, HttpRequest request) {
            Event event = EntityProducer.produceEvent();
            event.setEvents(events);
            request.setBody(event);
        }

        /**
         * A network failure saves the batch and sets pendingArgs, so a later connection resends
         * it; a server error in onError only saves it, to be sent on the next resume or load.
         */
        @Override
        public void onException(Exception exception) {
            notifyEventsDone();
            // 当网络重连成功后，需要置此变量才能继续。见方法setPendingArgs
            setPendingArgs(InitController.getInstance().getContext());
        }

        @Override
        public void onError(Event pojo, HttpResponse2 response, ErrorCode errorCode) {
            notifyEventsDone();
        }

        @Override
        public void onSuccess(Event pojo, HttpResponse2 response, Object object) {
            for (EventListener listener : listeners) {
                listener.onEventsSent(events);
            }
        }
    }

    /**
     * Runs ResumeReportTask on the ThreadPool, so the disk write and the request happen off the
     * caller's thread.
     */
    private synchronized void resumeReportEventsAsync() {
        ThreadPool.getInstance().execute("resumeReportEvents", new ResumeReportTask(this));
    }

    /**
     * Copies the saved tracks, then clears and saves the empty list before sending, so afterwards
     * the stored list holds only tracks that fail again and are re-added by saveTrackEvent. Tracks
     * older than expireTime are dropped.
     */
    private synchronized void resumeTracks() {
        LogUtil.LOG_D(TAG, "resumeTracks");
        synchronized (trackEvents) {
            List<TrackBody> tracks = new ArrayList<TrackBody>(trackEvents);
            trackEvents.clear();
            persistTracks();

            if (tracks.size() > 0) {
                for (int i = 0; i < tracks.size(); i++) {
                    // Event expires. No retries.
                    if (!SdkUtils.isDateOlderThanSafe(tracks.get(i).timeStamp, expireTime)) {
                        sendTrack(tracks.get(i));
                    }
                }
            }
        }
    }

    /**
     * Both persist methods write the whole current list under a fixed key, using the application
     * context from InitController.
     */
    private synchronized void persistTracks() {
        storage.save(InitController.getInstance().getContext(), "adchina_track", trackEvents);
    }

    final synchronized void persistReportEvents() {
        storage.save(InitController.getInstance().getContext(), "adchina_report", reportEvents);
    }

    /**
     * Tracks carry no response body, hence Void; only failures matter, and they put the track back
     * into trackEvents.
     */
    class TrackCallback extends HttpCallback<Void> {
        TrackBody track;

        public TrackCallback(TrackBody track) {
            this.track = track;
        }

        private void onTrackError() {
            LogUtil.LOG_D(TAG, "onTrackError");
            saveTrackEvent(track);
        }

        @Override
        public void onError(Void pojo, HttpResponse2 response, ErrorCode errorCode) {
            onTrackError();
        }

        @Override
        public void onSuccess(Void pojo, HttpResponse2 response, Object object) {
            LogUtil.LOG_D(TAG, "onTrackSuccess");
        }

        @Override
        public void onException(Exception exception) {
            onTrackError();
            setPendingArgs(InitController.getInstance().getContext());
        }
    }

    /**
     * Resumes only when the broadcast's NetworkInfo reports a connection and a failure has set
     * pendingArgs; clearing pendingArgs afterwards means each failure leads to at most one resume.
     */
    private class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                NetworkInfo info = (NetworkInfo) bundle.get(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (info != null) {
                    if (info.isConnected()) {
                        if (pendingArgs != null) {
                            resumePending(pendingArgs);
                            pendingArgs = null;
                        }
                    }
                }
            }
        }
    }

    /**
     * Exceptions, such as unregistering a receiver not registered with this context, are
     * swallowed.
     */
    public synchronized void unregisterReceiver(Context context) {
        try {
            if (receiver != null) {
                context.unregisterReceiver(receiver);
                receiver = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Critical events are flushed even when offline, so they reach the server or, on failure, disk
     * at once; others wait in pendingEvents until a later call finds a connection. Listeners hear
     * of the event after any flush.
     */
    public void addEvent(EventBody event) {
        pendingEvents.add(event);
        if (event.isCriticalEvent() || ConnectionChecker.isConnected(InitController.getInstance().getContext())) {
            flushEvents();
        }
        for (EventListener listener : listeners) {
            listener.onEventAdded(event);
        }
    }

    /**
     * checkConnection from ClientInitializer gets the track's URL and the TrackCallback that
     * handles the outcome.
     */
    public void sendTrack(TrackBody track) {
        LogUtil.LOG_E(this, "send track to url:" + track.url);
        TrackCallback callback = new TrackCallback(track);
        checkConnection(InitController.getInstance().getContext(), track.url, callback);
    }

    /**
     * args are ignored; both saved lists are resent, reports on a background thread and tracks on
     * this one.
     */
    protected void resumePending(Object... args) {
        resumeReportEventsAsync();
        resumeTracks();
    }

    public synchronized void flushEvents() {
        // 1、先发给服务器，如果发不成功，就写到本地，下次启动的时候再发。
        if (pendingEvents.size() > 0) {
            HttpRequest request = new HttpRequest();
            requestWithKey(InitController.getInstance().getContext(), request,
                new EventReportCallback(pendingEvents));
            // Clearing is fine because EventReportCallback has already copied the batch; events
            // added afterwards form the next batch.
            pendingEvents.clear();
        }
    }

    /**
     * One receiver object is reused; each call registers it again for connectivity changes, and a
     * failure to register is ignored.
     */
    protected synchronized void registerNetworkReceiver(Context context) {
        if (receiver == null) {
            receiver = new NetworkReceiver();
        }
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            context.registerReceiver(receiver, filter);
        } catch (Exception e) {

        }
    }

    protected void setPendingArgs(Object... args) {
        // 保存未执行的参数，待网络连接后执行。
        pendingArgs = args;
    }

    /**
     * Replaces reportEvents with the list stored under "adchina_report" and, if it holds any
     * events, starts resending them in the background.
     */
    synchronized void loadReportEvents() {
        this.reportEvents =
            storage.load(InitController.getInstance().getContext(), "adchina_report", EventBody.class);
        if (this.reportEvents.size() > 0) {
            resumeReportEventsAsync();
        }
    }

}
