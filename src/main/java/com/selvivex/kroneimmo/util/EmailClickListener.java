/*
 * When its view is clicked, opens a chooser of apps for a mailto link built from the stored
 * address and subject.
 */
package com.selvivex.kroneimmo.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class EmailClickListener implements View.OnClickListener {

	Context ctx;
	String subject;
	String email;

	public EmailClickListener(Context ctx, String email, String subject) {
		this.ctx = ctx;
		this.email = email;
		this.subject = subject;
	}

	@Override
	public void onClick(View v) {

		// Uri.encode escapes both parts, so a subject "A & B" becomes A%20%26%20B and cannot break
		// the query.
		String uriText = "mailto:" + Uri.encode(email) + "?subject=" + Uri.encode(subject);

		Uri uri = Uri.parse(uriText);

		Intent i = new Intent(Intent.ACTION_SENDTO, uri);

		ctx.startActivity(Intent.createChooser(i, "E-Mail versenden"));
	}
}
