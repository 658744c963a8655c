/*
 * Runs subclass work from doInBackground on a shared ThreadPool, limits how many workers run at
 * once, and delivers results back through a Handler. Each submission becomes a PooledTask
 * identified by a string key, and it waits in pendingTasks when the limit is reached. When a
 * worker finishes, PooledTask.onComplete removes it from runningTasks, posts a result message to
 * the handler, and onTaskFinished starts the oldest pending task. The handler then calls
 * onPostExecute and, for a repeating DelayedTask, calls tick so the task can post itself again.
 * Callers match results by the key that each execute method returns.
 */
package com.ixmebex.sdk.utils.async;

import android.os.Handler;
import android.os.Message;

import com.ixmebex.sdk.utils.threadpool.BackgroundTask;
import com.ixmebex.sdk.utils.threadpool.PoolWorker;
import com.ixmebex.sdk.utils.threadpool.TaskHost;
import com.ixmebex.sdk.utils.threadpool.ThreadPool;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Subclasses supply doInBackground, which runs on a pool thread, and may override the empty hooks;
 * onPostExecute and onProgressUpdate run on the handler's thread.
 */
public abstract class QueuedAsyncTask implements TaskHost {
	private final int MSG_PROGRESS = 1;
	private final int MSG_RESULT = 2;

	private String waitingKey = "";
	private String postKey = "";
	private String runningKey = "";

	private int maxConcurrent;
	private Handler handler;
	private ConcurrentLinkedQueue<PoolWorker> runningTasks;
	private LinkedList<PooledTask> pendingTasks;
	private ConcurrentLinkedQueue<DelayedTask> delayedTasks;
	private boolean queueWhenFull = true;

	/**
	 * The three keys are built from this object's hash code, and runningKey and postKey also serve
	 * as lock objects. The handler is created here, so results arrive on the looper of the thread
	 * that builds this object.
	 */
	public QueuedAsyncTask(int maxConcurrent) {
		this.maxConcurrent = maxConcurrent;
		waitingKey = hashCode() + "WAITING";
		postKey = hashCode() + "_POST";
		runningKey = hashCode() + "_RUNNING";
		handler = new TaskHandler(this);

		runningTasks = new ConcurrentLinkedQueue<PoolWorker>();
		pendingTasks = new LinkedList<PooledTask>();
		delayedTasks = new ConcurrentLinkedQueue<DelayedTask>();
	}


	public QueuedAsyncTask() {
		// With no practical limit, this constructor never queues a submission.
		this(Integer.MAX_VALUE);
	}


	public abstract Object doInBackground(Object... arguments);


	public String execute() {
		return executeWith(null, true, new Object[0]);
	}


	/**
	 * When blocking is false, the call is skipped if a worker with the same key is already
	 * running.
	 */
	public String executeWith(String key, boolean blocking, Object... arguments) {
		return submit(key, blocking, null, arguments);
	}


	public String executeNamed(String key, Object... arguments) {
		return executeWith(key, true, arguments);
	}


	@Override
	public synchronized void addRunningTask(PoolWorker worker) {
		runningTasks.add(worker);
	}


	public void onPostExecute(Object result, String key) {

	}


	public void onPreExecute() {

	}


	public void onCancelled(String key, Object... arguments) {

	}


	public synchronized void onIntermediate(Object... arguments) {

	}


	public void onTaskComplete(String key, Object... arguments) {

	}


	public void onProgressUpdate(Object... progressValues) {

	}


	private String submitTask(String key, DelayedTask callback, Object... arguments) {
		return submit(key, true, callback, arguments);
	}


	/**
	 * Synchronized on this, the same monitor that onTaskFinished holds, so the two never change
	 * pendingTasks at once. onPreExecute runs on the caller's thread for every submission,
	 * including ones that are queued or cancelled.
	 */
	private synchronized String submit(String key, boolean blocking, DelayedTask callback, Object... arguments) {
		onPreExecute();
		PooledTask pooledTask = new PooledTask();
		// Without a key, the task's own hash code in decimal becomes the key, and it is returned
		// so the caller can match it in onPostExecute.
		key = key == null ? String.valueOf(pooledTask.hashCode()) : key;
		pooledTask.callback = callback;
		pooledTask.blocking = blocking;
		pooledTask.taskKey = key;

		try {
			// For example, with maxConcurrent 2 and two workers running, a third submission goes
			// to pendingTasks and is started later by onTaskFinished.
			if (runningTasks.size() < maxConcurrent) {
				if (blocking) {
					PoolWorker worker = ThreadPool.getInstance().execute(key, pooledTask, this, arguments);
					if (worker != null) {
						worker.setName(key);
						runningTasks.add(worker);
					} else {
						onCancelled(key, arguments);
					}
				} else {
					// a non-blocking submission is skipped while a task with the same key is running
					if (findRunningTask(key) == null && ThreadPool.getInstance().getWorker(key) == null) {
						PoolWorker worker = ThreadPool.getInstance().execute(key, pooledTask, this, arguments);
						if (worker != null) {
							worker.setName(key);
							runningTasks.add(worker);
						} else {
							onCancelled(key, arguments);
						}
					}
				}
			} else {
				if (queueWhenFull) {
					// Arguments are stored only in this queued case, so a task that started
					// directly passes null arguments to onTaskComplete.
					pooledTask.arguments = arguments;
					pendingTasks.add(pooledTask);
				} else {
					onCancelled(key, arguments);
				}
			}
		} catch (Exception exp) {
			exp.printStackTrace();
		}

		return key;
	}


