package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for HoloEverywhere's Button (the library is served by no registry): the Android
 * Button, made from layouts by org.holoeverywhere.LayoutInflater.
 */
public class Button extends android.widget.Button {

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
