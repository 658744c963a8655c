/*
 * Runs its task's work, removes itself from the pool's registry, then calls onComplete.
 */
package com.ixmebex.sdk.utils.threadpool;

/**
 * A thread of the pool running one task.
 */
public class PoolWorker extends Thread {
	final String key;
	private final BackgroundTask task;
	private final Object[] arguments;

	PoolWorker(String key, BackgroundTask task, Object[] arguments) {
		this.key = key;
		this.task = task;
		this.arguments = arguments;
	}

	@Override
	public void run() {
		Object result = null;
		try {
			result = task.doInBackground(arguments);
		} finally {
			// Deregistering first means getWorker no longer finds this worker from inside
			// onComplete; both steps run even if the work throws, and the exception still ends the
			// thread afterwards.
			ThreadPool.getInstance().finished(this);
			task.onComplete(result, this);
		}
	}
}
