/*
 * Exercises the address picker opened from a point field of the search screen. It covers favourite
 * places, typed suggestions, geocoding of typed text, the my-location button and the map picker.
 * Each test drives the picker through its views, hands the result back with the shared returnFrom
 * helper, then checks the point field text and the point read through GlobalAddressPoint. Tests
 * that stop the server or slow the geocoder rely on the @After hook and a try-with-resources block
 * to restore them.
 */
package info.talbenia.android.screens.findroute.searchaddress;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import info.talbenia.android.AppGeoUserLocation;
import info.talbenia.android.AppHost;
import info.talbenia.android.R;
import info.talbenia.android.database.PlacesDatabase;
import info.talbenia.android.database.RoutesDatabase;
import info.talbenia.android.screens.FromMapActivity;
import info.talbenia.android.screens.findroute.GlobalAddressPoint;
import info.talbenia.android.screens.findroute.SearchRouteActivity;
import info.talbenia.android.server.entity.EntityCoordinate;

import java.util.Arrays;

import static info.talbenia.android.screens.findroute.SearchRouteActivityTest.openAddress;
import static info.talbenia.android.screens.findroute.SearchRouteActivityTest.returnFrom;
import static info.talbenia.android.screens.findroute.SearchRouteActivityTest.text;
import static info.talbenia.android.screens.findroute.SearchRouteActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchAddressActivityTest {

    @Before
    public void setUp() {
        AppHost.ensureServer();
        AppHost.freshStart();
    }

    @After
    public void restartServer() {
        // Restarts the server that the suggestion test stops, so later tests find it running.
        AppHost.ensureServer();
    }

    @Test
    public void aFavouritePlaceIsListedAndBecomesThePoint() {
        // A stored favourite is listed as its name followed by its address. Clicking it gives B
        // that name and the stored coordinate.
        PlacesDatabase.add(RuntimeEnvironment.getApplication(), "Home", "Garden Row 8", new LatLng(55.7615, 37.611));
        SearchRouteActivity search = AppHost.start(SearchRouteActivity.class);
        Activity address = openAddress(search, R.id.tvPointB);
        LinearLayout favourites = address.findViewById(R.id.favouritePlacesPanel).findViewById(R.id.innerContentContainer);
        assertEquals(Arrays.asList("Home", "Garden Row 8"), texts(favourites));

        favourites.getChildAt(0).performClick();
        returnFrom(search, address);
        assertEquals("Home", text(search, R.id.tvPointB));
        assertEquals(new EntityCoordinate(55.7615, 37.611), GlobalAddressPoint.get().getAddressPoint().getCoordinate());
    }

    @Test
    public void suggestionsShowFromThreeLettersAndAnUnfoundPlaceGivesItsNameAlone() {
        PlacesDatabase.add(RuntimeEnvironment.getApplication(), "Home", "Garden Row 8", new LatLng(55.7615, 37.611));
        SearchRouteActivity search = AppHost.start(SearchRouteActivity.class);
        Activity address = openAddress(search, R.id.tvPointB);
        TextView box = address.findViewById(R.id.textBox);
        View panel = address.findViewById(R.id.googlePlacesPanel);
        View favourites = address.findViewById(R.id.favouritePlacesPanel);
        LinearLayout suggestions = panel.findViewById(R.id.innerContentContainer);

        // With two letters there are no suggestions even after half a second, and the from-map
        // button stays shown. At three letters the suggestion panel appears, and the my-location
        // button and favourites hide.
        box.setText("Oa");
        AppHost.pass(500);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, address.findViewById(R.id.fromMap).getVisibility());
        box.setText("Oak");
        AppHost.waitFor(() -> panel.getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("Oak Avenue 3", "Riverton, Northland", "Oak Avenue", "Riverton, Northland"), texts(suggestions));
        assertEquals(View.GONE, address.findViewById(R.id.myGeopositionButton).getVisibility());
        assertEquals(View.GONE, favourites.getVisibility());
        // Going back to two letters hides the panel and restores the other two at once, without
        // waiting.
        box.setText("Oa");
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, address.findViewById(R.id.myGeopositionButton).getVisibility());
        assertEquals(View.VISIBLE, favourites.getVisibility());

        // Lower-case harb is expected to bring up Harbour Road 5 as the first suggestion.
        box.setText("harb");
        AppHost.waitFor(() -> panel.getVisibility() == View.VISIBLE);
        assertEquals("Harbour Road 5", texts(suggestions).get(0));
        // The server is stopped before the click. The picked suggestion still closes the picker
        // and names point B, but its coordinate stays null.
        AppHost.stopServer();
        suggestions.getChildAt(0).performClick();
        AppHost.waitFor(address::isFinishing);
        returnFrom(search, address);
        assertEquals("Harbour Road 5", text(search, R.id.tvPointB));
        assertNull(GlobalAddressPoint.get().getAddressPoint().getCoordinate());
    }

    @Test
    public void readyGeocodesTheTypedTextOrShowsAddressNotFoundAndEmptyReturnsNoPoint() throws Exception {
        AppGeoUserLocation.setLocation(AppHost.giveLocation(55.733, 37.6012));
        SearchRouteActivity search = AppHost.start(SearchRouteActivity.class);
        Activity address = openAddress(search, R.id.tvPointB);
        ((TextView) address.findViewById(R.id.textBox)).setText("Glass Works");
        // The geocoder is slowed to two seconds inside try-with-resources, so the delay ends even
        // if an assertion fails. The tap must return well under a second with the loading
        // indicator shown, so the lookup does not block the click.
        try (AutoCloseable slowNetwork = AppHost.slowGeocoder(2000)) {
            long tapped = System.currentTimeMillis();
            address.findViewById(R.id.ready).performClick();
            AppHost.pass(100);
            assertTrue("the screen waits for the geocoder", System.currentTimeMillis() - tapped < 1000);
            assertTrue(address.findViewById(R.id.loadingIndicator).isShown());
            AppHost.waitFor(address::isFinishing);
        }
        returnFrom(search, address);
        assertEquals("Glass Works", text(search, R.id.tvPointB));
        // The search on return writes a history row whose second coordinate is the geocoded one.
        // The row is awaited because it is written only once the search runs.
        AppHost.waitFor(() -> !RoutesDatabase.getAll(search).isEmpty());
        assertEquals(55.761, RoutesDatabase.getAll(search).get(0).getCoordB().latitude, 1e-9);
        assertEquals(37.581, RoutesDatabase.getAll(search).get(0).getCoordB().longitude, 1e-9);

        address = openAddress(search, R.id.tvPointB);
        // Reopening the picker shows the last text of that point.
        assertEquals("Glass Works", text(address, R.id.textBox));
        ((TextView) address.findViewById(R.id.textBox)).setText("Nowhere Lane 1");
        address.findViewById(R.id.ready).performClick();
        SearchAddressActivity screen = (SearchAddressActivity) address;
        // An address that cannot be geocoded shows the dialog tagged showAddressNotFound and
        // leaves the picker open; the dialog's button dismisses it.
        AppHost.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("showAddressNotFound") != null);
        assertFalse(address.isFinishing());
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("showAddressNotFound");
        assertEquals("Address not found", ((TextView) dialog.getView().findViewById(R.id.dialogText)).getText().toString());
        dialog.getView().findViewById(R.id.dialogButton).performClick();
        AppHost.pass(500);

        ((TextView) address.findViewById(R.id.textBox)).setText(" ");
        // A text of one blank space finishes the picker with no point, and B keeps Glass Works.
        address.findViewById(R.id.ready).performClick();
        returnFrom(search, address);
        assertNull(GlobalAddressPoint.get().getAddressPoint());
        assertEquals("Glass Works", text(search, R.id.tvPointB));
    }

    @Test
    public void myLocationNeedsAFixFromMapOpensThePickerAndBackKeepsThePoints() {
        SearchRouteActivity search = AppHost.start(SearchRouteActivity.class);
        Activity address = openAddress(search, R.id.tvPointA);
        // With no location set, the my-location button shows a message and the picker stays open.
        address.findViewById(R.id.myGeopositionButton).performClick();
        assertTrue(AppHost.texts(address).contains("Location unavailable, turn on GPS"));
        assertFalse(address.isFinishing());

        address.findViewById(R.id.fromMap).performClick();
        // When opened for point A, the map picker gets the string extra pointA set to "true".
        Intent pick = shadowOf(address).getNextStartedActivity();
        assertEquals(FromMapActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("true", pick.getStringExtra("pointA"));
        Activity map = AppHost.start(FromMapActivity.class, pick);
        map.findViewById(R.id.btnBack).performClick();
        // Back from the map returns no data, so null is passed as the result intent. Leaving the
        // picker afterwards leaves no point.
        shadowOf(address).receiveResult(pick, shadowOf(map).getResultCode(), null);
        returnFrom(search, address);
        assertNull(GlobalAddressPoint.get().getAddressPoint());

        AppGeoUserLocation.setLocation(AppHost.giveLocation(55.733, 37.6012));
        address = openAddress(search, R.id.tvPointA);
        address.findViewById(R.id.myGeopositionButton).performClick();
        returnFrom(search, address);
        assertEquals("My location", text(search, R.id.tvPointA));

        // Typed text is dropped when back is pressed: A keeps My location and B its To
        // placeholder.
        address = openAddress(search, R.id.tvPointA);
        ((TextView) address.findViewById(R.id.textBox)).setText("Canal");
        address.findViewById(R.id.btnBack).performClick();
        returnFrom(search, address);
        assertEquals("My location", text(search, R.id.tvPointA));
        assertEquals("To", text(search, R.id.tvPointB));
    }
}
