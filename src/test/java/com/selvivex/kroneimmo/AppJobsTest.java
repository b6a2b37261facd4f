/*
 * Runs the app's screens end to end against local listing and ad servers, started before each
 * test. It builds activities with Robolectric and follows the intents each screen starts. Tests
 * fill the search form, read result lists, drive dialogs, the map tab, details, favourites and the
 * contact form, and recreate activities to check that state is kept. waitFor pumps the main looper
 * and sleeps so background loads can finish. rows scrolls a list until every listing has loaded,
 * and find looks up a view by type inside a dialog.
 */
package com.selvivex.kroneimmo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.selvivex.kroneimmo.model.Immos;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.Spinner;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AdServer;
import stubserver.ListingServer;

/**
 * The app's jobs end to end: its screens as the program joins them, against the local listing
 * service and ad service.
 */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

	/**
	 * The application instance made for the test, used for strings, files and favourites.
	 */
	private KroneImmoApp app;

	@Before
	public void setUp() {
		ListingServer.start();
		AdServer.start();
		app = (KroneImmoApp) RuntimeEnvironment.getApplication();
	}

	@Test
	public void searchFormLeadsToSortedResultList() throws Exception {
		MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
		// Tab 1 holds the search form, which is built only after the tab switch, so the test waits
		// for its spinner.
		main.getSupportActionBar().setSelectedNavigationItem(1);
		waitFor(() -> main.findViewById(R.id.artSpinner) != null);
		((Spinner) main.findViewById(R.id.artSpinner)).setSelection(1); // Wohnung mieten
		((Spinner) main.findViewById(R.id.bundeslandSpinner)).setSelection(8); // Wien
		// An always-true condition runs a single 100 ms looper step, which is enough for the
		// posted selection callbacks.
		waitFor(() -> true);
		main.findViewById(R.id.search).performClick();

		// The search click only starts an intent, so the results screen is built from it by hand.
		Intent next = shadowOf(main).getNextStartedActivity();
		SearchResultListActivity_ results = Robolectric.buildActivity(SearchResultListActivity_.class, next).setup().get();
		List<Immos> found = rows(results);
		assertTrue(found.size() > 1);
		for (Immos immo : found) {
			// Spinner positions are one below the IDs the listings carry: position 1 gives rubric
			// 2, and position 8 gives state 9.
			assertEquals("2", immo.getRubricID());
			assertEquals("9", immo.getBundeslandID());
		}

		// Sort dialog: Miete, aufsteigend.
		shadowOf(results).clickMenuItem(R.id.action_sort);
		// The menu click opens the sort dialog later, so the test waits for it.
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.spinner_sort_by)).setSelection(1);
		((org.holoeverywhere.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// rows waits on the list again, so the order is read after the re-sorted load.
		List<Immos> sorted = rows(results);
		assertEquals(found.size(), sorted.size());
		// Monthly sums must not decrease; equal neighbours pass.
		for (int i = 1; i < sorted.size(); i++) {
			assertTrue(sorted.get(i - 1).getSum_monthly() <= sorted.get(i).getSum_monthly());
		}
		// Re-sorting must not add a second ad to the banner container.
		assertEquals(1, ((ViewGroup) results.findViewById(R.id.garvevo_banner)).getChildCount()); // still one banner
	}

	@Test
	public void failedSearchShowsTheEmptyText() throws Exception {
		// The flag is static on the server, so it is reset in finally; otherwise later tests would
		// see failing requests.
		ListingServer.failRequests = true;
		try {
			// The results screen is built directly from an empty search parameter, without the
			// search form.
			SearchResultListActivity_ results = Robolectric.buildActivity(SearchResultListActivity_.class, new Intent(app,
					SearchResultListActivity_.class).putExtra(SearchResultListActivity.EXTRA_PARAM, new SearchDetailParam())).setup().get();
			TextView empty = (TextView) results.findViewById(R.id.empty_list_view_text);
			// The empty text is set once the failed load returns, so the test waits until it is
			// non-empty.
			waitFor(() -> empty.getText().length() > 0);
			assertEquals(app.getString(R.string.keine_anzeigen_gefunden), empty.getText().toString());
		} finally {
			ListingServer.failRequests = false;
		}
	}

	@Test
	public void searchByDistrictsAndRentRange() throws Exception {
		MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
		main.getSupportActionBar().setSelectedNavigationItem(1);
		waitFor(() -> main.findViewById(R.id.artSpinner) != null);
		((Spinner) main.findViewById(R.id.artSpinner)).setSelection(1); // Wohnung mieten
		((Spinner) main.findViewById(R.id.bundeslandSpinner)).setSelection(8); // Wien
		waitFor(() -> true);

		// Bezirke: 7., 10. and 22. checked in the dialog.
		main.findViewById(R.id.multiBezirkSelection).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		ListView districts = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		// Zero-based rows 6, 9 and 21 are the 7th, 10th and 22nd districts, and each click toggles
		// a check.
		for (int i : new int[] {6, 9, 21}) {
			districts.performItemClick(null, i, i);
		}
		((org.holoeverywhere.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		// The label counts the checked districts.
		assertTrue(((TextView) main.findViewById(R.id.multiBezirkSelection)).getText().toString().startsWith("Bezirk (3)"));

		// Miete: the upper thumb is dragged to a quarter of the range, about 1000 €.
		ViewGroup rows = (ViewGroup) main.findViewById(R.id.seekbarContainer);
		// The fourth row of the slider container is the rent row; the first child of its seekbar
		// is the view that takes touches.
		View rent = ((ViewGroup) rows.getChildAt(3).findViewById(R.id.seekbar)).getChildAt(0);
		// The thumb radius is taken as a third of the view's height, so the track runs from radius
		// to width minus radius.
		float y = rent.getHeight() / 2f, radius = rent.getHeight() / 3f;
		rent.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, rent.getWidth() - radius, y, 0));
		// The thumb moves to a quarter of the track. For example, with width 400 and height 60,
		// the radius is 20 and the track is 360 long, so x becomes 20 + 90 = 110.
		rent.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, radius + (rent.getWidth() - 2 * radius) / 4, y, 0));
		rent.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, radius + (rent.getWidth() - 2 * radius) / 4, y, 0));
		main.findViewById(R.id.search).performClick();

		SearchResultListActivity_ results = Robolectric.buildActivity(SearchResultListActivity_.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		List<Immos> found = rows(results);
		assertEquals(1, found.size()); // Neubau and Donaustadt cost more, Brunnenmarkt is in the 16.
		assertEquals("1100", found.get(0).getZip());
	}

	@Test
	public void districtLabelStaysWhenTheSearchTabComesBack() throws Exception {
		MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
		main.getSupportActionBar().setSelectedNavigationItem(1);
		waitFor(() -> main.findViewById(R.id.bundeslandSpinner) != null);
		((Spinner) main.findViewById(R.id.bundeslandSpinner)).setSelection(8); // Wien
		waitFor(() -> true);
		main.findViewById(R.id.multiBezirkSelection).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, 6, 6);
		((org.holoeverywhere.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		main.getSupportActionBar().setSelectedNavigationItem(2); // Meine, then back: the form is made anew
		waitFor(() -> true);
		main.getSupportActionBar().setSelectedNavigationItem(1);
		waitFor(() -> true);
		// The count of one survives the rebuilt form, so the selection is kept outside the form's
		// views.
		assertTrue(((TextView) main.findViewById(R.id.multiBezirkSelection)).getText().toString().startsWith("Bezirk (1)"));
	}

	@Test
	public void mapsReadyResultKeepsTabsAndMap() {
		MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
		// The MapView is shared through a static field. It is read before the result is delivered
		// so sameness can be checked afterwards.
		MapView map = Exchanger.mMapView;
		// Delivering the maps-ready result must neither rebuild the tabs nor replace the shared
		// map view.
		main.onActivityResult(MainActivity.REQUEST_CODE_GOOGLE_MAPS_READY, Activity.RESULT_OK, null);
		assertEquals(3, main.getSupportActionBar().getTabCount());
		assertSame(map, Exchanger.mMapView);
	}

	@Test
	public void umkreisListsListingsNearTheDeviceWithPins() throws Exception {
		// This must run before the activity is built so the first screen finds the location when
		// it starts.
		putDeviceInVienna();
		MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
		// The first tab lists listings near the device.
		List<Immos> near = rows(main);
		assertFalse(near.isEmpty());
		int pins = 0;
		// Only itemized overlays hold pins. One pin can stand for several listings, so there may
		// be fewer pins than rows but not more.
		for (Overlay o : Exchanger.mMapView.getOverlays()) {
			if (o instanceof ItemizedOverlay) { // the own-location overlay is no pin
				pins += ((ItemizedOverlay<?>) o).size();
			}
		}
		assertTrue(pins > 0 && pins <= near.size());

		// Filter: Haus kaufen only.
		shadowOf(main).clickMenuItem(R.id.menu_filter);
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		// Item 2 of the filter list is the house-purchase choice, and listings of that kind carry
		// rubric 3.
		shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
		List<Immos> houses = rows(main);
		assertFalse(houses.isEmpty());
		// Getting fewer rows than before shows the filter dropped listings rather than reloading
		// the same set.
		assertTrue(houses.size() < near.size());
		for (Immos immo : houses) {
			assertEquals("3", immo.getRubricID());
		}
	}

	@Test
	public void filterDialogOutlivesRecreation() throws Exception {
		putDeviceInVienna();
		ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
		shadowOf(controller.get()).clickMenuItem(R.id.menu_filter);
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		// The activity is rebuilt while the dialog is open. The latest dialog is clicked
		// afterwards, so its choice must reach the new activity's list.
		controller.recreate(); // the device is rotated
		waitFor(() -> true);
		shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2); // Haus kaufen
		List<Immos> houses = rows(controller.get());
		assertFalse(houses.isEmpty());
		for (Immos immo : houses) {
			assertEquals("3", immo.getRubricID());
		}
	}

	@Test
	public void pinGroupListOpensDetails() throws Exception {
		// The first two listings of an unfiltered search form a group, like several listings under
		// one pin.
		ArrayList<Immos> group = new ArrayList<Immos>(Server.searchDetails(new SearchDetailParam(), 0).subList(0, 2));
		MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
		UmgebungListActivity.start(main, group); // as a tap on a pin of several listings does
		UmgebungListActivity_ list = Robolectric.buildActivity(UmgebungListActivity_.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// The list shows exactly the group passed in, in the same order.
		assertEquals(group, rows(list));

		ListView view = (ListView) list.findViewById(R.id.list);
		// Position 1 picks the second listing, and the detail intent must carry an equal listing
		// as its extra.
		view.performItemClick(view.getChildAt(1), 1, 1);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(DetailActivity_.class.getName(), detail.getComponent().getClassName());
		assertEquals(group.get(1), detail.getSerializableExtra(AbstractActivity.EXTRA_DATA));
	}

	@Test
	public void detailFillsFromTheServiceAndStoresFavourites() throws Exception {
		Immos immo = Server.searchDetails(new SearchDetailParam(), 0).get(0);
		// openDetail returns only after the detail content has replaced the loading view.
		DetailActivity_ detail = openDetail(immo);
		assertEquals(immo.getTitle(), ((TextView) detail.findViewById(R.id.title)).getText().toString());
		// More than two rows shows the service's details were filled in.
		assertTrue(((ViewGroup) detail.findViewById(R.id.simple_item_container)).getChildCount() > 2);
		ViewGroup contact = (ViewGroup) detail.findViewById(R.id.contact_container);
		assertTrue(contact.getChildCount() > 2);

		// The phone row (before the e-mail row) opens the dialer with its number.
		View phone = contact.getChildAt(contact.getChildCount() - 2);
		phone.performClick();
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dialer receives the number as the URI's scheme-specific part, which must equal the
		// row's text.
		assertEquals(((TextView) phone.findViewById(R.id.detail_simple_item_value)).getText().toString(),
				dial.getData().getSchemeSpecificPart());

		// The star stores the listing; the Meine tab lists it.
		shadowOf(detail).clickMenuItem(R.id.menu_favorite);
		// The favourite is known at once, but the file is written later, so the test waits until
		// it has content.
		assertTrue(app.isFavorite(immo));
		waitFor(() -> app.getFileStreamPath("favorites.dat").length() > 0);
		assertTrue(app.getFileStreamPath("favorites.dat").length() > 0);
		MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
		main.getSupportActionBar().setSelectedNavigationItem(2);
		waitFor(() -> main.findViewById(R.id.empty_list_view_container) != null);
		// The Meine tab lists favourites: exactly one, the stored listing.
		List<Immos> favourites = rows(main);
		assertEquals(1, favourites.size());
		assertEquals(immo, favourites.get(0));
	}

	@Test
	public void detailOpensMapAndZoomedImage() throws Exception {
		Immos immo = Server.searchDetails(new SearchDetailParam(), 0).get(0);
		DetailActivity_ detail = openDetail(immo);

		ViewGroup address = (ViewGroup) detail.findViewById(R.id.adresse_container);
		address.getChildAt(address.getChildCount() - 1).performClick(); // "Karte"
		// The map screen is built from the intent that the map row starts.
		DetailMapActivity_ map = Robolectric.buildActivity(DetailMapActivity_.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		MapView mapView = (MapView) ((ViewGroup) map.findViewById(R.id.mapContainerDetail)).getChildAt(0);
		// The centre latitude in micro-degrees is the listing's latitude times a million,
		// truncated to an int.
		assertEquals((int) (Float.parseFloat(immo.getLat()) * 1E6), mapView.getMapCenter().getLatitudeE6());
		assertEquals(16, mapView.getZoomLevel());

		detail.findViewById(R.id.gallery_item_frame).performClick();
		ZoomableImageActivity_ zoom = Robolectric.buildActivity(ZoomableImageActivity_.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		ImageView image = (ImageView) ((ViewGroup) zoom.findViewById(android.R.id.content)).getChildAt(0);
		// The image loads in the background, so the test waits until a drawable is set.
		waitFor(() -> image.getDrawable() != null);
		assertNotNull(image.getDrawable());
	}

	@Test
	public void impressumShowsItsPage() throws Exception {
		MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.menu_impressum);
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("Impressum", page.getTitle().toString());
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		// The web view must have loaded the URL taken from the string resource.
		assertEquals(app.getString(R.string.url_impressum), shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void anfrageValidatesAndSends() throws Exception {
		// Cleared so that index 0 later is this test's request.
		ListingServer.clearContactRequests();
		AnfrageActivity_ anfrage = Robolectric.buildActivity(AnfrageActivity_.class,
				new Intent(app, AnfrageActivity_.class).putExtra(AbstractActivity.EXTRA_DATA, "1001")).setup().get();
		// The form fields exist only after the screen has loaded, so the test waits for the
		// first-name field.
		waitFor(() -> anfrage.findViewById(R.id.anfrage_vorname) != null);

		// Sending an empty form must put an error on the first name and send nothing.
		shadowOf(anfrage).clickMenuItem(R.id.anfrage_senden);
		waitFor(() -> true);
		assertNotNull(((EditText) anfrage.findViewById(R.id.anfrage_vorname)).getError());
		assertTrue(ListingServer.contactRequests().isEmpty());

		((EditText) anfrage.findViewById(R.id.anfrage_vorname)).setText("Anna");
		((EditText) anfrage.findViewById(R.id.anfrage_nachname)).setText("Gruber");
		((EditText) anfrage.findViewById(R.id.anfrage_phone)).setText("+43 1 234567");
		((EditText) anfrage.findViewById(R.id.anfrage_email)).setText("anna.gruber@example.at");
		shadowOf(anfrage).clickMenuItem(R.id.anfrage_senden);
		// A valid send finishes the activity, which shows the request went out.
		waitFor(anfrage::isFinishing);
		assertTrue(anfrage.isFinishing());
		Map<String, String> sent = ListingServer.contactRequests().get(0);
		// The item ID comes from the intent extra; the other values are read as the server
		// recorded them.
		assertEquals("1001", sent.get("itemID"));
		assertEquals("Anna", sent.get("firstname"));
		assertEquals("true", sent.get("success"));
	}

	@Test
	public void anfrageKeepsTheTypedFormWhenRecreated() throws Exception {
		ActivityController<AnfrageActivity_> controller = Robolectric.buildActivity(AnfrageActivity_.class,
				new Intent(app, AnfrageActivity_.class).putExtra(AbstractActivity.EXTRA_DATA, "1001")).setup();
		waitFor(() -> controller.get().findViewById(R.id.anfrage_vorname) != null);
		((EditText) controller.get().findViewById(R.id.anfrage_vorname)).setText("Anna");
		controller.recreate(); // the device is rotated
		waitFor(() -> true);
		// The typed first name must be restored into the new activity's field.
		assertEquals("Anna", ((EditText) controller.get().findViewById(R.id.anfrage_vorname)).getText().toString());
	}

	/**
	 * Sets the last known GPS fix that the location manager hands out, stamped with the current
	 * time.
	 */
	private void putDeviceInVienna() {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(48.1967);
		here.setLongitude(16.3494);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	private DetailActivity_ openDetail(Immos immo) throws InterruptedException {
		DetailActivity_ detail = Robolectric.buildActivity(DetailActivity_.class,
				new Intent(app, DetailActivity_.class).putExtra(AbstractActivity.EXTRA_DATA, immo)).setup().get();
		ViewSwitcher switcher = (ViewSwitcher) detail.findViewById(R.id.switcher);
		// The switcher's second child is the content, shown once the detail load has finished.
		waitFor(() -> switcher.getDisplayedChild() == 1);
		assertEquals(1, switcher.getDisplayedChild());
		return detail;
	}

	/**
	 * Depth-first search that checks the view itself first, then returns the first match of the
	 * given type, or null.
	 */
	private static <V extends View> V find(View view, Class<V> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				V found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The listings of the screen's list, scrolled to its end until its endless loading ends. */
	private static List<Immos> rows(Activity activity) throws InterruptedException {
		ListView list = (ListView) activity.findViewById(R.id.list);
		// A missing or empty adapter means nothing has loaded yet.
		waitFor(() -> {
			if (list.getAdapter() == null || list.getAdapter().getCount() == 0) {
				return false;
			}
			// Scrolling down one list height asks for the next page. A null last item counts as a
			// row still loading, so the loop continues until the last row holds a listing.
			list.scrollListBy(list.getHeight()); // the user scrolls down
			return list.getAdapter().getItem(list.getAdapter().getCount() - 1) != null;
		});
		ListAdapter adapter = list.getAdapter();
		List<Immos> rows = new ArrayList<Immos>();
		// All items are copied, so callers see every page that was loaded.
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add((Immos) adapter.getItem(i));
		}
		return rows;
	}

	/** Runs the main looper while background work goes on, until done or 10 s have passed. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Runs up to 100 rounds, each advancing the looper clock by 100 ms and sleeping 100 ms of
		// real time for other threads, about 10 s in all. On timeout it returns quietly and the
		// caller's own assertion fails.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // runs due frames too
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(100);
		}
	}
}
