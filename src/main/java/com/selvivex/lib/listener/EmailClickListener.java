/*
 * Opens an app chooser for sending e-mail to the address shown in the clicked TextView.
 */
package com.selvivex.lib.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

/**
 * Must be attached only to TextViews, because the clicked view is cast to one.
 */
public class EmailClickListener implements View.OnClickListener
{
    Context ctx;
    public EmailClickListener(Context ctx)
    {
        this.ctx = ctx;
    }
    @Override
        public void onClick(View v)
    {
        TextView tv = (TextView) v;
        Intent i = new Intent(Intent.ACTION_SEND);
        // EXTRA_EMAIL expects an array of recipients, so the single address is wrapped in one.
        i.putExtra(Intent.EXTRA_EMAIL, new String[] { tv.getText().toString() });
        i.setType("text/message");
        ctx.startActivity(Intent.createChooser(i, "E-MAIL schicken"));
    }
}
