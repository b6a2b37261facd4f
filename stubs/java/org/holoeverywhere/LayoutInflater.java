package org.holoeverywhere;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for HoloEverywhere's LayoutInflater (the library is served by no registry): an Android
 * LayoutInflater that makes the plain widget tags of a layout (Spinner, ListView, TextView, ...)
 * into the org.holoeverywhere.widget classes, which the app's view lookups cast to.
 */
public class LayoutInflater extends android.view.LayoutInflater {

    private static final List<String> HOLO_WIDGETS = Arrays.asList(
            "Button", "CheckBox", "EditText", "ListView", "Spinner", "TextView");

    private static final String[] PREFIXES = {"android.widget.", "android.webkit.", "android.app."};

    protected LayoutInflater(android.view.LayoutInflater original, Context newContext) {
        super(original, newContext);
    }

    public static LayoutInflater from(Context context) {
        return from(android.view.LayoutInflater.from(context));
    }

    public static LayoutInflater from(android.view.LayoutInflater inflater) {
        if (inflater instanceof LayoutInflater) {
            return (LayoutInflater) inflater;
        }
        return new LayoutInflater(inflater, inflater.getContext());
    }

    @Override
    public android.view.LayoutInflater cloneInContext(Context newContext) {
        return new LayoutInflater(this, newContext);
    }

    @Override
    protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
        // Android caches constructors by the tag's name, so the HoloEverywhere ones go by their
        // full names.
        if (HOLO_WIDGETS.contains(name)) {
            return createView("org.holoeverywhere.widget." + name, null, attrs);
        }
        for (String prefix : PREFIXES) {
            try {
                View view = createView(name, prefix, attrs);
                if (view != null) {
                    return view;
                }
            } catch (ClassNotFoundException e) {
                // not in this package: try the next one
            }
        }
        return super.onCreateView(name, attrs);
    }
}
