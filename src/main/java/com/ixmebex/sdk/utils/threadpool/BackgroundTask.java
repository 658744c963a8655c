/*
 * Declares the work a PoolWorker runs and the hook it calls afterwards.
 */
package com.ixmebex.sdk.utils.threadpool;

/**
 * Work for a pool worker: doInBackground runs on it, then onComplete with the result.
 */
public abstract class BackgroundTask {
	public abstract Object doInBackground(Object... arguments);

	/**
	 * Runs on the worker thread, not the main thread, and gets null as the result when
	 * doInBackground threw.
	 */
	public void onComplete(Object result, PoolWorker worker) {
	}
}
