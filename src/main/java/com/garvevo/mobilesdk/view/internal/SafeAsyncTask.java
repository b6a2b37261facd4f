/*
 * Runs a background job on an AsyncTask while catching and logging every exception thrown by the
 * subclass's callbacks, so a failing callback does not crash the app. Each instance owns one inner
 * SafeTask; the public methods forward to it. The SafeTask overrides each AsyncTask callback,
 * wraps the subclass's method in a SafeRunnable, and runs it at once on the same thread. On
 * Honeycomb and later, execute sends the work to a static pool shared by all instances, so several
 * tasks can run in parallel.
 */
package com.garvevo.mobilesdk.view.internal;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public abstract class SafeAsyncTask<Params, Progress> {

	/**
	 * Shared by every SafeAsyncTask, so at most ten background jobs run at once across the whole
	 * process; any more wait in the pool's queue.
	 */
	private static final int THREAD_POOL_SIZE = 10;

	private static final String THREAD_NAME_PATTERN = "SafeAsyncTaskThread ";

	private static int threadCounter = 0;

	private static Executor SAFE_THREAD_POOL_EXECUTOR = Executors
			.newFixedThreadPool(THREAD_POOL_SIZE, new ThreadFactory() {
				public Thread newThread(Runnable r) {
					// Threads are numbered in creation order, for example "SafeAsyncTaskThread 0",
					// then "SafeAsyncTaskThread 1".
					return new Thread(r, THREAD_NAME_PATTERN + threadCounter++);
				}
			});

	/**
	 * One AsyncTask per instance, so the task can be executed only once, because AsyncTask rejects
	 * a second execute.
	 */
	private SafeTask delegate;

	public SafeAsyncTask() {
		delegate = new SafeTask();
	}

	/**
	 * Overwrite as you would normally.
	 * 
	 * @see AsyncTask#doInBackground(Object[])
	 */
	protected abstract Void doInBackground(Params... params);

	protected void onCancelled() {
	};

	protected void onCancelled(Void result) {
		onCancelled();
	}

	protected void onPostExecute(Void result) {
	}

	protected void onPreExecute() {
	}

	protected void onProgressUpdate(Progress... values) {
	}

	/**
	 * The returned AsyncTask lets callers wait for the task or query it; its result is always
	 * null.
	 */
	public final AsyncTask<Params, Progress, Void> execute(Params... params) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return delegate.execute(params);
		} else {
			return executeInThreadPool(params);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private AsyncTask<Params, Progress, Void> executeInThreadPool(
			Params... params) {
		// Uses the shared pool instead of AsyncTask's default executor, which runs tasks one at a
		// time on API 11 and above.
		return delegate.executeOnExecutor(SAFE_THREAD_POOL_EXECUTOR, params);
	}

	/**
	 * AsyncTask.publishProgress is protected final, so it is reached through SafeTask's public
	 * publishTheProgress; the framework then delivers the values to onProgressUpdate.
	 */
	public void publishProgress(Progress... param) {
		delegate.publishTheProgress(param);
	}

	public boolean cancel(boolean mayInterruptIfRunning) {
		return delegate.cancel(mayInterruptIfRunning);
	}

	public boolean isCancelled() {
		return delegate.isCancelled();
	}

	public AsyncTask.Status getStatus() {
		return delegate.getStatus();
	}

	/**
	 * Adapter that the framework drives; every override defers to the matching method of the
	 * enclosing SafeAsyncTask inside a SafeRunnable.
	 */
	private class SafeTask extends AsyncTask<Params, Progress, Void> {

		@Override
		protected Void doInBackground(final Params... params) {
			SafeRunnable background = new SafeRunnable() {
				@Override
				public void safeRun() {
					SafeAsyncTask.this.doInBackground(params);
				}
			};

			// run() calls safeRun synchronously and catches any Exception, so a failure in
			// doInBackground is logged and the task still completes normally.
			background.run();
			return null;
		}

		@Override
		protected void onCancelled() {
			SafeRunnable onCancel = new SafeRunnable() {
				@Override
				public void safeRun() {
					SafeAsyncTask.this.onCancelled();
				}
			};

			onCancel.run();

		}

		/**
		 * The framework calls this variant on API 11 and above; it reaches the outer
		 * onCancelled(result), which by default calls the outer onCancelled().
		 */
		@Override
		protected void onCancelled(final Void result) {
			SafeRunnable onCancel = new SafeRunnable() {
				@Override
				public void safeRun() {
					SafeAsyncTask.this.onCancelled(result);
				}
			};

			onCancel.run();

		}

		@Override
		protected void onPostExecute(final Void result) {
			SafeRunnable onPost = new SafeRunnable() {
				@Override
				public void safeRun() {
					SafeAsyncTask.this.onPostExecute(result);
				}
			};

			onPost.run();

		}

		@Override
		protected void onPreExecute() {
			SafeRunnable onPre = new SafeRunnable() {
				@Override
				public void safeRun() {
					SafeAsyncTask.this.onPreExecute();
				}
			};

			onPre.run();

		}

		@Override
		protected void onProgressUpdate(final Progress... values) {
			SafeRunnable onProgress = new SafeRunnable() {
				@Override
				public void safeRun() {
					SafeAsyncTask.this.onProgressUpdate(values);
				}
			};

			onProgress.run();

		}

		public final void publishTheProgress(Progress... param) {
			publishProgress(param);
		}

	}

}