	private PoolWorker findRunningTask(String key) {
		synchronized (runningTasks) {
			for (PoolWorker worker: runningTasks) {
				if (worker.getName() != null && worker.getName().equals(key)) {
					return worker;
				}
			}
		}
		return null;
	}


	/**
	 * This runs on the worker thread after the result message is posted, so the next queued task
	 * may start before this task's onPostExecute. Calling submit from here re-enters the same
	 * monitor. A pending task that has a callback goes back to the handler as a delayed post
	 * instead of being submitted.
	 */
	private void onTaskFinished(PooledTask completedTask) {
		// the lock that submit holds, as both change pendingTasks
		synchronized (this) {
			if (pendingTasks.size() > 0 && queueWhenFull) {
				PooledTask pendingTask = pendingTasks.remove(0);
				if (pendingTask.callback == null) {
					submit(pendingTask.taskKey, pendingTask.blocking, pendingTask.callback, pendingTask.arguments);
				} else {
					scheduleDelayed(pendingTask.callback);
				}
			}
			onTaskComplete(completedTask.taskKey, completedTask.getArguments());

			if (!queueWhenFull) {
				onIntermediate(completedTask.getArguments());
			}
		}
	}


	private void cancelDelayed(DelayedTask delayedTask) {
		synchronized (postKey) {
			handler.removeCallbacks(delayedTask);
			delayedTasks.remove(delayedTask);
		}
	}


	private String scheduleDelayed(DelayedTask delayedTask) {
		handler.postDelayed(delayedTask, delayedTask.delayMillis);
		return delayedTask.taskKey;
	}


	private class DelayedTask implements Runnable{
		QueuedAsyncTask owner;
		private int maxRuns;
		private int delayMillis;
		private int runCount;
		private String taskKey;
		private boolean cancelled;
		private boolean finished;
		private Object[] arguments;

		/**
		 * With maxRuns 3: after the first run runCount becomes 1 and the task posts itself again,
		 * after the second run it becomes 2 and posts again, and after the third it becomes 3 and
		 * is removed, so run executes three times.
		 */
		public void tick() {
			if (!cancelled && !finished) {
				runCount++;
				if (runCount < maxRuns) {
					owner.handler.postDelayed(this, delayMillis);
				} else {
					owner.cancelDelayed(this);
				}
			}
		}


		@Override
		public void run() {
			// Each run is a new blocking submission under the same key, so it is queued like any
			// other when the limit is reached.
			owner.submitTask(taskKey, this, arguments);
		}
	}


	private static class TaskHandler extends Handler {
		/**
		 * The weak reference keeps a pending message from holding the owner in memory.
		 */
		private WeakReference<QueuedAsyncTask> outerRef;


		private TaskHandler(QueuedAsyncTask outer) {
			outerRef = new WeakReference<QueuedAsyncTask>(outer);
		}


		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			QueuedAsyncTask owner = outerRef.get();

			if (msg.what == owner.MSG_PROGRESS) {
				owner.onProgressUpdate((Object[]) msg.obj);
			} else if (msg.what == owner.MSG_RESULT) {
				PooledTask pooledTask = (PooledTask) msg.obj;
				// cancellable is private and only ever set to true, so onPostExecute is called for
				// every result.
				if (pooledTask.isActive()) {
					owner.onPostExecute(pooledTask.getResult(), pooledTask.getTaskKey());
				}
				if (pooledTask.callback != null) {
					pooledTask.callback.tick();
				}
			}
		}
	}


	private class PooledTask extends BackgroundTask {
		private boolean blocking;
		private boolean cancellable = true;
		private String taskKey;
		private Object[] arguments;
		private Object result;
		private DelayedTask callback;


		@Override
		public Object doInBackground(Object... arguments) {
			return QueuedAsyncTask.this.doInBackground(arguments);
		}


		@Override
		public void onComplete(Object result, PoolWorker workerID) {
			// The result is stored before the message is sent, so handleMessage can read it
			// through getResult.
			this.result = result;

			synchronized (runningKey) {
				runningTasks.remove(workerID);
			}

			Message message = handler.obtainMessage();
			message.what = MSG_RESULT;
			message.obj = this;
			message.sendToTarget();

			onTaskFinished(this);
		}


		public boolean isActive() {
			return cancellable;
		}


		public Object getResult() {
			return result;
		}


		public String getTaskKey(){
			return taskKey;
		}


		public Object[] getArguments() {
			return arguments;
		}
	}

}
