package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for HoloEverywhere's EditText (the library is served by no registry): the Android
 * EditText, made from layouts by org.holoeverywhere.LayoutInflater.
 */
public class EditText extends android.widget.EditText {

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
