package org.holoeverywhere.app;

import android.content.Context;

/**
 * Stand-in for HoloEverywhere's Dialog (the library is served by no registry): a plain Android
 * dialog.
 */
public class Dialog extends android.app.Dialog {

    public Dialog(Context context) {
        super(context);
    }
}
