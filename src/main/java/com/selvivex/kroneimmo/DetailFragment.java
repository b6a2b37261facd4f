/*
 * Shows one property listing in full. setData stores the listing and calls getDetails, which
 * fetches the detail record off the UI thread and hands it to fillDetails on the UI thread.
 * fillDetails fills the title, the image pager, three label/value sections (features, address,
 * contact) and the description, then flips the switcher to its second child. afterViews must have
 * run first, because fillDetails uses the bound views and the page listener that afterViews
 * creates. The action bar offers a favourite toggle and sharing, and a banner view is loaded on
 * resume and stopped on pause.
 */
package com.selvivex.kroneimmo;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.garvevo.mobilesdk.log.GarvevoLogLevel;
import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.model.AdAnimation;
import com.garvevo.mobilesdk.view.GarvevoBannerView;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.App;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.OptionsItem;
import com.googlecode.androidannotations.annotations.OptionsMenu;
import com.googlecode.androidannotations.annotations.SystemService;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.selvivex.kroneimmo.fragment.AbstractFragment;
import com.selvivex.kroneimmo.model.ImmoDetails;
import com.selvivex.kroneimmo.model.Immos;
import com.selvivex.kroneimmo.util.EmailClickListener;
import com.selvivex.kroneimmo.util.PhoneClickListener;
import com.selvivex.lib.StringUtils;
import com.selvivex.lib.Utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@EFragment(R.layout.fragment_detail)
@OptionsMenu(R.menu.fragment_detail)
public class DetailFragment extends AbstractFragment {

    @SystemService
    LayoutInflater inflater;

    @App
    KroneImmoApp app;

    /**
     * Listing passed to setData. Its item id drives the detail request and the enquiry screen, and
     * the map button, onPrepareOptionsMenu and onFavorite read it as well.
     */
    private Immos immo;
    /**
     * Last detail record shown. It stays null until fillDetails receives one, which is why share
     * does nothing before loading completes.
     */
    ImmoDetails details;

    @ViewById(R.id.gallery)
    ViewPager gallery;

    @ViewById(R.id.garvevo_banner)
    LinearLayout banner;

    @ViewById
    ViewGroup description_container;

    @ViewById(R.id.gallery_header)
    View galleryHeader;

    /**
     * Created in afterViews. fillDetails also calls it directly to set the indicator for the first
     * page.
     */
    private GalleryForTextViewListener galleryForTextViewListener;

    @ViewById(R.id.adresse_container)
    LinearLayout addressContainer;

    @ViewById(R.id.gallery_indicator)
    TextView galleryIndicator;

    @ViewById(R.id.title)
    TextView title;

    @Bean
    GalleryPagerAdater adapter;

    @ViewById(R.id.description)
    TextView description;

    @ViewById(R.id.switcher)
    ViewSwitcher switcher;

    @ViewById(R.id.simple_item_container)
    LinearLayout simleItems;

    @ViewById(R.id.contact_container)
    LinearLayout contactContainer;

    /**
     * Area and heating formats both use the default locale, with grouping and at most two fraction
     * digits set in afterViews; for example 1234.5 becomes "1,234.5" in an English locale.
     */
    private NumberFormat NF_AREA = NumberFormat.getNumberInstance();
    /**
     * The pattern always prints exactly two decimals and requires no integer digit, using the
     * default locale's symbols: 1234.5 gives "1,234.50" in an English locale and "1.234,50" in a
     * German one, and 0.5 gives ".50".
     */
    private DecimalFormat NF_EURO = new DecimalFormat("#,###.00");
    private NumberFormat DF_HEAT = NumberFormat.getNumberInstance();

    /**
     * Created in afterViews through createGarvevoBanner, which runs before onResume and onPause
     * use it.
     */
    private GarvevoBannerView garvevoView;


    /**
     * Runs once the views are bound. It connects the pager to the adapter and makes a tap on a
     * page open that page's URL in the zoom screen. It also attaches the page indicator listener,
     * finishes the number formats and adds the banner to its container.
     */
    @AfterViews
    public void afterViews () {
        gallery.setAdapter(adapter);
        adapter.setOpenImage(new GalleryPagerAdater.OpenImage() {
            @Override
            public void openImage(int pos) {
                ZoomableImageActivity.start(getSupportActivity(), adapter.getUrl(pos));
            }
        });
        galleryForTextViewListener = new GalleryForTextViewListener(adapter, galleryIndicator);
        gallery.setOnPageChangeListener(galleryForTextViewListener);
        NF_AREA.setGroupingUsed(true);
        NF_AREA.setMaximumFractionDigits(2);

        DF_HEAT.setGroupingUsed(true);
        DF_HEAT.setMaximumFractionDigits(2);

        createGarvevoBanner();
        banner.addView(garvevoView);

    }

