/*
 * The times of accepted requests sit in one static list behind a synchronized method, so all
 * banners on all threads share one limit.
 */
package com.alteto;

import com.alteto.unit.Parameter;

import java.util.LinkedList;

/**
 * Limits banner requests to MAX_REQUEST_NUM in any MAX_TIME seconds.
 */
final class RequestCounter {
	private static final LinkedList<Long> requests = new LinkedList<Long>();

	static synchronized boolean canRequest() {
		long now = System.currentTimeMillis();
		// Example with MAX_TIME 60 and MAX_REQUEST_NUM 3: requests at 0, 10 and 20 s pass. One at
		// 30 s is refused and not recorded. At 60 s the 0 s entry expires and the request passes.
		while (!requests.isEmpty() && now - requests.getFirst() >= Parameter.MAX_TIME * 1000L)
			requests.removeFirst();
		if (requests.size() >= Parameter.MAX_REQUEST_NUM)
			return false;
		requests.add(now);
		return true;
	}
}
