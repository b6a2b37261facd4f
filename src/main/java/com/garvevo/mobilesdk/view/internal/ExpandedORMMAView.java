package com.garvevo.mobilesdk.view.internal;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.garvevo.mobilesdk.bridge.JSBridgeInjectionBuilder;
import com.garvevo.mobilesdk.bridge.sizeunit.SizeUnitFactory;
import com.garvevo.mobilesdk.bridge.sizeunit.SizeUnitType;
import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.model.internal.ExpandProperties;

/**
 * View that adds a close button (optional) on top of the ad view and delegates the close button events to the mraid
 * view.
 */
public class ExpandedORMMAView extends FrameLayout implements Expandable {

    /**
     * The placeholder and background are found again by these IDs from the root view in
     * closeExpand, so no other view in the window may use them.
     */
    protected static final int PLACEHOLDER_ID = 100;
    protected static final int BACKGROUND_ID = 101;

    private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(ExpandedORMMAView.class);

    private static final int DEFAULT_EXPANDED_BG_COLOR = 0xffffff;
    private static final double DEFAULT_EXPANDED_BG_OPACITY = 1;

    private MRAIDView mraidView;
    private FrameLayout expandedAdContainer;
    private int indexOfMraidView;
    private ViewGroup.LayoutParams beforeExpandParams;
    private View defaultCloseArea;
    private int width;
    private int height;

    private ExpandProperties expandProperties;

    /**
     * Placeholder View which has the same view like dimension as the mraid ad
     *
     * @param adView the mraid ad view
     */
    private ExpandedORMMAView(MRAIDView adView) {
        super(adView.getContext());
        this.mraidView = adView;
    }

    /**
     * A width or height of -1 or 0 in expandProperties means "use the container size". Example:
     * with width 320, height 0 and a 480x800 container, the result is 320x800 with
     * CENTER_HORIZONTAL. The result is also stored in expandedView.width and expandedView.height.
     */
    private static LayoutParams computeBounds(ExpandProperties expandProperties, ExpandedORMMAView expandedView, float density, View contentFrameLayout) {
        expandedView.width = (expandProperties.getWidth() != -1 && expandProperties.getWidth() != 0) ? expandProperties.getWidth() : contentFrameLayout.getWidth();
        expandedView.height = (expandProperties.getHeight() != -1 && expandProperties.getHeight() != 0) ? expandProperties.getHeight() : contentFrameLayout.getHeight();
        LayoutParams fl = new LayoutParams(expandedView.width, expandedView.height);

        // The gravity centers the ad along each axis where it is smaller than the container. If it
        // fills both axes, it is pinned to the top-left.
        if (expandedView.width < contentFrameLayout.getWidth() && expandedView.height < contentFrameLayout.getHeight()) {
            fl.gravity = Gravity.CENTER;
        }
        else if (expandedView.width < contentFrameLayout.getWidth()) {
            fl.gravity = Gravity.CENTER_HORIZONTAL;
        }
        else if (expandedView.height < contentFrameLayout.getHeight()) {
            fl.gravity = Gravity.CENTER_VERTICAL;
        }
        else {
            fl.topMargin = 0;
            fl.leftMargin = 0;
        }

        return fl;
    }

    /**
     * Update view.
     */
    private void updateExpand() {
        FrameLayout contentFrameLayout = (FrameLayout) mraidView.getRootView().findViewById(android.R.id.content);

        // The size is recomputed from the stored expandProperties against the content frame's
        // current size, so it follows orientation changes.
        FrameLayout.LayoutParams expandedLayoutParams = computeBounds(expandProperties, this, mraidView.getDensity(), contentFrameLayout);
        mraidView.setLayoutParams(expandedLayoutParams);
        mraidView.requestLayout();
    }

    /**
     * Expand the mraid view to its maximum available size.
     *
     * @param adView the adView to be expanded
     * @return the expanded container view
     * @throws ResizeException
     */
    public static ExpandedORMMAView expand(MRAIDView adView, ExpandProperties expandProperties)
            throws ResizeException {

        ExpandedORMMAView expandedView = new ExpandedORMMAView(adView);
        // The properties are kept so that updateExpand can recompute the bounds later.
        expandedView.expandProperties = expandProperties;

        adView.setScrollbarsEnabled(true);

        FrameLayout contentFrameLayout = (FrameLayout) adView.getRootView().findViewById(android.R.id.content);
        FrameLayout.LayoutParams expandedLayoutParams = computeBounds(expandProperties, expandedView, adView.getDensity(), contentFrameLayout);


        // collect infos about the actual place of the mraid view
        expandedView.beforeExpandParams = new FrameLayout.LayoutParams(adView.getWidth(), adView.getHeight());
        ViewGroup group = ((ViewGroup) adView.getParent());
        // get index of mraid view
        int elementCount = group.getChildCount();
        int i = 0;
        // Finds the ad's slot in its parent. If the ad is not a child, i ends as elementCount and
        // the placeholder is appended at the end.
        while (i < elementCount) {
            if (group.getChildAt(i) == adView) {
                break;
            }
            i++;
        }
        expandedView.indexOfMraidView = i;

        // add an empty view at the place of the mraid view to prevent resized ad
        expandedView.setId(PLACEHOLDER_ID);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(adView.getWidth(), adView.getHeight());
        // The placeholder is added before the ad is removed. Inserting at i pushes the ad to i+1,
        // and after the removal the placeholder sits in the ad's old slot.
        group.addView(expandedView, i, layoutParams);

        // remove view from actual container
        group.removeView(adView);

        //create background aka container for the view and add to rootview
        expandedView.expandedAdContainer = new FrameLayout(adView.getContext());
        FrameLayout.LayoutParams backgroundLp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        expandedView.expandedAdContainer.setId(BACKGROUND_ID);
        // set color
        if (expandProperties.useBackground() && expandProperties.isBackgorundColorSet() && expandProperties.isBackgroundOpacitySet()) {
            int col = expandProperties.getBackgroundColor();
            // The opacity is taken as a fraction from 0 to 1, scaled to 0..255, and moved into the
            // high bits of the color.
            int alpha = ((int) (expandProperties.getBackgroundOpacity() * 255)) << 24;
            col |= alpha;
            expandedView.expandedAdContainer.setBackgroundColor(col);
        }
        else {
            expandedView.expandedAdContainer.setBackgroundColor(0xF0FFFFFF);
        }

        //set background as mask
        expandedView.expandedAdContainer.setOnTouchListener(new OnTouchListener() {

            // Returning true consumes every touch on the background, so views under the overlay
            // get none while expanded.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LOGGER.d("background touch called");
                return true;
            }
        });
        expandedView.expandedAdContainer.setPadding(0, 0, 0, 0);
        // The ad uses the computed bounds inside a full-size background. The close region is added
        // after it, so it sits on top.
        expandedView.expandedAdContainer.addView(adView, expandedLayoutParams);
        expandedView.defaultCloseArea = expandedView.createCloseRegion(expandProperties);
        expandedView.expandedAdContainer.addView(expandedView.defaultCloseArea);
        contentFrameLayout.addView(expandedView.expandedAdContainer, backgroundLp);
        adView.requestLayout();


