/*
 * Robolectric tests drive the map screen the way a user does, with taps, long presses and drags on
 * the map fragment's view, button clicks, back presses and menu key events. They then check the
 * map's markers and camera, its panels and dialogs, and the intents it starts. setUp stores one
 * city before each test. Some tests also seed the saved map position in the "option" shared
 * preferences, or pass through the splash with a simulated GPS fix before reaching the map.
 * Markers are told apart by title: titled markers at an exact position are stops, and untitled
 * ones away from CENTRAL_SQUARE are vehicles. Helpers that wait on live refreshes poll against the
 * real clock.
 */
package info.talbenia.android.screens.map;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import info.talbenia.android.AppGeoUserLocation;
import info.talbenia.android.AppHost;
import info.talbenia.android.AppSettings;
import info.talbenia.android.R;
import info.talbenia.android.commons.views.RealTimeView;
import info.talbenia.android.database.entity.DatabaseEntityPlace;
import info.talbenia.android.database.PlacesDatabase;
import info.talbenia.android.screens.catalog.CatalogActivity;
import info.talbenia.android.screens.findroute.SearchRouteActivity;
import info.talbenia.android.screens.findroute.objects.QuickOptimalData;
import info.talbenia.android.screens.places.PlacesActivity;
import info.talbenia.android.screens.route.RouteActivity;
import info.talbenia.android.screens.splash.SplashActivity;
import info.talbenia.android.server.entity.EntityCity;
import info.talbenia.android.utils.PhoneResources;
import info.talbenia.android.utils.Settings;
import info.talbenia.android.utils.TimeUtility;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    /**
     * These coordinates serve both as touch targets and as keys for exact LatLng equality in
     * marker(), so they must match the stop positions on the map to the last digit; MILL_ST and
     * OAK_AVE also serve as simulated phone fixes and long-press points.
     */
    static final LatLng CENTRAL_SQUARE = new LatLng(55.75, 37.6), MUSEUM = new LatLng(55.75, 37.5905),
            FOUNDRY_SQUARE = new LatLng(55.75, 37.5835), MILL_ST = new LatLng(55.733, 37.6012), OAK_AVE = new LatLng(55.7672, 37.599);

    /**
     * Application context from Robolectric, used by setUp to store the city and by tests to
     * resolve strings.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before every test, in this order: the server is ensured, the app is reset, then the
        // city is stored, so the city is not wiped by the reset.
        AppHost.ensureServer();
        AppHost.freshStart();
        // The city's centre 55.75, 37.6 with zoom 13 equals CENTRAL_SQUARE exactly, which is what
        // browseTheMap expects after the locate-city button.
        PhoneResources.setCity(app, new Gson().fromJson("{\"id\":1,\"name\":\"Riverton\",\"lat\":55.75,\"lon\":37.6,\"zoom\":13}", EntityCity.class));
    }

    // ---- jobs ----

    @Test
    public void browseTheMap() {
        // The saved position here differs from the phone fix at MILL_ST, so the camera checks
        // right after prove the screen opens at the saved position.
        MapActivity a = openMapFromLauncher(MILL_ST, 55.76, 37.61, 14);
        GoogleMap map = map(a);
        assertEquals(55.76, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(37.61, map.getCameraPosition().target.longitude, 1e-6);
        assertEquals(14, map.getCameraPosition().zoom, 0);
        // After this pass the camera may move to the phone's place, as the other tests note; the
        // city button below resets it either way.
        AppHost.pass(1000);

        a.findViewById(R.id.ibLocateCity).performClick();
        AppHost.waitFor(() -> true);
        // Exact LatLng equality holds because the city centre and CENTRAL_SQUARE are the same
        // literal values.
        assertEquals(CENTRAL_SQUARE, map.getCameraPosition().target);
        assertEquals(13, map.getCameraPosition().zoom, 0);

        // Each assertOpens call takes the next started intent off the shadow's queue, so each
        // button is checked against its own intent.
        assertOpens(a, R.id.btnCatalog, CatalogActivity.class);
        assertOpens(a, R.id.btnPlaces, PlacesActivity.class);
        assertOpens(a, R.id.btnSearch, SearchRouteActivity.class);

        // mMap being shown stands for the left menu being open; a button click and a MENU key
        // event each toggle it.
        a.findViewById(R.id.btnMenu).performClick();
        assertTrue(a.findViewById(R.id.mMap).isShown());
        a.findViewById(R.id.btnMenu).performClick();
        assertFalse(a.findViewById(R.id.mMap).isShown());
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertTrue(a.findViewById(R.id.mMap).isShown());
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertFalse(a.findViewById(R.id.mMap).isShown());

        // back closes the stop panel, then the quick panel, then the screen
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(CENTRAL_SQUARE, 16));
        // Stops appear only from zoom 15, so the camera goes to 16 and the test waits for the stop
        // marker before tapping it.
        AppHost.waitFor(() -> marker(map, CENTRAL_SQUARE) != null);
        tap(a, CENTRAL_SQUARE);
        AppHost.pass(300);
        assertTrue(panelExpanded(a));
        a.onBackPressed();
        AppHost.pass(300);
        assertFalse(panelExpanded(a));
        // A point just off the stop, about 0.0015 degrees north and east, so the long press opens
        // the quick panel instead of the stop panel.
        longPress(a, new LatLng(55.7515, 37.6015));
        assertTrue(a.findViewById(R.id.bottomQuickSearchPanel).isShown());
        a.onBackPressed();
        AppHost.pass(300);
        assertFalse(a.findViewById(R.id.bottomQuickSearchPanel).isShown());
        assertFalse(a.isFinishing());
        // With both panels closed, a third back press finishes the screen.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void stopsShowFromZoom15InTheVisibleBounds() {
        // The centre lies between CENTRAL_SQUARE (0.005 degrees east) and MUSEUM (0.0045 west),
        // while FOUNDRY_SQUARE is 0.0115 west and outside the view at zoom 15.
        savePosition(55.75, 37.595, 15);
        MapActivity a = AppHost.start(MapActivity.class);
        GoogleMap map = map(a);
        AppHost.waitFor(() -> marker(map, CENTRAL_SQUARE) != null && marker(map, MUSEUM) != null);
        assertEquals("Central Square", marker(map, CENTRAL_SQUARE).getTitle());
        assertNull(marker(map, FOUNDRY_SQUARE));

        // One zoom step below the threshold: all stop markers must go.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, 14));
        AppHost.waitFor(() -> true);
        assertNull(marker(map, CENTRAL_SQUARE));
        assertNull(marker(map, MUSEUM));

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, 15));
        shadowOf(android.os.Looper.getMainLooper()).idle();  // the cache answers before the server
        assertNotNull(marker(map, CENTRAL_SQUARE));
        assertNotNull(marker(map, MUSEUM));

        drag(a, 150, 0);  // the content follows the finger east: the camera goes west
        AppHost.waitFor(() -> marker(map, FOUNDRY_SQUARE) != null);
        assertNull(marker(map, CENTRAL_SQUARE));
        assertNotNull(marker(map, MUSEUM));
    }

    @Test
    public void stopInfoWithRealTime() throws Exception {
        savePosition(55.75, 37.595, 15);
        MapActivity a = AppHost.start(MapActivity.class);
        GoogleMap map = map(a);
        AppHost.waitFor(() -> marker(map, CENTRAL_SQUARE) != null && marker(map, MUSEUM) != null);
        LatLng before = map.getCameraPosition().target;

        // Selecting a stop dims the other stops to alpha 0.15 and keeps the chosen one opaque.
        tap(a, CENTRAL_SQUARE);
        assertEquals(0.15f, marker(map, MUSEUM).getAlpha(), 1e-6);
        assertEquals(1f, marker(map, CENTRAL_SQUARE).getAlpha(), 1e-6);
        AppHost.pass(300);
        // Real-time vehicles arrive after the panel expands, so the text checks wait until at
        // least one vehicle marker is drawn.
        AppHost.waitFor(() -> !vehicles(map).isEmpty());
        List<String> texts = AppHost.texts(a);
        assertTrue(texts.contains("Central Square"));
        assertTrue(texts.contains("Central Square 1"));
        assertTrue(texts.containsAll(java.util.Arrays.asList("Bus, 12", "Metro, M1", "Oak Avenue", "West Gate")));
        // Rows are ordered so that the bus line comes before the metro line.
        assertTrue(texts.indexOf("Bus, 12") < texts.indexOf("Metro, M1"));
        // The row is looked up by the literal id 21; it must be shown and hold a RealTimeView as
        // its second child.
        LinearLayout line21 = a.findViewById(21);
        assertTrue(line21.isShown());
        assertTrue(line21.getChildAt(1) instanceof RealTimeView);

        // every 20 s the vehicles are redrawn from the server's new reply, as new markers
        List<Marker> first = vehicleMarkers(map);
        // Wall-clock start of the wait: the redraw must arrive within 30 s but not before 15 s
        // have passed.
        long shown = System.currentTimeMillis();
        waitLong(() -> vehiclesRedrawn(map, first), 30000);
        assertTrue(System.currentTimeMillis() - shown > 15000);
        // Expected positions are the first transport of each line in the server's own reply,
        // compared in order with a 2e-4 degree tolerance, so marker order must follow the reply's
        // data order.
        List<LatLng> expected = firstVehicles(api("getRealtimeStop?id=4&locale=en"));
        List<LatLng> now = vehicles(map);
        assertEquals(expected.size(), now.size());
        for (int i = 0; i < now.size(); i++) {
            assertEquals(expected.get(i).latitude, now.get(i).latitude, 2e-4);
            assertEquals(expected.get(i).longitude, now.get(i).longitude, 2e-4);
        }
        // the stop is drawn once under its vehicles, not once more per refresh
        assertEquals(1, map.getMarkers().stream().filter(m -> m.getPosition().equals(CENTRAL_SQUARE) && m.getTitle() == null).count());

        // a route row opens the route screen
        ((View) line21.getParent()).performClick();
        // Clicking the row's parent starts the route screen with the int extra "id" set to 2.
        Intent route = shadowOf(a).getNextStartedActivity();
        assertEquals(RouteActivity.class.getName(), route.getComponent().getClassName());
        assertEquals(2, route.getIntExtra("id", 0));

        // Collapsing the panel must undo the selection: vehicles removed, MUSEUM opaque again,
        // camera longitude back where it was before the tap, and the top menu visible.
        a.onBackPressed();
        AppHost.pass(300);
        AppHost.waitFor(() -> true);
        assertFalse(panelExpanded(a));
        assertTrue(vehicles(map).isEmpty());
        assertEquals(1f, marker(map, MUSEUM).getAlpha(), 1e-6);
        assertEquals(before.longitude, map.getCameraPosition().target.longitude, 1e-6);
        assertTrue(a.findViewById(R.id.topMenuContainer).isShown());
    }

    @Test
    public void quickRouteFromALongPress() {
        // The saved position is the city centre at zoom 13; the phone is reported at MILL_ST.
        MapActivity a = openMapFromLauncher(MILL_ST, 55.75, 37.6, 13);
        GoogleMap map = map(a);
        AppHost.pass(1000);  // the map goes to the phone's place; the user zooms out
        // Moving back to zoom 13 makes OAK_AVE, about 0.017 degrees north, reachable on screen for
        // the long press.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(CENTRAL_SQUARE, 13));
        longPress(a, OAK_AVE);
        AppHost.waitFor(() -> a.findViewById(R.id.placePanel).getVisibility() == View.VISIBLE);
        // A pin within 1e-3 degrees of the pressed point must be on the map.
        assertTrue(near(map, OAK_AVE));
        assertEquals("Oak Avenue 3", text(a, R.id.textNameAddress));
        assertEquals("Oak Avenue 3, Riverton, Northland", text(a, R.id.textFullAdress));

        // the first result's one-time hint
        MessageDialog hint = MessageDialog.shown(a);
        // The first quick result shows a one-time hint in the "MapMessage" dialog.
        assertEquals(a.getString(R.string.hint_quick_search), hint.text());
        hint.close();
        // After the hint is closed, the setting reads false, so the second long press below finds
        // no hint dialog.
        assertFalse(AppSettings.get().hintQuickSearchResultGotNotShown(a));

        a.findViewById(R.id.toRoutes).performClick();
        Intent search = shadowOf(a).getNextStartedActivity();
        assertEquals(SearchRouteActivity.class.getName(), search.getComponent().getClassName());
        // The quick-search data travels to the search screen as a serializable extra.
        QuickOptimalData quick = (QuickOptimalData) search.getSerializableExtra("quickOptimalData");
        int time = quick.getOptimalData().getOptimalRoutes().get(0).getTime();
        // The first optimal route's time must be within 30 of 1140, and the panel's tvTime must
        // show that same value as formatted by TimeUtility.
        assertEquals(1140, time, 30);  // bus 12 from Mill Street
        assertEquals(TimeUtility.getTimeInString(time, a), text(a, R.id.tvTime));
        assertEquals("Oak Avenue 3", quick.getAddress());

        a.onBackPressed();
        AppHost.pass(300);
        assertFalse(a.findViewById(R.id.bottomQuickSearchPanel).isShown());
        // A second long press opens the panel again, but the hint must not reappear.
        longPress(a, map.getCameraPosition().target);
        AppHost.waitFor(() -> a.findViewById(R.id.placePanel).getVisibility() == View.VISIBLE);
        assertNull(MessageDialog.shown(a));
        a.onBackPressed();
        AppHost.pass(300);
        // Back once closes the panel, then once more finishes the screen.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void addAPlaceToFavourites() {
        MapActivity a = openMapFromLauncher(MILL_ST, 55.75, 37.6, 13);
        AppHost.pass(1000);  // the map goes to the phone's place
        // The camera target after the move to the phone's place is used both as the press point
        // and as the expected stored coordinates.
        LatLng here = map(a).getCameraPosition().target;
        longPress(a, here);
        AppHost.waitFor(() -> a.findViewById(R.id.placePanel).getVisibility() == View.VISIBLE);

        // Cancelling the name dialog closes it, keeps the add button enabled and stores nothing.
        a.findViewById(R.id.addToPlace).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.btnCancel).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(a.findViewById(R.id.addToPlace).isEnabled());
        assertTrue(PlacesDatabase.getAll(a).isEmpty());

        a.findViewById(R.id.addToPlace).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.etNmae)).setText("  Home ");
        // The add button turns disabled at once, while the database write is awaited separately.
        dialog.findViewById(R.id.btnAdd).performClick();
        assertFalse(a.findViewById(R.id.addToPlace).isEnabled());
        AppHost.waitFor(() -> PlacesDatabase.getAll(a).size() == 1);
        DatabaseEntityPlace place = PlacesDatabase.getAll(a).get(0);
        // The name "  Home " is trimmed before storing.
        assertEquals("Home", place.getName());
        assertEquals("Mill Street 12", place.getAddress());
        // The stored point must match the press point within 1e-4 degrees.
        assertEquals(here.latitude, place.getLat(), 1e-4);
        assertEquals(here.longitude, place.getLon(), 1e-4);

        // a blank name is stored as the no-name text
        a.onBackPressed();
        AppHost.pass(300);
        longPress(a, here);
        AppHost.waitFor(() -> a.findViewById(R.id.placePanel).getVisibility() == View.VISIBLE);
        // Reopening the panel re-enables the add button for the same point.
        assertTrue(a.findViewById(R.id.addToPlace).isEnabled());
        a.findViewById(R.id.addToPlace).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.etNmae)).setText("   ");
        dialog.findViewById(R.id.btnAdd).performClick();
        AppHost.waitFor(() -> PlacesDatabase.getAll(a).size() == 2);
        // The blank-named entry is expected at index 0 of getAll, ahead of the earlier "Home"
        // entry.
        assertEquals("No name", PlacesDatabase.getAll(a).get(0).getName());
    }

    @Test
    public void leftMenuLinks() {
        MapActivity a = AppHost.start(MapActivity.class);
        shadowOf(a).clearNextStartedActivities();  // the location permission request
        a.findViewById(R.id.btnMenu).performClick();
        // Clicking the menu container itself closes the menu and starts no screen.
        a.findViewById(R.id.mMap).performClick();
        assertFalse(a.findViewById(R.id.mMap).isShown());
        assertNull(shadowOf(a).getNextStartedActivity());

        a.findViewById(R.id.btnMenu).performClick();
        // The menu's own links reach the same three screens as the top buttons.
        assertOpens(a, R.id.mSearch, SearchRouteActivity.class);
        assertOpens(a, R.id.mCatalog, CatalogActivity.class);
        assertOpens(a, R.id.mPlaces, PlacesActivity.class);

        // Sharing sends an ACTION_SEND intent whose text is the app's share string.
        a.findViewById(R.id.mShare).performClick();
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(a.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));

        // In English, the about link contains an en path segment;
        // languageCodeMapsTheStoredLanguage expects no such segment for Russian.
        a.findViewById(R.id.mAbout).performClick();
        Intent about = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, about.getAction());
        assertTrue(about.getDataString().startsWith("https://transit-guide.example/manual/en/about"));
    }

    @Test
    public void switchLanguage() {
        MapActivity a = AppHost.start(MapActivity.class);
        a.findViewById(R.id.btnMenu).performClick();
        // Choosing the language already in use shows no toast.
        a.findViewById(R.id.btnLangENG).performClick();  // already English: nothing happens
        assertNull(ShadowToast.getLatestToast());

        a.findViewById(R.id.btnLangRu).performClick();
        // Choosing Russian stores the locale code "ru_RU" and confirms with a toast.
        assertEquals("ru_RU", Settings.getCurrentLanguage());
        assertEquals(app.getString(R.string.language_changed), ShadowToast.getTextOfLatestToast());

        // A newly started map screen shows Russian labels.
        MapActivity again = AppHost.start(MapActivity.class);
        assertEquals("Справочник", ((TextView) again.findViewById(R.id.btnCatalog)).getText().toString());
        // Choosing Russian again while it is current adds no toast, so the count stays at 1.
        again.findViewById(R.id.btnLangRu).performClick();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    // ---- rules ----

    @Test
    public void languageCodeMapsTheStoredLanguage() {
        // The stored locale is set before the screen starts, so the first layout is already in
        // Russian.
        Settings.setCurrentLanguage("ru_RU");
        MapActivity a = AppHost.start(MapActivity.class);
        // getLanguageCode reduces the stored "ru_RU" to "ru", and later "en_US" to "en".
        assertEquals("ru", info.talbenia.android.BaseActivity.getLanguageCode());
        assertEquals("Справочник", text(a, R.id.btnCatalog));
        a.findViewById(R.id.mAbout).performClick();
        assertEquals("https://transit-guide.example/manual/about", shadowOf(a).getNextStartedActivity().getDataString());

        Settings.setCurrentLanguage("en_US");
        assertEquals("en", info.talbenia.android.BaseActivity.getLanguageCode());
        assertEquals("Catalog", ((TextView) AppHost.start(MapActivity.class).findViewById(R.id.btnCatalog)).getText().toString());
    }

    @Test
    public void quickPanelWithoutLocationOrRoutes() {
        // Started without the launcher path, so no phone fix was reported: a long press shows the
        // no-GPS error text, opens no panel and adds no marker.
        MapActivity a = AppHost.start(MapActivity.class);
        GoogleMap map = map(a);
        longPress(a, CENTRAL_SQUARE);
        assertTrue(AppHost.texts(a).contains(a.getString(R.string.err_no_gps_for_bottom_panel)));
        assertFalse(a.findViewById(R.id.bottomQuickSearchPanel).isShown());
        assertTrue(map.getMarkers().isEmpty());

        // no routes: a point far from every stop and beyond a walk from the phone
        MapActivity b = openMapFromLauncher(MILL_ST, 55.75, 37.6, 13);
        // About 0.05 degrees south and 0.05 east of the city centre, several kilometres from every
        // listed stop.
        LatLng far = new LatLng(55.70, 37.65);
        AppHost.pass(1000);  // the map goes to the phone's place first
        map(b).moveCamera(CameraUpdateFactory.newLatLngZoom(far, 13));
        longPress(b, far);
        AppHost.waitFor(() -> b.findViewById(R.id.placePanel).getVisibility() == View.VISIBLE);
        // With no route found, tvTime carries the no-routes text and the route type icon is
        // hidden.
        assertEquals(b.getString(R.string.err_no_routes), text(b, R.id.tvTime));
        assertFalse(b.findViewById(R.id.ivRouteType).isShown());
        // The queue is cleared so the null check sees only what the routes button starts, which
        // must be nothing.
        shadowOf(b).clearNextStartedActivities();
        b.findViewById(R.id.toRoutes).performClick();
        assertNull(shadowOf(b).getNextStartedActivity());

        // the route request fails: the point's address shows alone, without the routes button
        b.onBackPressed();
        AppHost.pass(300);
        // With the server stopped, the next long press cannot reach it.
        AppHost.stopServer();
        longPress(b, far);
        AppHost.waitFor(() -> b.findViewById(R.id.placePanel).getVisibility() == View.VISIBLE);
        // The progress panel goes away, the name field shows the no-address text and the routes
        // button is hidden.
        assertFalse(b.findViewById(R.id.bottomQuickSearchProgressBarPanel).isShown());
        assertEquals(b.getString(R.string.err_no_address), text(b, R.id.textNameAddress));
        assertFalse(b.findViewById(R.id.toRoutes).isShown());
    }

    @Test
    public void stopCacheAndZoomThreshold() {
        savePosition(55.75, 37.6, 15);
        MapActivity a = AppHost.start(MapActivity.class);
        GoogleMap map = map(a);
        AppHost.waitFor(() -> marker(map, CENTRAL_SQUARE) != null);
        // Zoom 14.99 still counts as below 15, so the stop marker must go.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(CENTRAL_SQUARE, 14.99f));
        AppHost.waitFor(() -> true);
        assertNull(marker(map, CENTRAL_SQUARE));
        // zooming in again: the cached stop is shown once, not twice, whatever the server repeats
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(CENTRAL_SQUARE, 16));
        // A real 1.5 s wait lets any repeated server reply arrive before the count, which includes
        // titled and untitled markers at the stop.
        AppHost.pass(100);
        long end = System.currentTimeMillis() + 1500;
        AppHost.waitFor(() -> System.currentTimeMillis() > end);
        long count = map.getMarkers().stream().filter(m -> m.getPosition().equals(CENTRAL_SQUARE)).count();
        assertEquals(1, count);
    }

    @Test
    public void realTimeRefreshesAtOnceOnResume() {
        savePosition(55.75, 37.6, 16);
        // A controller is used so that the test can pause and resume the screen directly.
        ActivityController<MapActivity> c = Robolectric.buildActivity(MapActivity.class).setup();
        MapActivity a = c.get();
        GoogleMap map = map(a);
        AppHost.waitFor(() -> marker(map, CENTRAL_SQUARE) != null);
        tap(a, CENTRAL_SQUARE);
        AppHost.pass(300);
        AppHost.waitFor(() -> !vehicles(map).isEmpty());
        // Snapshot of every marker, so the redraw check can require vehicle markers that are all
        // new.
        List<Marker> before = new ArrayList<>(map.getMarkers());
        // Resuming must bring a fresh set of vehicle markers.
        c.pause();
        c.resume();
        AppHost.waitFor(() -> vehiclesRedrawn(map, before));
        // paused again: the countdowns stand still
        c.pause();
        // The countdown is set to 50 while the screen is paused; 2.5 s of real time later its text
        // must be unchanged.
        RealTimeView countdown = (RealTimeView) ((LinearLayout) a.findViewById(21)).getChildAt(1);
        countdown.setSec(50);
        String shown = text(countdown, R.id.tvRealTime);
        long paused = System.currentTimeMillis();
        AppHost.waitFor(() -> System.currentTimeMillis() - paused > 2500);
        assertEquals(shown, text(countdown, R.id.tvRealTime));
        c.resume();
        // collapsed: the panel's refreshes no longer reach the map
        a.onBackPressed();
        AppHost.pass(300);
        AppHost.waitFor(() -> true);
        assertTrue(vehicles(map).isEmpty());
        // A pause and resume after the collapse must not bring vehicles back within 1.5 s.
        c.pause();
        c.resume();
        long end = System.currentTimeMillis() + 1500;
        AppHost.waitFor(() -> System.currentTimeMillis() > end);
        assertTrue(vehicles(map).isEmpty());
    }

    @Test
    public void betterLocationRule() {
        // The splash's look-up keeps the better fix (the map's own layer takes every fix).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The splash is started with fine-location permission granted, and fixes are reported only
        // once it has counted its first open.
        SplashActivity a = AppHost.start(SplashActivity.class);
        AppHost.waitFor(() -> a.getSharedPreferences("option", Context.MODE_PRIVATE).getInt("openCount", 0) == 1);
        long t = System.currentTimeMillis();
        // The first fix, 10 m accurate, is taken as the last known location.
        report(a, "gps", MILL_ST, t, 10);
        assertEquals(MILL_ST.latitude, AppGeoUserLocation.getLastKnownLocation().getLatitude(), 1e-9);
        // newer but far less accurate: kept out
        report(a, "network", OAK_AVE, t + 1000, 500);
        assertEquals(MILL_ST.latitude, AppGeoUserLocation.getLastKnownLocation().getLatitude(), 1e-9);
        // more accurate: taken
        report(a, "gps", CENTRAL_SQUARE, t + 2000, 5);
        assertEquals(CENTRAL_SQUARE.latitude, AppGeoUserLocation.getLastKnownLocation().getLatitude(), 1e-9);
        // older by more than two minutes, even if more accurate: kept out
        report(a, "gps", OAK_AVE, t - 200000, 1);
        assertEquals(CENTRAL_SQUARE.latitude, AppGeoUserLocation.getLastKnownLocation().getLatitude(), 1e-9);
        // newer by more than two minutes, even if far less accurate: taken
        report(a, "network", OAK_AVE, t + 200000, 900);
        assertEquals(OAK_AVE.latitude, AppGeoUserLocation.getLastKnownLocation().getLatitude(), 1e-9);
    }

    // ---- helpers ----

    /** The phone's location manager, as the screen sees it, reports a fix. */
    static void report(Activity a, String provider, LatLng at, long time, float accuracy) {
        // Builds a fix from the given values and feeds it through the activity's own
        // LocationManager shadow.
        LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(provider);
        l.setLatitude(at.latitude);
        l.setLongitude(at.longitude);
        l.setTime(time);
        l.setAccuracy(accuracy);
        // Stamped with the current elapsed-realtime clock alongside the wall-clock time given.
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The provider is enabled before the fix is simulated.
        shadowOf(lm).setProviderEnabled(provider, true);
        shadowOf(lm).simulateLocation(l);
        AppHost.waitFor(() -> true);
    }

    /**
     * Writes the position as JSON into the "option" preferences; commit() writes synchronously, so
     * a screen started right after reads it. For example, (55.75, 37.595, 15) becomes
     * {"lat":55.75,"lon":37.595,"zoom":15}.
     */
    static void savePosition(double lat, double lon, int zoom) {
        RuntimeEnvironment.getApplication().getSharedPreferences("option", Context.MODE_PRIVATE).edit()
                .putString("mapPosition", "{\"lat\":" + lat + ",\"lon\":" + lon + ",\"zoom\":" + zoom + "}").commit();
    }

    /**
     * Starts the app from its launcher and follows it to the map; while the splash looks the
     * location up, the phone reports a fix at the given place.
     */
    static MapActivity openMapFromLauncher(LatLng phone, double lat, double lon, int zoom) {
        // Order matters: position and permission come first, the fix is reported only after the
        // splash has counted its open, and the 3100 ms pass runs before following the splash to
        // the screen it started.
        savePosition(lat, lon, zoom);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SplashActivity splash = AppHost.start(SplashActivity.class);
        AppHost.waitFor(() -> splash.getSharedPreferences("option", Context.MODE_PRIVATE).getInt("openCount", 0) == 1);
        report(splash, "gps", phone, System.currentTimeMillis(), 10);
        AppHost.pass(3100);
        return (MapActivity) AppHost.follow(splash);
    }

    /**
     * getMapAsync hands the map to a callback, so a one-element array carries it out of the lambda
     * until waitFor sees it set.
     */
    static GoogleMap map(Activity a) {
        GoogleMap[] map = new GoogleMap[1];
        fragment(a).getMapAsync(m -> map[0] = m);
        AppHost.waitFor(() -> map[0] != null);
        return map[0];
    }

    private static MapFragment fragment(Activity a) {
        // Looks the map fragment up by R.id.map in the platform fragment manager.
        return (MapFragment) a.getFragmentManager().findFragmentById(R.id.map);
    }

    /**
     * Loose match: any marker, titled or not, within 1e-3 degrees on both axes, which is roughly
     * 110 m in latitude.
     */
    private static boolean near(GoogleMap map, LatLng at) {
        for (Marker m : map.getMarkers())
            if (Math.abs(m.getPosition().latitude - at.latitude) < 1e-3 && Math.abs(m.getPosition().longitude - at.longitude) < 1e-3) return true;
        return false;
    }

    /**
     * Exact position and a non-null title pick out stops; the first match is returned, or null if
     * none.
     */
    static Marker marker(GoogleMap map, LatLng at) {
        for (Marker m : map.getMarkers())
            if (m.getPosition().equals(at) && m.getTitle() != null) return m;
        return null;
    }

    /** Vehicle markers: neither stops (titled) nor the stop drawn under them. */
    private static List<Marker> vehicleMarkers(GoogleMap map) {
        List<Marker> list = new ArrayList<>();
        // The exclusion is hard-wired to CENTRAL_SQUARE, so this picks out vehicles only while
        // that stop is the selected one.
        for (Marker m : map.getMarkers())
            if (m.getTitle() == null && !m.getPosition().equals(CENTRAL_SQUARE)) list.add(m);
        return list;
    }

    /** The vehicles are drawn anew: some are shown, and none of their markers is among the given ones. */
    private static boolean vehiclesRedrawn(GoogleMap map, List<Marker> before) {
        List<Marker> now = vehicleMarkers(map);
        // An empty map never counts as redrawn; any marker kept from the snapshot means no redraw.
        return !now.isEmpty() && now.stream().noneMatch(before::contains);
    }

    /**
     * Positions of the vehicle markers, in the map's marker order.
     */
    private static List<LatLng> vehicles(GoogleMap map) {
        List<LatLng> list = new ArrayList<>();
        for (Marker m : vehicleMarkers(map)) list.add(m.getPosition());
        return list;
    }

    /**
     * Takes each element of the reply's "data" array and reads the lat and lon of the first entry
     * in its "transports" array; a line with no transports makes get(0) throw.
     */
    private static List<LatLng> firstVehicles(String reply) {
        List<LatLng> list = new ArrayList<>();
        for (com.google.gson.JsonElement line : new JsonParser().parse(reply).getAsJsonObject().getAsJsonArray("data")) {
            com.google.gson.JsonObject v = line.getAsJsonObject().getAsJsonArray("transports").get(0).getAsJsonObject();
            list.add(new LatLng(v.get("lat").getAsDouble(), v.get("lon").getAsDouble()));
        }
        return list;
    }

    static String api(String call) throws Exception {
        // The base URL comes from the talbenia.api.url system property with the call appended; the
        // \A delimiter makes next() return the whole body at once.
        return new Scanner(new URL(System.getProperty("talbenia.api.url") + call).openStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /**
     * Polls against the real clock: each round runs AppHost.pass(0) then sleeps 20 ms until the
     * condition holds or the time is up, then asserts the condition once more.
     */
    private static void waitLong(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        for (AppHost.pass(0); System.currentTimeMillis() < end && !condition.getAsBoolean(); AppHost.pass(0)) Thread.sleep(20);
        assertTrue(condition.getAsBoolean());
    }

    private static boolean panelExpanded(Activity a) {
        View panel = ((android.view.ViewGroup) a.findViewById(R.id.infoPanel)).getChildAt(0);
        // Expanded means the first child's top sits above half of the infoPanel height; with a
        // height of 1000, y 300 counts as expanded and y 800 does not.
        return panel.getY() < a.findViewById(R.id.infoPanel).getHeight() * 0.5f;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Takes the next started intent off the queue; if the button started nothing, next is null and
     * the class check throws.
     */
    private static void assertOpens(Activity a, int button, Class<?> screen) {
        a.findViewById(button).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    private static View mapView(Activity a) {
        return fragment(a).getView();
    }

    private static void touch(View v, long down, int action, float x, float y) {
        // Each event shares the gesture's down time and carries the current uptime as its event
        // time; it is recycled after dispatch.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    static void tap(Activity a, LatLng at) {
        // The LatLng is projected to screen pixels of the map view, so the point must be on screen
        // at the current camera.
        Point p = map(a).getProjection().toScreenLocation(at);
        long down = SystemClock.uptimeMillis();
        // Down and up at the same point with no wait between them make a tap, not a long press.
        touch(mapView(a), down, MotionEvent.ACTION_DOWN, p.x, p.y);
        touch(mapView(a), down, MotionEvent.ACTION_UP, p.x, p.y);
        AppHost.waitFor(() -> true);
    }

    static void longPress(Activity a, LatLng at) {
        Point p = map(a).getProjection().toScreenLocation(at);
        long down = SystemClock.uptimeMillis();
        touch(mapView(a), down, MotionEvent.ACTION_DOWN, p.x, p.y);
        // Holds for 100 ms beyond the system long-press timeout before lifting the finger.
        AppHost.pass(ViewConfiguration.getLongPressTimeout() + 100);
        touch(mapView(a), down, MotionEvent.ACTION_UP, p.x, p.y);
        AppHost.waitFor(() -> true);
    }

    static void drag(Activity a, int dx, int dy) {
        View v = mapView(a);
        // Starts a third of the way across and halfway down; with dx 150 the moves reach x+50,
        // x+100 and x+150, 16 ms apart.
        float x = v.getWidth() / 3f, y = v.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(v, down, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 3; i++) {
            AppHost.pass(16);
            touch(v, down, MotionEvent.ACTION_MOVE, x + dx * i / 3f, y + dy * i / 3f);
        }
        touch(v, down, MotionEvent.ACTION_UP, x + dx, y + dy);
        AppHost.waitFor(() -> true);
    }

    /** The one-button message the map shows (hints), read and closed as the user does. */
    static class MessageDialog {
        /**
         * The dialog fragment found under the "MapMessage" tag.
         */
        private final android.support.v4.app.DialogFragment dialog;

        private MessageDialog(android.support.v4.app.DialogFragment dialog) {
            this.dialog = dialog;
        }

        /**
         * Returns null when no fragment has the tag or it is not added, so a missing hint can be
         * asserted with assertNull.
         */
        static MessageDialog shown(android.support.v4.app.FragmentActivity a) {
            AppHost.waitFor(() -> true);
            android.support.v4.app.Fragment f = a.getSupportFragmentManager().findFragmentByTag("MapMessage");
            return f == null || !f.isAdded() ? null : new MessageDialog((android.support.v4.app.DialogFragment) f);
        }

        String text() {
            // Reads the message from the dialog's text view.
            return ((TextView) dialog.getDialog().findViewById(R.id.dialogText)).getText().toString();
        }

        void close() {
            // Closes the dialog through its button, as a user would, then waits.
            dialog.getDialog().findViewById(R.id.dialogButton).performClick();
            AppHost.waitFor(() -> true);
        }
    }
}
