package org.holoeverywhere.widget;

import android.content.Context;

/**
 * Stand-in for HoloEverywhere's Toast (the library is served by no registry): the Android Toast,
 * whose makeText and LENGTH_* the app reaches through this class.
 */
public class Toast extends android.widget.Toast {

    public Toast(Context context) {
        super(context);
    }
}
