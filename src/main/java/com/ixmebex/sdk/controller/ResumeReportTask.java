/*
 * Resends the events an EventReporter saved, on a background thread. Holding the lock on
 * reportEvents, it keeps the events no older than expireTime, empties and saves the stored list,
 * and sends the kept ones in one request with an EventReportCallback, which saves them again if
 * sending fails.
 */
package com.ixmebex.sdk.controller;

import com.ixmebex.sdk.model.entity.Event;
import com.ixmebex.sdk.utils.SdkUtils;
import com.ixmebex.sdk.utils.http.HttpRequest;
import com.ixmebex.sdk.utils.threadpool.BackgroundTask;

import java.util.ArrayList;
import java.util.List;

class ResumeReportTask extends BackgroundTask {

    final EventReporter owner;

    ResumeReportTask(EventReporter owner) {
        this.owner = owner;
    }

    @Override
    public Object doInBackground(Object... params) {
        // Locking the same list as saveReportEvents keeps a failure callback from adding to it
        // while it is copied and cleared.
        synchronized (owner.reportEvents) {
            List<Event.EventBody> events = new ArrayList<Event.EventBody>();
            for (int i = 0; i < owner.reportEvents.size(); i++) {
                // Event expires. No retries.
                if (!SdkUtils.isDateOlderThanSafe(owner.reportEvents.get(i).timeStamp, EventReporter.expireTime)) {
                    events.add(owner.reportEvents.get(i));
                }
            }
            owner.reportEvents.clear();
            owner.persistReportEvents();
            if (events.size() > 0) {
                owner.requestWithKey(InitController.getInstance().getContext(), new HttpRequest(), owner.new EventReportCallback(events));
            }
            return null;
        }
    }
}