        // Inject state and size change
        JSBridgeInjectionBuilder injectionBuilder = adView.getJsBridgeInjectionBuilderFactory().createJsBridgeInjectionBuilder();
        // Unlike ExpandedMRAID2View, the state becomes EXPANDED only after the views have been
        // moved.
        adView.setViewState(ViewState.EXPANDED);
        SizeUnitFactory sizeUnitFactory = SizeUnitFactory.getInstance();
        String stateEvent = injectionBuilder
                .appendState(ViewState.EXPANDED)
                .appendSize(sizeUnitFactory.getNewSizeUnit(expandedLayoutParams.width, SizeUnitType.PIXEL),
                        sizeUnitFactory.getNewSizeUnit(expandedLayoutParams.height, SizeUnitType.PIXEL))
                .buildInjectionString();

        adView.injectJavaScriptIntoWebView(stateEvent);
        adView.setExpandedDimensions(0, 0, expandedView.width, expandedView.height);

        // inform mraid delegate
        adView.adViewDidExpand();

        return expandedView;
    }

    /**
     * Create the default close button or the invisible close area.
     *
     * @param expandProperties the expand properties
     * @return the created region
     */
    private View createCloseRegion(ExpandProperties expandProperties) {
        // create close button layout
        RelativeLayout closeBtnLayout = new RelativeLayout(this.getContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        closeBtnLayout.setLayoutParams(lp);
        // The DefaultCloseArea is visible unless the creative asks for a custom close. The click
        // always collapses the ad either way.
        DefaultCloseArea closeBtn = new DefaultCloseArea(this.getContext(), !expandProperties.useCustomClose());
        closeBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                closeExpand();
            }
        });
        closeBtnLayout.addView(closeBtn);
        return closeBtnLayout;
    }

    /**
     * Close and restore the original view hierarchy. Set to inline expandBackground
     *
     * @return the original layout params of the underlying mraid view
     */
    @Override
    public ViewGroup.LayoutParams closeExpand() {
        // Every view is found again through the ad's root view. This works only while the
        // placeholder and background added by expand are still attached.
        FrameLayout frameLayout = (FrameLayout) mraidView.getRootView().findViewById(android.R.id.content);

        FrameLayout placeholderView = (FrameLayout) mraidView.getRootView().findViewById(PLACEHOLDER_ID);
        ViewGroup backgroundView = (ViewGroup) mraidView.getRootView().findViewById(BACKGROUND_ID);
        ViewGroup placementParent = (ViewGroup) placeholderView.getParent();

        // remove the mraid view from background container
        backgroundView.removeView(mraidView);
        // remove the background container from rootview
        frameLayout.removeView(backgroundView);

        mraidView.resetLayout(beforeExpandParams.width, beforeExpandParams.height);

        // place view at original position
        placementParent.addView(mraidView, indexOfMraidView);

        // remove empty placeholder container
        placementParent.removeView(placeholderView);

        mraidView.setVisibility(View.VISIBLE);
        mraidView.setViewState(ViewState.DEFAULT);
        // invalidate parent views for new rendering
        placementParent.invalidate();
        mraidView.requestLayout();
        placementParent.requestLayout();
        mraidView.invalidate();

        // Inject state and size change
        JSBridgeInjectionBuilder injectionBuilder = mraidView.getJsBridgeInjectionBuilderFactory().createJsBridgeInjectionBuilder();
        SizeUnitFactory sizeUnitFactory = SizeUnitFactory.getInstance();
        String stateEvent = injectionBuilder
                .appendState(ViewState.DEFAULT)
                .appendSize(sizeUnitFactory.getNewSizeUnit(beforeExpandParams.width, SizeUnitType.PIXEL),
                        sizeUnitFactory.getNewSizeUnit(beforeExpandParams.height, SizeUnitType.PIXEL))
                .buildInjectionString();

        mraidView.injectJavaScriptIntoWebView(stateEvent);
        mraidView.adViewDidClose();
        return beforeExpandParams;
    }

    /**
     * Orientation change method - updates the dimension for the expanded view.
     */
    @Override
    public void onOrientationChanged(int orientation) throws ResizeException {
        this.updateExpand();
    }
}
