package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for HoloEverywhere's CheckBox (the library is served by no registry): the Android
 * CheckBox, made from layouts by org.holoeverywhere.LayoutInflater.
 */
public class CheckBox extends android.widget.CheckBox {

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
