package com.selvivex.lib.listener;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

/**
 * Opens the clicked text view's text as a geo query in a map app.
 */
public class AddressClickListener implements View.OnClickListener {
    Context ctx;
    public AddressClickListener(Context ctx) {
        this.ctx = ctx;
    }
    @Override
    public void onClick(View v) {
        TextView tv = (TextView) v;
        String address = tv.getText().toString();
        // The address is encoded, and 0,0 with q asks for a search by that text.
        String uri = "geo:0,0?q=" + Uri.encode(address);
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        ctx.startActivity(i);
    }
}