    /**
     * Builds the banner view with full-width, content-height layout params, the detail-page
     * configuration from the app, a flip-from-left animation and a refresh interval of 10. It
     * registers this fragment as its view callback; onAdSuccess below is the override that reveals
     * the container.
     */
    private void createGarvevoBanner() {
        garvevoView = new GarvevoBannerView(getActivity());

        // sets the Garvevo logging to debug level
        GarvevoLogger.setLogLevel(GarvevoLogLevel.D);

        // size is defined by setting LayoutParams
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The plain params are copied into AbsListView.LayoutParams with the same width and
        // height.
        garvevoView.setLayoutParams(new AbsListView.LayoutParams(params));

        // sets the ad configuration for the detail page banner
        garvevoView.setAdConfiguration(KroneImmoApp
                .getGarveVoConfig(KroneImmoApp.ALIAS_DETAIL));
        garvevoView.getAdConfiguration().setAdAnimation(AdAnimation.FLIP_FROM_LEFT);
        garvevoView.getAdConfiguration().setRefreshInterval(10);
        garvevoView.setViewCallback(this);
    }

    @Override
    public void onAdSuccess() {
        // Reveals the banner container once an ad has been delivered.
        banner.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Invalidating the menu makes onPrepareOptionsMenu recompute the star icon, so the icon
        // matches the current favourite state each time the fragment resumes.
        getSupportActivity().supportInvalidateOptionsMenu();
        garvevoView.load();
    }

    @Override
    public void onPause() {
        super.onPause();
        garvevoView.stop();
    }


    /**
     * Call only after afterViews has run: the fetched result reaches fillDetails, which writes to
     * the bound views and uses the gallery listener.
     */
    public void setData(Immos immo) {
        this.immo = immo;
        getDetails();
    }

    @Background
    public void getDetails() {
        // The server call runs here on the background thread. Its result, null included, goes
        // straight to fillDetails, which returns early on null and so never switches the switcher.
        fillDetails(Server.getDetails(immo.getItemID()));
    }

    @UiThread
    public void fillDetails (ImmoDetails details) {
        if (details == null)
            return;
        this.details = details;
        title.setText(details.title);

        // Only images whose size is "medium", ignoring case, go to the pager; for example, images
        // sized "Medium", "small" and "medium" yield two URLs.
        List<String> urls = new ArrayList<String>();
        if (details.images != null)
            for (ImmoDetails.Image i : details.images) {
                if ("medium".equalsIgnoreCase(i.size))
                    urls.add(i.url);
            }

        adapter.setUrls(urls.toArray(new String[0]));
        // The pager reports no selection for its initial page, so the indicator is set for page 0
        // by hand, e.g. "1/4" for four URLs.
        galleryForTextViewListener.onPageSelected(0);

        // Tested on the raw image list, not on the filtered URLs.
        if (details.images == null || details.images.isEmpty())
            galleryHeader.setVisibility(View.GONE);

        // Each section appends rows to its container, so each call of fillDetails adds a further
        // set of rows.
        fillMerkmale(details);
        fillAddressContainer(details);
        fillContactContainer(details);
        if (StringUtils.check(details.text))
            description.setText(details.text);
        else
            description_container.setVisibility(View.GONE);

        // Shows child 1 of the switcher; until this line runs, the switcher keeps its first child.
        switcher.setDisplayedChild(1);
    }

    /**
     * Each formatter returns null for a missing value, so the matching addSimleItem call adds no
     * row. Otherwise the suffix follows the locale-formatted number.
     */
    private String format_area(Float area, String append) {
        return area == null ? null : NF_AREA.format(area) + append;
    }

    private String format_heating_demand(Float demand, String append) {
        return demand == null ? null : DF_HEAT.format(demand) + append;
    }

    private String format_euro(Float euro) {
        return euro == null ? null : NF_EURO.format(euro) + " €";
    }

