/*
 * Declares a callback that receives a running PoolWorker.
 */
package com.ixmebex.sdk.utils.threadpool;

/**
 * What runs tasks on the pool and keeps track of its running workers.
 */
public interface TaskHost {
	void addRunningTask(PoolWorker worker);
}
