/*
 * Base activity that caches the TailoredApplication, resources and screen density in onCreate. It
 * also builds two managed dialogs by id: a progress dialog and an alert. TailoredAsyncTask drives
 * these dialogs, setting the alert text through setDialogMessage before showing DIALOG_ALERT.
 */
package com.selvivex.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;

public class TailoredActivity extends Activity {
	protected TailoredApplication app;
	protected Resources res;
	protected float density;

	public final static int DIALOG_PROGESS = 1;
	public final static int DIALOG_ALERT = 2;
	public static final String HIERACHY_ID = "HIERACHY_ID";
	public final static String POS_ID = "posid";
	public final static String AUSPRAGUNGEN_ID = "ausgraegungen";
	protected static final String TITLE_NAME = "TITLE_NAME";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the manifest's application class to be TailoredApplication or a
		// subclass; otherwise it throws ClassCastException at startup.
		app = (TailoredApplication) getApplication();
		res = getResources();
		density = res.getDisplayMetrics().density;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}
	
	/**
	 * Text for the DIALOG_ALERT dialog; it must be set before showDialog(DIALOG_ALERT), and stays
	 * null otherwise.
	 */
	String dialogMessage;
	public void setDialogMessage(String msg){
		this.dialogMessage = msg;
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_PROGESS:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setTitle(R.string.progress_title);
			progressDialog.setMessage(getResources().getString(R.string.progress_text));
			break;
			
		case DIALOG_ALERT:
			dialog = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.alert_title))
		    .setMessage(dialogMessage).create();
			break;
		// Unknown ids go to the framework default.
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	protected void displayException(Exception ex) {
		// Shows an alert with the exception's message directly, outside the managed dialog ids.
		new AlertDialog.Builder(this).setTitle(R.string.alert_title)
														.setMessage(ex.getMessage()).create().show();
	}

}
