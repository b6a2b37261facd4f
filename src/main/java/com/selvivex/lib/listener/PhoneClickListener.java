/*
 * Opens the phone dialer prefilled with the number shown in the clicked TextView.
 */
package com.selvivex.lib.listener;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

public class PhoneClickListener implements View.OnClickListener {

	Context ctx;
	public PhoneClickListener(Context ctx) {
		this.ctx = ctx;
	}
	@Override
	public void onClick(View v) {
		TextView view = (TextView) v;
		// The text is appended to the tel: scheme as it is, without encoding.
		Intent i = new Intent(Intent.ACTION_VIEW, 
				Uri.parse("tel:" + view.getText()));
		ctx.startActivity(i);
	}
}
