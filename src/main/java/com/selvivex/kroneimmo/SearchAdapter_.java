/*
 * Makes SearchAdapter instances outside injection. getInstance_ stores the context and copies it
 * into the inherited context field that getView uses to build rows; rebind swaps that context
 * later.
 */
package com.selvivex.kroneimmo;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class SearchAdapter_
    extends SearchAdapter
{

    private Context context_;

    private SearchAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (!(context_ instanceof Activity)) {
        }
    }

    public View findViewById(int id) {
        // Works only when this adapter was given an Activity; any other Context fails this cast.
        Activity activity_ = ((Activity) context_);
        return activity_.findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
            context_ = activity;
        }
        context = context_;
    }

    public static SearchAdapter_ getInstance_(Context context) {
        return new SearchAdapter_(context);
    }

    public void rebind(Context context) {
        this.context_ = context;
        init_();
    }

}
