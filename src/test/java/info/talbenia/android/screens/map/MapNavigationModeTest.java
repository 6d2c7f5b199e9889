/*
 * Drives MapActivity in navigation mode from start to finish under Robolectric. openNavigation
 * fetches optimal routes from the server, stores them in GlobalOptimalResults with the first one
 * selected, and starts the activity with both address points and the navigationMode flag.
 * followARoute then checks the A and B labels, the markers and lines drawn, the camera framing,
 * the one-time swipe hint, the expanding stop list, swiping between route pages, and closing back
 * to the normal map. The helpers build touch gestures from raw MotionEvents, find the clickable
 * view behind a text, and look markers up by exact position. setUp resets the app and stores a
 * city before each test.
 */
package info.talbenia.android.screens.map;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import info.talbenia.android.AppHost;
import info.talbenia.android.AppSettings;
import info.talbenia.android.R;
import info.talbenia.android.screens.findroute.GlobalOptimalResults;
import info.talbenia.android.screens.findroute.objects.AddressPoint;
import info.talbenia.android.server.entity.EntityCity;
import info.talbenia.android.server.entity.EntityCoordinate;
import info.talbenia.android.server.entity.EntityOptimalData;
import info.talbenia.android.utils.PhoneResources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MapNavigationModeTest {

    /**
     * marker() compares positions with exact LatLng equality, so these values must equal the
     * positions the screen puts markers at, not merely lie near them.
     */
    private static final LatLng MILL_ST = new LatLng(55.733, 37.6012), HARBOUR_RD = new LatLng(55.7508, 37.6305),
            BRICK_LANE = new LatLng(55.739, 37.6), TANNERY = new LatLng(55.7335, 37.581);

    @Before
    public void setUp() {
        AppHost.ensureServer();
        AppHost.freshStart();
        // The city is stored before any activity starts, so the map screen finds it already saved
        // when it opens.
        PhoneResources.setCity(RuntimeEnvironment.getApplication(), new Gson().fromJson("{\"id\":1,\"name\":\"Riverton\",\"lat\":55.75,\"lon\":37.6,\"zoom\":13}", EntityCity.class));
    }

    @Test
    public void followARoute() throws Exception {
        MapActivity a = openNavigation();
        GoogleMap map = MapActivityTest.map(a);
        // Half a second lets the route draw and the camera move before anything is checked.
        AppHost.pass(500);
        assertEquals("Mill Street 12", MapActivityTest.text(a, R.id.tvPointA));
        assertEquals("Harbour Road 5", MapActivityTest.text(a, R.id.tvPointB));
        // In navigation mode the top menu is hidden; the closing step checks that it comes back.
        assertFalse(a.findViewById(R.id.topMenuContainer).isShown());

        // route 1: bus 12 to Central Square, then M1 to Harbour
        assertTrue(has(map, MILL_ST) && has(map, HARBOUR_RD) && has(map, BRICK_LANE));
        assertTrue(map.getPolylines().size() >= 4);
        // Both ends lying in the visible region shows the camera was fitted to the route rather
        // than left at the city's default position.
        LatLngBounds seen = map.getProjection().getVisibleRegion().latLngBounds;
        assertTrue(seen.contains(MILL_ST) && seen.contains(HARBOUR_RD));

        // the one-time swipe hint
        MapActivityTest.MessageDialog hint = MapActivityTest.MessageDialog.shown(a);
        // The hint shows only while its flag in AppSettings is unset; the end of the test checks
        // that it was cleared.
        assertEquals(a.getString(R.string.drag_by_finger), hint.text());
        hint.close();

        // the bus's stop list expands and collapses; a stop opens its info window
        View page = page(a, 0);
        // The stop list's parent also holds the title that toggles it, so the same click target
        // both opens and closes the list.
        View list = page.findViewById(R.id.expContainer);
        ((View) list.getParent()).findViewById(R.id.title).performClick();
        AppHost.pass(300);
        assertEquals(View.VISIBLE, list.getVisibility());
        // find returns the nearest ancestor with a click listener, so the click reaches the row's
        // handler rather than the bare TextView.
        View brickLane = find(list, "Brick Lane");
        brickLane.performClick();
        AppHost.pass(300);
        assertTrue(marker(map, BRICK_LANE).isInfoWindowShown());
        assertEquals("Brick Lane", marker(map, BRICK_LANE).getTitle());
        ((View) list.getParent()).findViewById(R.id.title).performClick();
        AppHost.pass(300);
        assertEquals(View.GONE, list.getVisibility());

        // swiping shows the next route, and at the last loaded one more are loaded
        swipe(page.findViewById(R.id.headerContainer), -200);
        // The next route draws asynchronously, so the test waits for its marker instead of using a
        // fixed delay.
        AppHost.waitFor(() -> has(map, TANNERY));
        assertFalse(has(map, BRICK_LANE));
        // After the first swipe the shown route's page is the panel's second child, so later
        // swipes go to page 1.
        swipe(page(a, 1).findViewById(R.id.headerContainer), -200);
        // Waiting on the list size checks that new results were appended, not just that the map
        // changed.
        AppHost.waitFor(() -> GlobalOptimalResults.getListSize() == 5);
        assertFalse(has(map, TANNERY));
        // A positive dx drags right and goes back one route, so the second route's marker must
        // reappear.
        swipe(page(a, 1).findViewById(R.id.headerContainer), 200);
        AppHost.waitFor(() -> has(map, TANNERY));

        // closing the header clears the route and returns to the normal map
        a.findViewById(R.id.closeABLabels).performClick();
        AppHost.pass(500);
        // Closing must remove every marker and line, not only the ones for the current route.
        assertTrue(map.getMarkers().isEmpty() && map.getPolylines().isEmpty());
        assertFalse(a.findViewById(R.id.pointsContainer).isShown());
        assertFalse(a.findViewById(R.id.bottomNavigationLayout).isShown());
        assertTrue(a.findViewById(R.id.topMenuContainer).isShown());

        // no swipe hint the second time
        assertFalse(AppSettings.get().hintOptimalResultSlideNotShown(a));
        // A second search repeats the whole set-up, so any dialog shown here could only come from
        // a hint flag that was still set.
        MapActivity again = openNavigation();
        AppHost.pass(500);
        assertNull(MapActivityTest.MessageDialog.shown(again));
    }

    /** Opens the map as the route search does after a search from Mill Street 12 to Harbour Road 5. */
    private MapActivity openNavigation() throws Exception {
        // append adds to what is already stored, so without clearing, the second openNavigation
        // would place a new batch after the first.
        GlobalOptimalResults.clear();
        // offset=0 asks for the first page of results; swiping past the last one loads more later.
        String reply = MapActivityTest.api("getOptimalRoutes?latA=" + MILL_ST.latitude + "&lonA=" + MILL_ST.longitude
                + "&latB=" + HARBOUR_RD.latitude + "&lonB=" + HARBOUR_RD.longitude + "&offset=0&locale=en");
        // The routes sit under the reply's "data" member, which is parsed alone into
        // EntityOptimalData.
        GlobalOptimalResults.append(new Gson().fromJson(new JsonParser().parse(reply).getAsJsonObject().get("data"), EntityOptimalData.class));
        // Selecting index 0 makes the map open on the first route.
        GlobalOptimalResults.setSelectedIndex(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class)
                .putExtra("a", new AddressPoint(new EntityCoordinate(MILL_ST.latitude, MILL_ST.longitude), "Mill Street 12"))
                .putExtra("b", new AddressPoint(new EntityCoordinate(HARBOUR_RD.latitude, HARBOUR_RD.longitude), "Harbour Road 5"))
                .putExtra("navigationMode", true);
        // The extras match what the route search would send: AddressPoints under "a" and "b" plus
        // the navigationMode flag.
        return AppHost.start(MapActivity.class, intent);
    }

    /** The route page at the given index among the panel's pages. */
    private static View page(MapActivity a, int child) {
        // The index is a plain child index of bottomNavigationLayout, so it depends on the order
        // in which the panel adds its pages.
        return ((ViewGroup) a.findViewById(R.id.bottomNavigationLayout)).getChildAt(child);
    }

    /**
     * Sends one drag gesture across the header: down at (160, 20), four moves 16 ms apart each a
     * quarter of dx further, then up at x + dx. With dx = -200 the moves land at 110, 60, 10 and
     * -40 and the finger lifts at -40. The closing 400 ms lets the page settle.
     */
    private static void swipe(View header, int dx) {
        float x = 160, y = 20;
        long down = SystemClock.uptimeMillis();
        send(header, down, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 4; i++) {
            AppHost.pass(16);
            send(header, down, MotionEvent.ACTION_MOVE, x + dx * i / 4f, y);
        }
        send(header, down, MotionEvent.ACTION_UP, x + dx, y);
        AppHost.pass(400);
    }

    private static void send(View v, long down, int action, float x, float y) {
        // Each event carries the same down time, so the view treats them as one gesture; only the
        // event time moves forward.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        // The event is recycled only after dispatch has returned, since MotionEvent.obtain takes
        // it from a shared pool.
        e.recycle();
    }

    private static View find(View root, String text) {
        // The whole text must match exactly, so a row whose text only contains the search string
        // is not found.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    while (!found.hasOnClickListeners()) found = (View) found.getParent();
                    return found;
                }
            }
        // Returns null when no view in the tree shows the text.
        return null;
    }

    private static boolean has(GoogleMap map, LatLng at) {
        return marker(map, at) != null;
    }

    private static Marker marker(GoogleMap map, LatLng at) {
        // Returns the first marker at exactly that position, or null when there is none.
        for (Marker m : map.getMarkers())
            if (m.getPosition().equals(at)) return m;
        return null;
    }
}
