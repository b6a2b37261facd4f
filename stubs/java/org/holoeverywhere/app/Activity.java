package org.holoeverywhere.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Stand-in for HoloEverywhere's Activity (the library is served by no registry): an
 * ActionBarSherlock activity over support-v4 r7. Unlike the real library it needs no Holo theme.
 */
public class Activity extends SherlockFragmentActivity {

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // Since API 11 the platform hands <fragment> tags to its own fragments; support-v4 r7
        // handles them only in the three-argument form, so they are passed there.
        if ("fragment".equals(name)) {
            return onCreateView(name, context, attrs);
        }
        return super.onCreateView(parent, name, context, attrs);
    }
}
