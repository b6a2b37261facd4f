/*
 * Watches the device's top activity on a background task and calls a listener once a named
 * activity has been on top and then been replaced.
 */
package com.garvevo.mobilesdk.mediation;

import android.app.ActivityManager;
import android.content.Context;

import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.view.internal.SafeAsyncTask;

import java.lang.ref.WeakReference;

public class ActivityFinishReporter {
	
	private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(ActivityFinishReporter.class);
	/**
	 * Held weakly so polling does not keep the context alive; once it is collected, the loop
	 * returns without calling the listener.
	 */
	private WeakReference<Context> weakContext;

	public interface OnActivityFinishedListener {
		public void finished();
	}
	
	public ActivityFinishReporter(Context context) {
		this.weakContext = new WeakReference<Context>(context);
	}
	
	public void listenForFinish(final String activityName, final OnActivityFinishedListener listener) {
		SafeAsyncTask<Void, Void> listeningThread = new SafeAsyncTask<Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				LOGGER.d("Starting monitoring the activity state.");
				String lastActivity = null;
				String currentActivity = null; 
				// Poll until the given activity was on top and has been replaced by another one
				do {
					lastActivity = currentActivity;
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						LOGGER.e("Sleep interrupted.", e);
					}
					final Context context = weakContext.get();
					if (null == context) {
						return null;
					}
					ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
					// Sampled every 500 ms. With target T, the samples X, T, T, Y give the
					// last/current pairs (X,T), (T,T) and (T,Y), and only the last pair ends the
					// loop. The first pass compares against null, so at least two samples are
					// taken.
					ActivityManager.RunningTaskInfo currentTask = am.getRunningTasks(1).get(0);
					currentActivity = currentTask.topActivity.getClassName();
				} while (! activityName.equals(lastActivity) ||
						lastActivity.equals(currentActivity));
				
				LOGGER.d("Notifying activity dismiss.");
				listener.finished();
				return null;
			}
		};
		
		listeningThread.execute();
	}
	
}
