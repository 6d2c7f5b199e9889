/*
 * Drives the map point picker as a user would. From the route search screen it opens the address
 * screen for point A or B, then the picker, taps the map at pixels computed from coordinates, and
 * presses Done or Back. The picker's result is passed back by hand through the address screen to
 * the search screen. The test then checks the search screen's point label and GlobalAddressPoint.
 */
package info.talbenia.android.screens;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import info.talbenia.android.AppHost;
import info.talbenia.android.R;
import info.talbenia.android.screens.findroute.GlobalAddressPoint;
import info.talbenia.android.screens.findroute.SearchRouteActivity;
import info.talbenia.android.screens.findroute.objects.AddressPoint;
import info.talbenia.android.utils.PhoneResources;

import java.util.List;

import static info.talbenia.android.screens.findroute.SearchRouteActivityTest.openAddress;
import static info.talbenia.android.screens.findroute.SearchRouteActivityTest.returnFrom;
import static info.talbenia.android.screens.findroute.SearchRouteActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FromMapActivityTest {

    private static final LatLng OAK = new LatLng(55.7672, 37.599);
    private static final LatLng HARBOUR = new LatLng(55.7508, 37.6305);

    private SearchRouteActivity search;
    private Activity address;
    private Intent pick;
    private GoogleMap googleMap;

    @Before
    public void setUp() {
        AppHost.ensureServer();
        AppHost.freshStart();
        search = AppHost.start(SearchRouteActivity.class);
        // Saves a map position of 55.75, 37.6 at zoom 12, near both test points, before any picker
        // is opened.
        PhoneResources.saveMapPosition(search, 55.75, 37.6, 12);
    }

    @Test
    public void aTapDropsTheAMarkerAndDoneReturnsItsAddress() throws Exception {
        FromMapActivity map = openMap(R.id.tvPointA);
        // The geocoder answers each look-up only after 2000 ms, so the address is still unknown
        // while the taps are checked.
        try (AutoCloseable slowNetwork = AppHost.slowGeocoder(2000)) {
            long tapped = System.currentTimeMillis();
            tap(map, OAK);
            tap(map, HARBOUR);
            AppHost.pass(100);
            // Two taps plus 100 ms of looper time must take well under the 2000 ms delay, so
            // neither tap blocks on its look-up.
            assertTrue("the map waits for the address", System.currentTimeMillis() - tapped < 1000);
            List<Marker> markers = googleMap.getMarkers();
            // The second tap leaves one marker, at HARBOUR, not two.
            assertEquals(1, markers.size());
            assertEquals(R.drawable.ic_point_a, markers.get(0).getIcon().getResourceId());
            assertEquals(HARBOUR.latitude, markers.get(0).getPosition().latitude, 0.001);
            assertEquals(HARBOUR.longitude, markers.get(0).getPosition().longitude, 0.001);
            // both look-ups answer; only the current marker's address is kept
            AppHost.waitFor(() -> System.currentTimeMillis() - tapped > 3000);
        }

        // itTitle acts as Done; the expected text is the address geocoded for HARBOUR, not OAK.
        map.findViewById(R.id.itTitle).performClick();
        finishPick(map);
        assertEquals("Harbour Road 5, Riverton, Northland", text(search, R.id.tvPointA));
        assertEquals(HARBOUR.latitude, GlobalAddressPoint.get().getAddressPoint().getCoordinate().getLat(), 0.001);
    }

    @Test
    public void doneBeforeTheAddressIsKnownNamesThePointAndBackReturnsNone() {
        FromMapActivity map = openMap(R.id.tvPointB);
        tap(map, OAK);
        // Without the slow geocoder, Done follows the tap at once, so the point is expected to
        // carry the fixed map-point name rather than an address.
        assertEquals(R.drawable.ic_point_b, googleMap.getMarkers().get(0).getIcon().getResourceId());
        map.findViewById(R.id.itTitle).performClick();
        // The point is read before finishPick, which runs the search screen's return path.
        AddressPoint point = GlobalAddressPoint.get().getAddressPoint();
        finishPick(map);
        assertEquals("Точка на карте", text(search, R.id.tvPointB));
        assertEquals(OAK.latitude, point.getCoordinate().getLat(), 0.001);

        // A second pick on B is left with Back: the test expects no point stored and the label
        // from the first pick kept.
        map = openMap(R.id.tvPointB);
        tap(map, OAK);
        map.findViewById(R.id.btnBack).performClick();
        finishPick(map);
        assertNull(GlobalAddressPoint.get().getAddressPoint());
        assertEquals("Точка на карте", text(search, R.id.tvPointB));
    }

    /** Opens the address screen from the point, then the map picker from its from-map button. */
    private FromMapActivity openMap(int pointId) {
        address = openAddress(search, pointId);
        address.findViewById(R.id.fromMap).performClick();
        // The intent is kept so that finishPick can deliver the picker's result for this same
        // request.
        pick = shadowOf(address).getNextStartedActivity();
        FromMapActivity map = AppHost.start(FromMapActivity.class, pick);
        // Reset so the wait below ends only once this picker's own map is ready, not a previous
        // one.
        googleMap = null;
        fragment(map).getMapAsync(m -> googleMap = m);
        AppHost.waitFor(() -> googleMap != null);
        return map;
    }

    /** The picker finishes; the address screen gets its result and finishes; the search gets its result. */
    private void finishPick(FromMapActivity map) {
        assertTrue(map.isFinishing());
        // The result code is passed on with no data; the address screen receives it as the answer
        // to pick.
        shadowOf(address).receiveResult(pick, shadowOf(map).getResultCode(), null);
        returnFrom(search, address);
    }

    private static MapFragment fragment(FromMapActivity map) {
        return (MapFragment) map.getFragmentManager().findFragmentById(R.id.map);
    }

    private static View mapView(FromMapActivity map) {
        return fragment(map).getView();
    }

    private void tap(FromMapActivity map, LatLng where) {
        // The coordinates become pixels in the map view from the map's current camera.
        Point p = googleMap.getProjection().toScreenLocation(where);
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms later at the same pixel make a short tap rather than a drag or a
        // long press.
        mapView(map).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        mapView(map).dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
    }
}
