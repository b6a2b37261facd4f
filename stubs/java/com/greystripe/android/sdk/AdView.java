package com.greystripe.android.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the Greystripe SDK (com.greystripe.android.sdk), which no registry serves: the
 * activity that shows Greystripe's interstitial, started by {@link GSSDK#displayAd}. It shows a
 * plain orange full-screen box labelled "Greystripe"; back closes it.
 */
public class AdView extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView box = new TextView(this);
        box.setGravity(Gravity.CENTER);
        box.setBackgroundColor(Color.rgb(239, 108, 0));
        box.setTextColor(Color.BLACK);
        box.setText("Greystripe");
        setContentView(box);
    }
}
