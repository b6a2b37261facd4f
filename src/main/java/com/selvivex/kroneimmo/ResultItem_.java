/*
 * Builds a ResultItem row view. Each constructor records the context, and onFinishInflate inflates
 * R.layout.immolistitem into the view once, then binds the inherited background, size, title,
 * price, image and place fields to their child views. The static build methods construct the view
 * and call onFinishInflate at once, for code that creates rows without layout XML, such as
 * SearchAdapter.getView.
 */
package com.selvivex.kroneimmo;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

public final class ResultItem_
    extends ResultItem
{

    /**
     * Keeps the layout from being inflated twice when onFinishInflate runs both from build and
     * from the framework.
     */
    private boolean mAlreadyInflated_ = false;
    private Context context_;

    public ResultItem_(Context context) {
        super(context);
        init_();
    }

    public ResultItem_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ResultItem_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    private void init_() {
        context_ = getContext();
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
            context_ = activity;
        }
    }

    private void afterSetContentView_() {
        background = findViewById(R.id.immolistitem);
        size = ((TextView) findViewById(R.id.size));
        title = ((TextView) findViewById(R.id.title));
        price = ((TextView) findViewById(R.id.price));
        image = ((ImageView) findViewById(R.id.image));
        place = ((TextView) findViewById(R.id.place));
    }

    @Override
    public void onFinishInflate() {
        if (!mAlreadyInflated_) {
            mAlreadyInflated_ = true;
            // Passing this view as the root makes the layout's views children of the row, so the
            // findViewById calls that follow can find them.
            inflate(getContext(), R.layout.immolistitem, this);
            afterSetContentView_();
        }
        super.onFinishInflate();
    }

    public static ResultItem build(Context context, AttributeSet attrs, int defStyle) {
        ResultItem_ instance = new ResultItem_(context, attrs, defStyle);
        // Called by hand because a view made in code never gets onFinishInflate from an inflater;
        // without this call the child fields stay null.
        instance.onFinishInflate();
        return instance;
    }

    public static ResultItem build(Context context, AttributeSet attrs) {
        ResultItem_ instance = new ResultItem_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ResultItem build(Context context) {
        ResultItem_ instance = new ResultItem_(context);
        instance.onFinishInflate();
        return instance;
    }

}
