/*
 * Shows search results for the SearchDetailParam passed under EXTRA_PARAM, loading pages from
 * Server.searchDetails through an endless adapter wrapped around SearchAdapter. refreshSortOrder
 * takes a new sort code and the dialog positions, stores them, swaps in an empty SearchAdapter and
 * runs setup again, so loading starts over. A banner view is built once in setup, loaded in
 * onResume and stopped in onPause, and its container is shown when an ad arrives.
 */
package com.selvivex.kroneimmo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvevo.mobilesdk.log.GarvevoLogLevel;
import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.model.AdAnimation;
import com.garvevo.mobilesdk.view.GarvevoBannerView;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.ItemClick;
import com.googlecode.androidannotations.annotations.OptionsItem;
import com.googlecode.androidannotations.annotations.OptionsMenu;
import com.googlecode.androidannotations.annotations.ViewById;
import com.selvivex.kroneimmo.fragment.DialogFragmentSortOrder;
import com.selvivex.kroneimmo.fragment.DialogFragmentSortOrder_;
import com.selvivex.kroneimmo.model.Immos;

import java.util.List;

@EActivity(R.layout.search_result)
@OptionsMenu(R.menu.activity_search_result_list)
public class SearchResultListActivity extends AbstractActivity {

    public static final String EXTRA_PARAM = "extra_param";

    @Extra(EXTRA_PARAM)
    SearchDetailParam param;

    /**
     * Sort codes for param.sortOrder; Server sends the chosen code as the sort field only when it
     * is above zero.
     */
    public static int SortModeTypePreisAufsteigend = 4;
    public static int SortModeTypePreisAbsteigend = 3;
    public static int SortModeTypeGroesseAufsteigend = 8;
    public static int SortModeTypeGroesseAbsteigend = 7;
    public static int SortModeTypeMieteAufsteigend = 6;
    public static int SortModeTypeMieteAbsteigend = 5;
    public static int SortModeTypePLZAufsteigend = 10;
    public static int SortModeTypePLZAbsteigend = 9;
    public static int SortModeTypeDatumNeuest = 1;
    public static int SortModeTypeDatumAelterst = 2;

    @ViewById(R.id.list)
    ListView list;

    @ViewById(R.id.garvevo_banner)
    LinearLayout banner;

    @Bean
    SearchAdapter adapter;

    private int sortByPos = 0, sortOrderPos = 0; // selection passed to DialogFragmentSortOrder when it is reopened

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @ViewById(R.id.empty_list_view_text)
    TextView emptyView;

    @Override
    protected void onResume() {
        super.onResume();
        // garvevoView has to exist here; setup creates it during the @AfterViews step, which comes
        // before the activity resumes.
        garvevoView.load();
    }

    @Override
    protected void onPause() {
        super.onPause();
        garvevoView.stop();
    }

    /**
     * Also called again by refreshSortOrder, so it must tolerate repeated runs: each call sets a
     * new endless adapter; the banner is made only once.
     */
    @AfterViews
    public void setup() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Each call builds a new wrapper around the current adapter. After refreshSortOrder that
        // adapter is empty, so the first page is fetched again.
        list.setAdapter(new UndefinedListEndlessAdapter<Immos>(getLayoutInflater(), adapter, -1) {
            @Override
            public List<Immos> loadResults(int offset, int count) {

                // The count of rows loaded so far is passed as the offset argument of searchDetails.
                List<Immos> result = Server.searchDetails(param, offset);
                // A failed request returns null and shows the empty text, as an empty result does.
                if(result == null || result.size() == 0) {
                    // loadResults may run off the main thread, so the empty-list text is set
                    // through runOnUiThread.
                    SearchResultListActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setEmptyListView();
                        }
                    });
                }
                return result;
            }
        });

        if (garvevoView == null) {
            createGarvevoBanner();
            banner.addView(garvevoView);
        }
    }

    public void setEmptyListView() {
        emptyView.setText(getResources().getString(R.string.keine_anzeigen_gefunden));
    }

    private GarvevoBannerView garvevoView;

    private void createGarvevoBanner() {
        garvevoView = new GarvevoBannerView(this);
        GarvevoLogger.setLogLevel(GarvevoLogLevel.D);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // The params are wrapped as AbsListView.LayoutParams, so the ad fills the width and wraps
        // its height.
        garvevoView.setLayoutParams(new AbsListView.LayoutParams(params));

        garvevoView.setAdConfiguration(KroneImmoApp.getGarveVoConfig(KroneImmoApp.ALIAS_DETAIL));
        garvevoView.getAdConfiguration().setAdAnimation(AdAnimation.FLIP_FROM_LEFT);
        garvevoView.getAdConfiguration().setRefreshInterval(10);

        // Registers this activity for the banner's callbacks, onAdSuccess among them.
        garvevoView.setViewCallback(this);
    }

    @Override
    public void onAdSuccess() {
        // The banner container becomes visible only once an ad has loaded.
        banner.setVisibility(View.VISIBLE);
    }

    public void refreshSortOrder(int sortOrderInt, int currSortByPos, int currSortOrderPos) {
        param.sortOrder = sortOrderInt;

        // A fresh, empty adapter replaces the old one so that rows sorted the old way do not mix
        // with the new pages; setup then attaches it through a new endless wrapper.
        adapter = SearchAdapter_.getInstance_(this);
        this.sortByPos = currSortByPos;
        this.sortOrderPos = currSortOrderPos;
        setup();
    }

    @OptionsItem(android.R.id.home)
    public void goHome() {
        Intent intent = new Intent(this, MainActivity_.class);
        // CLEAR_TOP together with SINGLE_TOP returns to an existing MainActivity in the task,
        // finishing the activities above it and delivering the intent to that instance instead of
        // creating a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @ItemClick(R.id.list)
    public void onDetail(Immos immmo) {
        DetailActivity.start(this, immmo);
    }

    @OptionsItem(R.id.action_sort)
    public void changeSortOrder() {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag(DialogFragmentSortOrder.TAG);
        // Removing any earlier sort dialog in the same transaction keeps only one on screen when
        // the menu item is tapped again.
        if(prev != null) {
            ft.remove(prev);
        }
        // With the transaction on the back stack, pressing back closes the dialog and undoes the
        // removal.
        ft.addToBackStack(null);
        // Create and show the dialog.
        DialogFragmentSortOrder dialogSortOrder = DialogFragmentSortOrder_.builder().sortByPos(sortByPos).sortOrderPos(sortOrderPos).build();
        // show adds the dialog to the transaction and commits it.
        dialogSortOrder.show(ft, DialogFragmentSortOrder.TAG);
    }
}