    /**
     * Fills the general section. Each addSimleItem call adds a labelled row only when its value is
     * present, so the section lists just the fields this listing has. Coded values pass through
     * getAttr to get their display text.
     */
    private void fillMerkmale(ImmoDetails details) {
        Utils.t(simleItems, R.id.simple_item_container_title, "Allgemein");

        addSimleItem(simleItems, R.string.label_base_area, format_area(details.base_area, " m\u00B2"));
        addSimleItem(simleItems, R.string.label_living_space, format_area(details.living_space, " m\u00B2"));
        addSimleItem(simleItems, R.string.label_buildingtype, getAttr("buildingtype", details.buildingtype));
        addSimleItem(simleItems, R.string.label_number_rooms, details.number_rooms);
        addSimleItem(simleItems, R.string.label_price, format_euro(details.price));
        addSimleItem(simleItems, R.string.label_sum_monthly, format_euro(details.sum_monthly));
        addSimleItem(simleItems, R.string.label_net_rent, format_euro(details.net_rent));
        addSimleItem(simleItems, R.string.label_operation_monthly, format_euro(details.operating_monthly));
        addSimleItem(simleItems, R.string.label_value_added_tax, format_euro(details.value_added_tax));
        addSimleItem(simleItems, R.string.label_available_date, details.available_date);
        addSimleItem(simleItems, R.string.label_occupancy_date, details.occupancy_date);
        // Each immo_settings code is mapped through the app's "immo_settings" table and joined
        // with ", "; for example, codes a and b mapped to A and B give "A, B". A null or empty
        // list gives an empty string, which addSimleItem drops.
        Map<String, String> immoSettingsValues = app.attributes.get("immo_settings");
        StringBuilder builder = new StringBuilder();
        if (details.immo_settings != null) {
            for (String s : details.immo_settings) {
                if (builder.length() != 0)
                    builder.append(", ");
                String v = immoSettingsValues.get(s);
                if (v != null)
                    builder.append(v);
            }
        }
        addSimleItem(simleItems, R.string.label_immo_settings, builder.toString());
        addSimleItem(simleItems, R.string.label_buildingyear_building, details.buildingyear_building);
        addSimleItem(simleItems, R.string.label_heating_costs, format_euro(details.heating_costs));
        addSimleItem(simleItems, R.string.label_other_costs, format_euro(details.other_costs));
        addSimleItem(simleItems, R.string.label_security_once, format_euro(details.security_once));
        addSimleItem(simleItems, R.string.label_one_off_payment, format_euro(details.one_off_payment));
        addSimleItem(simleItems, R.string.label_immocondition, getAttr("immocondition", details.immocondition));
        addSimleItem(simleItems, R.string.label_rent_timelimit, getAttr("rent_timelimit", details.rent_timelimit));
        addSimleItem(simleItems, R.string.label_energy_certificate, details.energy_certificate);
        addSimleItem(simleItems, R.string.label_heating_demand, format_heating_demand(details.heating_demand, " kWh/(m\u00B2a)"));
        addSimleItem(simleItems, R.string.label_heating_demand_class, details.heating_demand_class);
        addSimleItem(simleItems, R.string.energy_efficiency_factor, details.energy_efficiency_factor);
        addSimleItem(simleItems, R.string.energy_efficiency_factor_class, details.energy_efficiency_factor_class);

    }

