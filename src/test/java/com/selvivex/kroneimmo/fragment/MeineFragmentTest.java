/*
 * Checks that favourites on the Meine tab of the main activity can be removed. Each test starts
 * the local listing and ad servers, puts listings from a plain search straight into the
 * application's favourites, selects tab index 2 and looks up the fragment by its tag "meine". It
 * then drives the deletion and checks that both the app's favourites and the fragment's list end
 * up empty.
 */
package com.selvivex.kroneimmo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import com.selvivex.kroneimmo.KroneImmoApp;
import com.selvivex.kroneimmo.MainActivity_;
import com.selvivex.kroneimmo.R;
import com.selvivex.kroneimmo.SearchDetailParam;
import com.selvivex.kroneimmo.Server;
import com.selvivex.kroneimmo.model.Immos;

import java.util.List;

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
 * Meine: deleting favourites through the selection mode (select all, delete selected), and all of
 * them through the confirmation dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class MeineFragmentTest {

	@Test
	public void selectedFavouritesAreDeleted() throws Exception {
		ListingServer.start();
		AdServer.start();
		KroneImmoApp app = (KroneImmoApp) RuntimeEnvironment.getApplication();
		List<Immos> listings = Server.searchDetails(new SearchDetailParam(), 0);
		// The favourites are added before the activity is built, so the fragment lists both of
		// them when it is first shown.
		app.addFav(listings.get(0));
		app.addFav(listings.get(1));

		MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
		main.getSupportActionBar().setSelectedNavigationItem(2);
		// Idling the main looper lets the work queued by the tab switch run before the fragment is
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		MeineFragment meine = (MeineFragment) main.getSupportFragmentManager().findFragmentByTag("meine");
		assertEquals(2, meine.list.getCount());

		// In this screen the delete-all menu item opens the selection mode. Select all then checks
		// both rows, and delete selected removes them and ends the mode, which leaves actionMode
		// null.
		shadowOf(main).clickMenuItem(R.id.menu_delete_all);
		meine.actionMode.getMenu().performIdentifierAction(R.id.menu_select_all, 0);
		assertEquals(2, meine.list.getCheckedItemCount());
		meine.actionMode.getMenu().performIdentifierAction(R.id.menu_delete_selected, 0);
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(app.getFavorites().isEmpty());
		assertEquals(0, meine.list.getCount());
		assertNull(meine.actionMode);
	}

	@Test
	public void deleteAllDialogOutlivesRecreation() throws Exception {
		ListingServer.start();
		AdServer.start();
		KroneImmoApp app = (KroneImmoApp) RuntimeEnvironment.getApplication();
		app.addFav(Server.searchDetails(new SearchDetailParam(), 0).get(0));

		ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
		controller.get().getSupportActionBar().setSelectedNavigationItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		((MeineFragment) controller.get().getSupportFragmentManager().findFragmentByTag("meine")).deleteAll();
		// The activity is recreated while the delete-all confirmation is showing. The positive
		// button of the latest dialog must still delete the favourite.
		shadowOf(Looper.getMainLooper()).idle();
		controller.recreate(); // the device is rotated
		shadowOf(Looper.getMainLooper()).idle();

		((org.holoeverywhere.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(app.getFavorites().isEmpty());
		// The fragment is looked up again in the recreated activity instead of reusing the earlier
		// reference, so the check reads the list that is now on screen.
		MeineFragment meine = (MeineFragment) controller.get().getSupportFragmentManager().findFragmentByTag("meine");
		assertEquals(0, meine.list.getCount());
	}
}
