/*
 * Each click builds a dial intent from the stored number and starts it with the stored context.
 */
package com.selvivex.kroneimmo.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the dialer with the given number.
 */
public class PhoneClickListener implements View.OnClickListener {

	Context ctx;
	String phone;

	public PhoneClickListener(Context ctx, String phone) {
		this.ctx = ctx;
		this.phone = phone;
	}

	@Override
	public void onClick(View v) {
		// Encoding the number keeps characters such as # from breaking the tel: URI; ACTION_DIAL
		// opens the dialer without placing the call.
		ctx.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(phone))));
	}
}
