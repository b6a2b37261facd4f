package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for HoloEverywhere's ListView (the library is served by no registry): the Android
 * ListView, made from layouts by org.holoeverywhere.LayoutInflater.
 */
public class ListView extends android.widget.ListView {

    public ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
