/*
 * Calls the listing-service client's static search, detail and contact methods as the app calls
 * them, and checks the answers of the local listing server. Each test fills a parameter object,
 * calls Server, and then checks every returned listing against the filter, order or page it asked
 * for. The contact test also reads back the request the server kept.
 */
package com.selvivex.kroneimmo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.selvivex.kroneimmo.model.ContactUserParam;
import com.selvivex.kroneimmo.model.ImmoDetails;
import com.selvivex.kroneimmo.model.Immos;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ListingServer;

/**
 * The app's listing-service client, called as the app calls it, against the replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {

    @Before
    public void setUp() {
        // Both steps run before each test, so every Server call below finds the listing server
        // started and Server already holding the application's resources.
        ListingServer.start();
        Server.setRes(RuntimeEnvironment.getApplication().getResources());
    }

    @Test
    public void searchDetailsFiltersSortsAndPages() {
        SearchDetailParam param = new SearchDetailParam();
        // Filters by rubric 2, bundesland 9 and size at most 70 under sort code 8; the loop then
        // checks that each listing meets all three filters and that sizes never fall.
        param.rubricID = "2";
        param.bundesland = "9";
        param.maxSize = 70;
        param.sortOrder = 8; // size ascending (SearchResultListActivity.SortModeTypeGroesseAufsteigend)
        List<Immos> result = Server.searchDetails(param, 0);
        assertFalse(result.isEmpty());
        // lastSize starts at 0, so the first size only has to be non-negative; each later size
        // must be at least the one before it, e.g. 45 then 60 passes, 60 then 45 fails.
        float lastSize = 0;
        for (Immos immo : result) {
            assertEquals("2", immo.getRubricID());
            assertEquals("9", immo.getBundeslandID());
            assertTrue(immo.getSize() <= 70 && immo.getSize() >= lastSize);
            lastSize = immo.getSize();
        }

        // Districts are sent joined with "~"; any of them matches.
        SearchDetailParam vienna = new SearchDetailParam();
        // Four district IDs and no other filter: exactly three listings must come back, each of
        // them in bundesland 9.
        vienna.districtIDs = new ArrayList<String>(Arrays.asList("901", "903", "907", "919"));
        List<Immos> inDistricts = Server.searchDetails(vienna, 0);
        assertEquals(3, inDistricts.size());
        for (Immos immo : inDistricts)
            assertEquals("9", immo.getBundeslandID());

        // Pages follow each other without overlap.
        SearchDetailParam all = new SearchDetailParam();
        all.sortOrder = 3; // price descending (SearchResultListActivity.SortModeTypePreisAbsteigend)
        // The second call passes the first page's size as its offset, so with 10 per page it asks
        // for entries 10 to 19 of the same price-descending order; no item ID may appear on both
        // pages.
        List<Immos> first = Server.searchDetails(all, 0);
        List<Immos> second = Server.searchDetails(all, first.size());
        assertEquals(10, first.size());
        assertEquals(10, second.size());
        // Only the first two prices are compared, which is enough to see that the order is
        // descending and not ascending.
        assertTrue(first.get(0).getPrice() >= first.get(1).getPrice());
        for (Immos immo : second)
            for (Immos seen : first)
                assertFalse(seen.getItemID().equals(immo.getItemID()));
    }

    @Test
    public void searchLocationFindsNearestWithinDistance() {
        // Vienna, Stephansplatz
        List<Immos> result = Server.searchLocation(48.2085, 16.3731, 10, 0, null);
        // The radius of 10 is checked as 10000 metres with Location.distanceBetween. Distances
        // must grow but may drop back by up to 100 metres, e.g. 812 then 750 passes, 812 then 700
        // fails.
        assertFalse(result.isEmpty());
        float last = 0;
        for (Immos immo : result) {
            float[] distance = new float[1];
            Location.distanceBetween(48.2085, 16.3731, Double.parseDouble(immo.getLat()),
                    Double.parseDouble(immo.getLon()), distance);
            assertTrue(distance[0] <= 10000 && distance[0] >= last - 100);
            last = distance[0];
        }
        // The same point and radius with "5" as the last argument must give an empty list.
        assertTrue(Server.searchLocation(48.2085, 16.3731, 10, 0, "5").isEmpty());
    }

    @Test
    public void getDetailsReturnsTheListing() {
        // Listing 1002 comes back with its own ID, a title and at least one image; an unknown ID
        // gives null rather than throwing.
        ImmoDetails details = Server.getDetails("1002");
        assertEquals("1002", details.itemID);
        assertNotNull(details.title);
        assertFalse(details.images.isEmpty());
        assertNull(Server.getDetails("999999"));
    }

    @Test
    public void contactUserIsAcceptedAndRefusedWithoutRequiredField() {
        ContactUserParam p = new ContactUserParam();
        p.itemID = "1002";
        p.firstname = "Anna";
        p.lastname = "Müller";
        p.email = "anna@example.at";
        p.telephone = "0664 123456";
        p.callback = 1;
        // Every field is filled, so the request is accepted; the last request the server kept must
        // hold the umlaut in the last name unchanged and callback 1 as the string "1".
        assertTrue(Server.contactUser(p));
        Map<String, String> kept = last(ListingServer.contactRequests());
        assertEquals("Müller", kept.get("lastname"));
        assertEquals("1", kept.get("callback"));

        p.telephone = "";
        // The same request with an empty telephone is refused.
        assertFalse(Server.contactUser(p));
    }

    /**
     * Throws IndexOutOfBoundsException when no request was kept, which fails the test.
     */
    private static Map<String, String> last(List<Map<String, String>> list) {
        return list.get(list.size() - 1);
    }
}
