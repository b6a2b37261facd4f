package com.millennialmedia.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the Millennial Media SDK (com.millennialmedia.android), which no registry serves:
 * the activity in which an MMAdView shows its interstitial or a tapped banner's expanded ad. It
 * shows the same plain blue box labelled "Millennial", full screen; back closes it.
 */
public class MMAdViewOverlayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MMAdView.paint(new TextView(this)));
    }
}
