/*
 * Starts one daemon thread per task and keeps a concurrent map from key to running worker, which
 * each worker clears when it finishes.
 */
package com.ixmebex.sdk.utils.threadpool;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs each task on a worker thread of its own, and knows the running workers by their task's key.
 */
public class ThreadPool {
	private static final ThreadPool instance = new ThreadPool();
	private final ConcurrentHashMap<String, PoolWorker> running = new ConcurrentHashMap<String, PoolWorker>();

	public static ThreadPool getInstance() {
		return instance;
	}

	public PoolWorker execute(String key, BackgroundTask task, TaskHost host, Object... arguments) {
		PoolWorker worker = new PoolWorker(key, task, arguments);
		worker.setDaemon(true);
		// A second task with the same key replaces the first one in the map, and both threads
		// still run.
		running.put(key, worker);
		worker.start();
		return worker;
	}

	public PoolWorker execute(String key, BackgroundTask task) {
		return execute(key, task, null);
	}

	public PoolWorker getWorker(String key) {
		return running.get(key);
	}

	void finished(PoolWorker worker) {
		// The two-argument remove deletes the entry only if the key still maps to this worker, so
		// an older worker finishing does not drop a newer one registered under its key.
		running.remove(worker.key, worker);
	}
}