    // Looks up the display text for an attribute value; falls back to the value when no mapping exists
    private String getAttr(String key, String value) {
        String result = null;
        if (value != null) {
            // A non-null value without a mapping is shown as it is; a null value yields null and so
            // no row.
            result = value;
            // Both the attribute tables and the table for this key may be missing; either case
            // keeps the raw value.
            if (app.attributes != null) {
                Map<String, String> values = app.attributes.get(key);
                if (values != null) {
                    String mapped = values.get(value);
                    if (mapped != null) {
                        result = mapped;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Adds name, country, postcode and city rows and a street line. A tappable phone row is added
     * only when a phone number exists, while the tappable email row is always added; its listener
     * also receives the listing title.
     */
    private void fillContactContainer(ImmoDetails details) {
        Utils.t(contactContainer, R.id.simple_item_container_title, "Kontakt");
        addSimleItem(contactContainer, R.string.label_name, details.contact_name);
        addSimleItem(contactContainer, R.string.label_country, details.contact_country);
        addSimleItem(contactContainer, R.string.label_plz, details.contact_zipcode);
        addSimleItem(contactContainer, R.string.label_city, details.contact_city);
        // Street and number are joined with one space only when both pass StringUtils.check:
        // "Ringstraße" and "12" give "Ringstraße 12", and a number alone gives "12".
        StringBuilder sb = new StringBuilder();
        if (StringUtils.check(details.contact_street))
            sb.append(details.contact_street);
        if (StringUtils.check(details.contact_streetnumber)) {
            if (sb.length() > 0)
                sb.append(" ");
            sb.append(details.contact_streetnumber);
        }
        addSimleItem(contactContainer, R.string.label_adresse, sb.toString());

        if (details.contact_phone != null) {
            ViewGroup telefonView = (ViewGroup) inflater.inflate(R.layout.detail_phone_item, null, false);
            if (telefonView != null) {
                Utils.t(telefonView, R.id.detail_simple_item_name, getString(R.string.label_telefon));
                Utils.t(telefonView, R.id.detail_simple_item_value, details.contact_phone);
                telefonView.setOnClickListener(new PhoneClickListener(getSupportActivity(), details.contact_phone));
            }
            contactContainer.addView(telefonView);
        }

        ViewGroup emailView = (ViewGroup) inflater.inflate(R.layout.detail_email_item, null, false);
        if (emailView != null) {
            Utils.t(emailView, R.id.detail_simple_item_name, getString(R.string.label_email));
            Utils.t(emailView, R.id.detail_simple_item_value, details.contact_email);
            emailView.setOnClickListener(new EmailClickListener(getSupportActivity(), details.contact_email, details.title));
        }
        contactContainer.addView(emailView);
    }

    /**
     * Adds country, postcode and city rows, then a "Karte" button. The button opens the map screen
     * for the immo field, not for the loaded details.
     */
    private void fillAddressContainer(ImmoDetails details) {
        Utils.t(addressContainer,  R.id.simple_item_container_title, "Adresse");

        addSimleItem(addressContainer, R.string.label_country, details.location_country);
        addSimleItem(addressContainer, R.string.label_plz, details.location_zipcode);
        addSimleItem(addressContainer, R.string.label_city, details.location_city);

        Button b = new Button(getActivity());
        b.setText("Karte");
        b.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DetailMapActivity_.intent(getActivity()).immo(immo).start();
            }
        });
        b.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addressContainer.addView(b);
    }

    /**
     * Booleans become "Ja" or "Nein"; null adds nothing.
     */
    private void addSimleItem(ViewGroup container, String name, Boolean value) {
        if (value != null) {
            addSimleItem(container, name, value ? "Ja" : "Nein");
        }
    }

    /**
     * The int overloads resolve the label from a string resource and hand over to the String-label
     * overload for the same value type.
     */
    private void addSimleItem(ViewGroup container, int name, Boolean value) {
        addSimleItem(container, getString(name), value);
    }

    private void addSimleItem(ViewGroup container, int name, Float value) {
        addSimleItem(container, getString(name), value);
    }

    private void addSimleItem(ViewGroup container, int name, Integer value) {
        addSimleItem(container, getString(name), value);
    }

    private void addSimleItem(ViewGroup container, int name, String value) {
        addSimleItem(container, getString(name), value);
    }

    /**
     * Numbers use toString rather than the locale formats above, so 3.5f gives "3.5".
     */
    private void addSimleItem(ViewGroup container, String name, Integer value) {
        if (value != null) {
            addSimleItem(container, name, Integer.toString(value));
        }
    }

    private void addSimleItem(ViewGroup container, String name, Float value) {
        if (value != null) {
            addSimleItem(container, name, Float.toString(value));
        }
    }

    /**
     * Every overload ends here. Null and empty values are skipped; otherwise one row layout is
     * inflated, the label and value are passed to Utils.t with the row's name and value ids, and
     * the row is appended to the container.
     */
    private void addSimleItem(ViewGroup container, String name, String value) {
        if (value != null && value.length() > 0) {
            LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.details_simple_item, null);
            Utils.t(ll, R.id.detail_simple_item_name, name);
            Utils.t(ll, R.id.detail_simple_item_value, value);
            container.addView(ll);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Chooses the star icon from the favourite state. It runs again after each
        // supportInvalidateOptionsMenu call in onResume and onFavorite.
        MenuItem item = menu.findItem(R.id.menu_favorite);
        if (app.isFavorite(immo))
            item.setIcon(R.drawable.star_filled_dark);
        else
            item.setIcon(R.drawable.star_unfilled_dark);
        super.onPrepareOptionsMenu(menu);
    }

    @OptionsItem(R.id.menu_favorite)
    public void onFavorite() {
        // Toggles the favourite state and confirms with a toast. Invalidating the menu afterwards
        // makes the star icon flip.
        if (app.isFavorite(immo)) {
            app.deleteFavorite(immo);
            Toast.makeText(getActivity(), R.string.von_merkliste_entfernt, Toast.LENGTH_SHORT).show();
        } else {
            app.addFav(immo);
            Toast.makeText(getActivity(), R.string.zu_merkliste_hinzugefuegt, Toast.LENGTH_SHORT).show();
        }
        getSupportActivity().supportInvalidateOptionsMenu();
    }

    @Click(R.id.email_senden)
    public void anfrage () {
        // Opens the enquiry screen with the listing's item id, which does not need the details to
        // be loaded.
        AnfrageActivity.start(getActivity(), immo.getItemID());
    }

    @OptionsItem(R.id.menu_share)
    public void share() {
        // Sends the title and short URL as plain text through a chooser, with the subject taken
        // from share_text.
        if (details != null) {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            String title = getSherlockActivity().getString(R.string.share_text);
            i.putExtra(Intent.EXTRA_SUBJECT, title);
            i.putExtra(Intent.EXTRA_TEXT, details.title + "\n" + details.shorturl);
            startActivity(Intent.createChooser(i, "Anzeige weiterleiten"));
        }
    }

}
