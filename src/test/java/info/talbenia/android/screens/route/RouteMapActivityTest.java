/*
 * Tests RouteMapActivity reached from RouteActivity for route id 1, in a city stored in setUp. The
 * first test checks that the route is drawn and framed, that tapping a stop opens its panel with
 * live vehicle info and extra markers, and that Back closes the panel before it closes the screen.
 * The second opens the map from a stop in a direction list, checks the camera lands on that stop,
 * and checks that the locate-city button moves to the stored city. map() waits for the GoogleMap
 * from the fragment, and tap() turns a LatLng into a screen pixel and sends a down and up there.
 */
package info.talbenia.android.screens.route;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import info.talbenia.android.AppHost;
import info.talbenia.android.R;
import info.talbenia.android.server.entity.EntityCity;
import info.talbenia.android.utils.PhoneResources;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RouteMapActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppHost.ensureServer();
        AppHost.freshStart();
        // The city's coordinates and zoom are what the locate-city button is expected to move to.
        PhoneResources.setCity(app, new Gson().fromJson("{\"id\":2,\"name\":\"Lakeview\",\"lat\":47.5,\"lon\":8.2,\"zoom\":14}", EntityCity.class));
    }

    @Test
    public void theRouteIsDrawnAndFramedAStopTapShowsItsPanelWithLiveVehiclesAndBackClosesItFirst() {
        RouteActivity route = openRoute();
        route.findViewById(R.id.abToMap).performClick();
        RouteMapActivity screen = (RouteMapActivity) AppHost.follow(route);
        GoogleMap map = map(screen);
        // The markers are added asynchronously, so the test waits until all 14 are present.
        AppHost.waitFor(() -> map.getMarkers().size() == 14);
        assertEquals("Metro, M1", ((TextView) screen.findViewById(R.id.header)).getText().toString());
        assertEquals(2, map.getPolylines().size());
        for (Polyline line : map.getPolylines()) {
            assertEquals(app.getResources().getColor(R.color.orange_tv_normal), line.getColor());
            // Every line uses the orange colour and has nine points.
            assertEquals(9, line.getPoints().size());
        }
        LatLngBounds shown = map.getProjection().getVisibleRegion().latLngBounds;
        // Both end stops lie inside the visible region, so the camera framed the whole route.
        assertTrue(shown.contains(new LatLng(55.75, 37.5715)) && shown.contains(new LatLng(55.75, 37.6285)));
        // 37.6 is the midpoint of the end longitudes: (37.5715 + 37.6285) / 2 = 37.6.
        assertEquals(37.6, map.getCameraPosition().target.longitude, 0.001);

        // This is West Gate's position, so the tap lands on that stop's marker.
        tap(screen, map, new LatLng(55.75, 37.5715));
        View panel = screen.findViewById(R.id.infoPanel);
        // The real-time message appears once the live data arrives, so it marks the point where
        // the panel has loaded.
        AppHost.waitFor(() -> screen.findViewById(R.id.msgRealTime).isShown());
        assertEquals("West Gate", ((TextView) panel.findViewById(R.id.tvName)).getText().toString());
        assertEquals("Gate Road 1", ((TextView) panel.findViewById(R.id.tvAdressPanel)).getText().toString());
        assertTrue(AppHost.texts(screen).containsAll(Arrays.asList("Metro, M1", "Harbour", "West Gate")));
        // The layouts with the numeric ids 11 and 12 each hold more than one child once the panel
        // has loaded.
        assertTrue(((LinearLayout) panel.findViewById(11)).getChildCount() > 1);
        assertTrue(((LinearLayout) panel.findViewById(12)).getChildCount() > 1);
        // While the panel is open there are three more markers than the route's 14.
        assertEquals(14 + 2 + 1, map.getMarkers().size());

        screen.onBackPressed();
        AppHost.pass(1000);
        // The first Back only closes the panel, and the screen stays open.
        assertFalse(screen.isFinishing());
        assertFalse(screen.findViewById(R.id.msgRealTime).isShown());
        // Closing the panel also removes the three extra markers.
        assertEquals(14, map.getMarkers().size());
        screen.onBackPressed();
        // With the panel already closed, Back finishes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aStopOfADirectionOpensTheMapAtThatStopAndLocateCityGoesToTheSavedCity() {
        RouteActivity route = openRoute();
        ((LinearLayout) ((LinearLayout) route.findViewById(R.id.directionBlock1)).getChildAt(0)).getChildAt(1).performClick();
        // The tapped stop is the second one in the return direction.
        RouteMapActivity screen = (RouteMapActivity) AppHost.follow(route);
        GoogleMap map = map(screen);
        AppHost.waitFor(() -> map.getMarkers().size() >= 14);
        // The camera targets the stop exactly, at zoom 16.
        assertEquals(new LatLng(55.75, 37.619), map.getCameraPosition().target);
        assertEquals(16, map.getCameraPosition().zoom, 0);
        AppHost.waitFor(() -> "Market Hall".equals(((TextView) screen.findViewById(R.id.tvName)).getText().toString()));

        screen.findViewById(R.id.ibLocateCity).performClick();
        AppHost.pass(1000);
        // The camera moves to the coordinates and zoom stored in setUp.
        assertEquals(new LatLng(47.5, 8.2), map.getCameraPosition().target);
        assertEquals(14, map.getCameraPosition().zoom, 0);
    }

    private static RouteActivity openRoute() {
        RouteActivity route = AppHost.start(RouteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RouteActivity.class).putExtra("id", 1));
        AppHost.waitFor(() -> route.findViewById(R.id.innerContent).isShown());
        return route;
    }

    private static GoogleMap map(RouteMapActivity screen) {
        // A one-element array lets the callback lambda hand back the map, since a lambda cannot
        // assign to a local variable.
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) screen.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        AppHost.waitFor(() -> map[0] != null);
        // The extra half second lets the first drawing happen after the map is ready.
        AppHost.pass(500);
        return map[0];
    }

    private static void tap(RouteMapActivity screen, GoogleMap map, LatLng where) {
        View view = ((MapFragment) screen.getFragmentManager().findFragmentById(R.id.map)).getView();
        // The projection turns the coordinate into a pixel on the map view, so the tap hits
        // whatever marker sits there.
        Point pixel = map.getProjection().toScreenLocation(where);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, pixel.x, pixel.y, 0));
        // The up event comes 50 ms after the down event at the same pixel, which reads as a short
        // tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, pixel.x, pixel.y, 0));
        AppHost.pass(500);
    }
}
