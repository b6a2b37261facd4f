/*
 * Subclass of GalleryAdapter bound to a Context. Construction and rebind both store the context
 * and take the layout inflater from it into li. getInstance_ is the only way to create one, since
 * the constructor is private.
 */
package com.selvivex.kroneimmo;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public final class GalleryAdapter_
    extends GalleryAdapter
{


    private Context context_;

    private GalleryAdapter_(Context context) {
        super();
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (!(context_ instanceof Activity)) {
            return;
        }
    }

    /**
     * Casts the stored context to Activity, so it needs an Activity context; any other context
     * makes the cast throw ClassCastException.
     */
    public View findViewById(int id) {
        Activity activity_ = ((Activity) context_);
        return activity_.findViewById(id);
    }

    private void init_() {
        if ((context_ instanceof Activity)) {
            Activity activity_ = ((Activity) context_);
        }
        li = ((LayoutInflater) context_.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    }

    public static GalleryAdapter_ getInstance_(Context context) {
        return new GalleryAdapter_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
