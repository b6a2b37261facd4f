package com.garvevo.mobilesdk.view.internal;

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
public class ExpandedMRAID2View extends FrameLayout implements Expandable {

    /**
     * The placeholder and background are found again by these IDs from the root view in
     * closeExpand, so no other view in the window may use them.
     */
    protected static final int PLACEHOLDER_ID = 100;
    protected static final int BACKGROUND_ID = 101;

    private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(ExpandedMRAID2View.class);

    private static final int DEFAULT_EXPANDED_BG_COLOR = 0xffffff;
    private static final double DEFAULT_EXPANDED_BG_OPACITY = 1;

    private MRAIDView mraidView;
    private FrameLayout expandedAdContainer;
    private int indexOfMraidView;
    private ViewGroup.LayoutParams beforeExpandParams;
    private View defaultCloseArea;

    /**
     * Placeholder View which has the same view like dimension as the mraid ad
     *
     * @param adView the mraid ad view
     */
    private ExpandedMRAID2View(MRAIDView adView) {
        super(adView.getContext());
        this.mraidView = adView;
    }

    /**
     * Update view.
     */
    private void updateExpand() {
        // Same lookup as in expand: the window content frame gives the full size the ad fills.
        FrameLayout contentFrameLayout = (FrameLayout) mraidView.getRootView().findViewById(android.R.id.content);

        // Width and height are read from the current layout, so after an orientation change the ad
        // takes the new content size.
        FrameLayout.LayoutParams expandedLayoutParams = new FrameLayout.LayoutParams(contentFrameLayout.getWidth(), contentFrameLayout.getHeight());
        mraidView.setLayoutParams(expandedLayoutParams);
        mraidView.requestLayout();
    }

    /**
     * Expands the mraid view inside a view with the given resize properties. It expandes to device view size.
     *
     * @param adView the mraid ad view
     * @return the expanded container view
     * @throws ResizeException
     */
    public static ExpandedMRAID2View expand(MRAIDView adView, ExpandProperties expandProperties) throws ResizeException {
        // The ad's current on-screen size becomes the size that the placeholder keeps and that
        // close restores.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(adView.getWidth(), adView.getHeight());

        return expand(adView, expandProperties, lp);
    }

    /**
     * Expand the mraid view to its maximum available size.
     *
     * @param adView             the adView to be expanded
     * @param expandProperties   the properties of the expanded container
     * @param origContentviewRec used by the close button to restore the original size
     * @return the expanded container view
     * @throws ResizeException
     */
    public static ExpandedMRAID2View expand(MRAIDView adView, ExpandProperties expandProperties, ViewGroup.LayoutParams origContentviewRec)
            throws ResizeException {
        // The state is set before any view moves, so it is already EXPANDED while the hierarchy is
        // being rearranged.
        adView.setViewState(ViewState.EXPANDED);

        ExpandedMRAID2View expandedView = new ExpandedMRAID2View(adView);

        adView.setScrollbarsEnabled(true);

        FrameLayout contentFrameLayout = (FrameLayout) adView.getRootView().findViewById(android.R.id.content);
        // The expanded ad always fills the whole content frame; expandProperties width and height
        // are not used here.
        FrameLayout.LayoutParams expandedLayoutParams = new FrameLayout.LayoutParams(contentFrameLayout.getWidth(), contentFrameLayout.getHeight());


        // collect infos about the actual place of the mraid view
        expandedView.beforeExpandParams = new FrameLayout.LayoutParams(origContentviewRec.width, origContentviewRec.height);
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
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(origContentviewRec.width, origContentviewRec.height);
        // The placeholder is added before the ad is removed. Inserting at i pushes the ad to i+1,
        // and after the removal the placeholder sits in the ad's old slot, so the layout does not
        // shift.
        group.addView(expandedView, i, layoutParams);

        // remove view from actual container
        group.removeView(adView);

        //create background aka container for the view and add to rootview
        expandedView.expandedAdContainer = new FrameLayout(adView.getContext());
        // MATCH_PARENT makes the background cover the whole content frame, over the app's own
        // views.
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
            // Fallback used unless background use, color and opacity are all set.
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
        // The ad goes in first and the close region second, so the close region is drawn on top of
        // the ad and gets touches first.
        expandedView.expandedAdContainer.addView(adView, expandedLayoutParams);
        expandedView.defaultCloseArea = expandedView.createCloseRegion(expandProperties);
        expandedView.expandedAdContainer.addView(expandedView.defaultCloseArea);
        contentFrameLayout.addView(expandedView.expandedAdContainer, backgroundLp);
        adView.requestLayout();


        // Inject state and size change
        JSBridgeInjectionBuilder injectionBuilder = adView.getJsBridgeInjectionBuilderFactory().createJsBridgeInjectionBuilder();
        SizeUnitFactory sizeUnitFactory = SizeUnitFactory.getInstance();
        // The size sent to the creative is the full content-frame size in pixels, the same size
        // the view was given.
        String stateEvent = injectionBuilder
                .appendState(ViewState.EXPANDED)
                .appendSize(sizeUnitFactory.getNewSizeUnit(contentFrameLayout.getWidth(), SizeUnitType.PIXEL),
                        sizeUnitFactory.getNewSizeUnit(contentFrameLayout.getHeight(), SizeUnitType.PIXEL))
                .buildInjectionString();

        adView.injectJavaScriptIntoWebView(stateEvent);
        adView.setExpandedDimensions(0, 0, contentFrameLayout.getWidth(), contentFrameLayout.getHeight());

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

        ViewGroup container = (ViewGroup) mraidView.getParent();
        // remove the mraid view from background container
        backgroundView.removeView(mraidView);
        // remove the background container from rootview
        frameLayout.removeView(backgroundView);

        // The ad is given back the size it had before expanding before it goes back into its
        // original parent.
        mraidView.resetLayout(beforeExpandParams.width, beforeExpandParams.height);

        // place view at original position
        placementParent.addView(mraidView, indexOfMraidView);

        // remove empty placeholder container
        placementParent.removeView(placeholderView);

        // After this the ad is back in the DEFAULT state inside its original parent.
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
        // Only the ad's layout params are refreshed; the placeholder and background keep their
        // existing params.
        this.updateExpand();
    }
}
