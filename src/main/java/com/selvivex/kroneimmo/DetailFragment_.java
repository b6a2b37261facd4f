/*
 * Subclass of DetailFragment that carries out the wiring its annotations ask for. In onCreate it
 * injects the inflater, the app and the gallery adapter; onCreateView inflates the layout, binds
 * each view field and then calls afterViews. It dispatches menu items to onFavorite and share,
 * runs getDetails on a background executor and posts fillDetails back through a Handler. A static
 * builder creates instances with an argument bundle.
 */
package com.selvivex.kroneimmo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.selvivex.kroneimmo.model.ImmoDetails;

public final class DetailFragment_
    extends DetailFragment
{


    private View contentView_;

    /**
     * Created with the looper of the thread that constructs the fragment, normally the main
     * thread, so posted runnables run there.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState_) {
        // Injection happens before super.onCreate so that the fields and the menu flag are set
        // before any base-class code runs.
        init_(savedInstanceState_);
        super.onCreate(savedInstanceState_);
    }

    private void init_(Bundle savedInstanceState_) {
        inflater = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        app = ((KroneImmoApp) getActivity().getApplication());
        setHasOptionsMenu(true);
        adapter = GalleryPagerAdater_.getInstance_(getActivity());
    }

    @Override
    public View onCreateView(org.holoeverywhere.LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState_) {
        // Falls back to inflating fragment_detail when the base class supplies no view. View
        // lookups need contentView_, so binding comes after this.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState_);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_detail, container, false);
        }
        afterSetContentView_();
        return contentView_;
    }

    /**
     * Binds the views first, then the click handler, then the adapter's views, and calls
     * afterViews last because afterViews uses the bound pager, indicator and banner container.
     */
    private void afterSetContentView_() {
        galleryIndicator = ((TextView) findViewById(R.id.gallery_indicator));
        description_container = ((ViewGroup) findViewById(R.id.description_container));
        addressContainer = ((LinearLayout) findViewById(R.id.adresse_container));
        description = ((TextView) findViewById(R.id.description));
        switcher = ((ViewSwitcher) findViewById(R.id.switcher));
        contactContainer = ((LinearLayout) findViewById(R.id.contact_container));
        title = ((TextView) findViewById(R.id.title));
        banner = ((LinearLayout) findViewById(R.id.garvevo_banner));
        gallery = ((ViewPager) findViewById(R.id.gallery));
        galleryHeader = (findViewById(R.id.gallery_header));
        simleItems = ((LinearLayout) findViewById(R.id.simple_item_container));
        {
            // The click handler is attached only when the layout contains email_senden.
            View view = findViewById(R.id.email_senden);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        anfrage();
                    }

                }
                );
            }
        }
        ((GalleryPagerAdater_) adapter).afterSetContentView_();
        afterViews();
    }

    public View findViewById(int id) {
        // Returns null until onCreateView has stored the content view.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_detail, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base class gets the item first. Only items it leaves unhandled reach the switch,
        // which claims favourite and share.
        boolean handled_ = super.onOptionsItemSelected(item);
        if (!handled_) {
            switch (item.getItemId()) {
                case (R.id.menu_favorite) :
                    handled_ = true;
                    onFavorite();
                    break;
                case (R.id.menu_share) :
                    handled_ = true;
                    share();
                    break;
                default:
            }
        }
        return handled_;
    }

    @Override
    public void fillDetails(final ImmoDetails details) {
        // Makes the base fillDetails run on the handler's thread. A RuntimeException is logged and
        // dropped, and the screen stays as it was.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    DetailFragment_.super.fillDetails(details);
                } catch (RuntimeException e) {
                    Log.e("DetailFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void getDetails() {
        // Runs the base getDetails, and with it the server call, on the background executor. A
        // RuntimeException is only logged, and fillDetails is then not reached.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    DetailFragment_.super.getDetails();
                } catch (RuntimeException e) {
                    Log.e("DetailFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    /**
     * Builds a DetailFragment_ with the bundle as its arguments. No setters exist, so the bundle
     * stays empty.
     */
    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public DetailFragment build() {
            DetailFragment_ fragment_ = new DetailFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }
    }

}
