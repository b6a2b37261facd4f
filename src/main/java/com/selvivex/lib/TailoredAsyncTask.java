/*
 * Runs work off the UI thread for a TailoredActivity. Subclasses implement t_doInBackground and
 * t_onPostExecute. The progress dialog opens before the work. Any exception from the work is
 * stored and later shown as an alert on the UI thread in place of t_onPostExecute. The indicator
 * is dismissed in every case.
 */
package com.selvivex.lib;

import android.app.ProgressDialog;
import android.os.AsyncTask;

public  abstract class TailoredAsyncTask<Result> extends
		AsyncTask<Void, Void, Result> {
	private TailoredActivity ctx;
	private ProgressDialog indicator;
	/**
	 * Written on the background thread and read in onPostExecute on the UI thread.
	 */
	private Exception ex;

	public TailoredAsyncTask(TailoredActivity ctx) {
		this.ctx = ctx;
	}

	@Override
	protected void onPreExecute() {
		ctx.showDialog(TailoredActivity.DIALOG_PROGESS);
	}

	protected void showLoadingIndicator() {
	}

	protected void dismissIndicator() {
		ctx.dismissDialog(TailoredActivity.DIALOG_PROGESS);
	}

	@Override
	protected Result doInBackground(Void... params) {
		// On failure the result stays null, and ex marks the failure for onPostExecute.
		Result result = null;
		try {
			result = t_doInBackground(params);
		} catch (Exception e) {
			ex = e;
			Log.w("Task failed", e);
		}
		return result;
	}

	@Override
	protected void onPostExecute(Result result) {
		try {
			if (ex != null) {
				Log.e(ex.getMessage(), ex);
				showAlert(ex.getMessage());
			} else {
				t_onPostExecute(result);
			}
		} finally {
			try {
				// Runs in the finally block so the progress dialog closes on success, on failure,
				// and if t_onPostExecute throws; a failure to dismiss is only logged.
				dismissIndicator();
			} catch (Exception e) {
				Log.w("Dismissing of indicator failed", e);
			}
		}
	}

	public abstract Result t_doInBackground(Void[] params) throws Exception;

	public abstract void t_onPostExecute(Result result);
	
	protected void showAlert(int res){
		showAlert(ctx.getResources().getString(res));
	}
	
	protected void showAlert(String msg) {
		ctx.setDialogMessage(msg);
		ctx.showDialog(TailoredActivity.DIALOG_ALERT);
	}

	public  void execute(){
		// The two null elements are ignored, because doInBackground only passes params through to
		// t_doInBackground.
		execute(new Void[] { null, null});
	}
}
