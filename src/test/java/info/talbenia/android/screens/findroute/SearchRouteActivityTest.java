/*
 * Drives the route search screen under Robolectric against a test server run through AppHost. The
 * tests check which texts the two point fields show, which result tiles appear, what the route
 * history store keeps and which screen a tap opens. Each test starts from AppHost.freshStart with
 * the server up, and tests that stop the server rely on the @After method to bring it back. The
 * static helpers at the end open the address picker, hand a finished screen's result back, and
 * read tile texts and the loading state. The other test classes import them, so their names and
 * signatures are shared.
 */
package info.talbenia.android.screens.findroute;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import info.talbenia.android.AppGeoUserLocation;
import info.talbenia.android.AppHost;
import info.talbenia.android.AppResources;
import info.talbenia.android.R;
import info.talbenia.android.database.RoutesDatabase;
import info.talbenia.android.database.entity.DatabaseEntityOptimalRouteHistory;
import info.talbenia.android.screens.findroute.objects.AddressPoint;
import info.talbenia.android.screens.findroute.objects.QuickOptimalData;
import info.talbenia.android.screens.findroute.objects.SearchOptimalFromFavouritePlace;
import info.talbenia.android.screens.findroute.searchaddress.SearchAddressActivity;
import info.talbenia.android.screens.map.MapActivity;
import info.talbenia.android.server.entity.EntityCoordinate;
import info.talbenia.android.server.entity.EntityOptimalData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchRouteActivityTest {

    /**
     * Fixed points that the transport filter tests import too; the tile texts expected in the
     * tests depend on these coordinates and names.
     */
    static final AddressPoint MILL = new AddressPoint(new EntityCoordinate(55.733, 37.6012), "Mill Street 12");
    static final AddressPoint OAK = new AddressPoint(new EntityCoordinate(55.7672, 37.599), "Oak Avenue 3");
    static final AddressPoint HARBOUR = new AddressPoint(new EntityCoordinate(55.7508, 37.6305), "Harbour Road 5");

    /**
     * Application context used to read and fill the route history store directly.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The server is brought up before the fresh start, so each test begins with it running
        // even if an earlier test stopped it.
        AppHost.ensureServer();
        AppHost.freshStart();
    }

    @After
    public void restartServer() {
        // Some tests call AppHost.stopServer. This puts the server back so the next test, in this
        // class or another, does not start without it.
        AppHost.ensureServer();
    }

    @Test
    public void searchFromMyLocationToAPickedAddressShowsTilesStoresHistoryAndOpensTheMap() {
        // A known user location makes point A default to My location, as the first assertion
        // checks.
        AppGeoUserLocation.setLocation(AppHost.giveLocation(55.733, 37.6012));
        SearchRouteActivity search = AppHost.start(SearchRouteActivity.class);
        assertEquals("My location", text(search, R.id.tvPointA));

        Activity address = openAddress(search, R.id.tvPointB);
        ((TextView) address.findViewById(R.id.textBox)).setText("Oak Avenue 3");
        // Suggestions arrive asynchronously, so the test waits for the first row before clicking
        // it. Clicking a suggestion finishes the picker by itself, which is awaited next.
        LinearLayout suggestions = address.findViewById(R.id.googlePlacesPanel).findViewById(R.id.innerContentContainer);
        AppHost.waitFor(() -> suggestions.getChildCount() > 0);
        suggestions.getChildAt(0).performClick();
        AppHost.waitFor(address::isFinishing);
        returnFrom(search, address);

        assertEquals("Oak Avenue 3", text(search, R.id.tvPointB));
        // Two tiles are expected. Each tile's texts are read depth first, so the first tile gives
        // its first text, then its duration and its via line.
        List<List<String>> tiles = waitForTiles(search, 2);
        assertEquals(Arrays.asList("12", "19 min", "via Mill Street"), tiles.get(0));
        assertEquals("7", tiles.get(1).get(0));
        // Icon types of the first tile's strip, in strip order.
        assertEquals(Arrays.asList(0, 1, 0), icons(search, 0));
        assertFalse(loading(search));

        // A search that produced results has stored exactly one history row, flagged as starting
        // from the user's location.
        List<DatabaseEntityOptimalRouteHistory> history = RoutesDatabase.getAll(app);
        assertEquals(1, history.size());
        assertTrue(history.get(0).isMyA());
        assertEquals("Oak Avenue 3", history.get(0).getTextB());

        ((ViewGroup) tiles(search).getChildAt(1)).getChildAt(0).performClick();
        // The tap on the first child of the second tile should start the map in navigation mode
        // with both points, with A still marked as the user's location. It should also store that
        // tile's index, 1, as the selected route.
        Intent map = shadowOf(search).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertTrue(map.getBooleanExtra("navigationMode", false));
        assertEquals("Oak Avenue 3", ((AddressPoint) map.getSerializableExtra("b")).getName());
        assertTrue(((AddressPoint) map.getSerializableExtra("a")).getUserLocation());
        assertEquals(1, GlobalOptimalResults.getSelectedIndex());
    }

    @Test
    public void aHistoryRowFillsBothPointsAndSearchesAndSwapSearchesBackAgain() {
        // Two history rows are written before the screen starts; the newest, Oak to Harbour, is
        // listed first.
        RoutesDatabase.addIfNotTheSame(app, MILL, OAK);
        RoutesDatabase.addIfNotTheSame(app, OAK, HARBOUR);
        SearchRouteActivity search = AppHost.start(SearchRouteActivity.class);
        LinearLayout rows = search.findViewById(R.id.historyPanelContainer).findViewById(R.id.innerContentContainer);
        assertEquals(Arrays.asList("Oak Avenue 3", "Harbour Road 5"), texts(rows.getChildAt(0)));

        // The second row, the older Mill to Oak, fills both points, hides the history panel and
        // starts a search at once.
        rows.getChildAt(1).performClick();
        assertEquals("Mill Street 12", text(search, R.id.tvPointA));
        assertEquals("Oak Avenue 3", text(search, R.id.tvPointB));
        assertEquals(View.GONE, search.findViewById(R.id.historyPanel).getVisibility());
        assertEquals("12", waitForTiles(search, 2).get(0).get(0));
        // The search adds its own row, giving three, because the pair is not the newest row even
        // though it is already further down the list.
        assertEquals(3, RoutesDatabase.getAll(app).size());

        // Swapping exchanges the two texts and runs a new search. The via line follows the new
        // direction, and the newest history row holds the swapped pair.
        search.findViewById(R.id.swapAddresses).performClick();
        assertEquals("Oak Avenue 3", text(search, R.id.tvPointA));
        assertEquals("Mill Street 12", text(search, R.id.tvPointB));
        assertEquals(Arrays.asList("12", "19 min", "via Oak Avenue"), waitForTiles(search, 2).get(0));
        DatabaseEntityOptimalRouteHistory newest = RoutesDatabase.getAll(app).get(0);
        assertEquals(Arrays.asList("Oak Avenue 3", "Mill Street 12"), Arrays.asList(newest.getTextA(), newest.getTextB()));
    }

    @Test
    public void fromAFavouritePlaceItSearchesFromMyLocationAndLoadsMoreWhileRoomIsLeft() {
        AppGeoUserLocation.setLocation(AppHost.giveLocation(55.733, 37.6012));
        // A favourite place passed in the intent becomes point B under its own name, and A falls
        // back to My location.
        SearchOptimalFromFavouritePlace place = new SearchOptimalFromFavouritePlace();
        place.setName("Harbour");
        place.setCoordinate(HARBOUR.getCoordinate());
        SearchRouteActivity search = AppHost.start(SearchRouteActivity.class,
                new Intent(app, SearchRouteActivity.class).putExtra("searchFromFavourites", place));
        assertEquals("My location", text(search, R.id.tvPointA));
        assertEquals("Harbour", text(search, R.id.tvPointB));

        // Five tiles are awaited, then another second passes to confirm the count stays at five.
        // The results store reports two loaded pages and five routes.
        waitForTiles(search, 5);
        AppHost.pass(1000);
        assertEquals(5, tiles(search).getChildCount());
        assertEquals(2, GlobalOptimalResults.getOffset());
        assertEquals(5, GlobalOptimalResults.getListSize());
    }

    @Test
    public void resultsHandedOverByTheQuickPanelShowWithoutARequest() {
        // Ready results from the quick panel: one route with no segments, a time of 125 and a
        // distance of 150, which the tile is expected to show as 2 min, on foot.
        QuickOptimalData quick = new QuickOptimalData();
        quick.setPointA(new com.google.android.gms.maps.model.LatLng(55.733, 37.6012));
        quick.setPointB(OAK.getCoordinate());
        quick.setAddress("Oak Avenue 3");
        quick.setOptimalData(new Gson().fromJson("{\"resultCount\":1,\"optimalRoutes\":[{\"segments\":[],\"time\":125,\"distance\":150}]}",
                EntityOptimalData.class));
        SearchRouteActivity search = AppHost.start(SearchRouteActivity.class,
                new Intent(app, SearchRouteActivity.class).putExtra("quickOptimalData", quick));

        assertEquals("My location", text(search, R.id.tvPointA));
        assertEquals("Oak Avenue 3", text(search, R.id.tvPointB));
        assertEquals(Arrays.asList(Arrays.asList("2 min", "On foot all the way")), tileTexts(search));
        // No loading indicator and no history row: handed-over results skip the request and are
        // not stored.
        assertFalse(loading(search));
        assertTrue(RoutesDatabase.getAll(app).isEmpty());
    }

    @Test
    public void serverTroubleShowsNoInternetAndStopsLoading() {
        RoutesDatabase.addIfNotTheSame(app, MILL, OAK);
        SearchRouteActivity search = AppHost.start(SearchRouteActivity.class);
        // The server is stopped after the screen opens and before the history row is tapped, so
        // the search request itself is what fails.
        AppHost.stopServer();
        LinearLayout rows = search.findViewById(R.id.historyPanelContainer).findViewById(R.id.innerContentContainer);
        rows.getChildAt(0).performClick();
        // The indicator is visible right after the tap. The error text then appears, the indicator
        // goes away and no tiles are added.
        assertTrue(loading(search));
        AppHost.waitFor(() -> AppHost.texts(search).contains("No internet connection"));
        assertFalse(loading(search));
        assertEquals(0, tiles(search).getChildCount());
    }

    @Test
    public void myLocationForBothPointsClearsTheOtherPointAndDoesNotSearch() {
        AppGeoUserLocation.setLocation(AppHost.giveLocation(55.733, 37.6012));
        SearchRouteActivity search = AppHost.start(SearchRouteActivity.class);

        // Picking My location for B while A already holds it moves it: A reverts to its From
        // placeholder. Picking it for A again moves it back and clears B to To.
        Activity address = openAddress(search, R.id.tvPointB);
        address.findViewById(R.id.myGeopositionButton).performClick();
        returnFrom(search, address);
        assertEquals("From", text(search, R.id.tvPointA));
        assertEquals("My location", text(search, R.id.tvPointB));

        address = openAddress(search, R.id.tvPointA);
        address.findViewById(R.id.myGeopositionButton).performClick();
        returnFrom(search, address);
        assertEquals("My location", text(search, R.id.tvPointA));
        assertEquals("To", text(search, R.id.tvPointB));

        // With only one point set, a full second passes without any loading and nothing is written
        // to history.
        AppHost.pass(1000);
        assertFalse(loading(search));
        assertTrue(RoutesDatabase.getAll(app).isEmpty());
    }

    @Test
    public void historyKeepsTheLastFiveNewestFirstAndSkipsARepeatOfTheNewest() {
        // Seven points, P0 to P6, a hundredth of a degree apart. The pairs P0 to P1 through P0 to
        // P6 are added in order. Then P0 to P6 is added again, which repeats the newest row and is
        // skipped.
        AddressPoint[] points = new AddressPoint[7];
        for (int i = 0; i < points.length; i++) {
            points[i] = new AddressPoint(new EntityCoordinate(55.70 + i * 0.01, 37.6), "P" + i);
        }
        for (int i = 1; i < points.length; i++) {
            RoutesDatabase.addIfNotTheSame(app, points[0], points[i]);
        }
        RoutesDatabase.addIfNotTheSame(app, points[0], points[6]);
        // Six distinct rows were added but only five are kept, newest first, so P1 was dropped.
        assertEquals(Arrays.asList("P6", "P5", "P4", "P3", "P2"), textsB());

        // P0 to P5 is not the newest pair (P6 is), so it is added: P5, P6, P5, P4, P3. The same
        // coordinate as My location differs by its flag, so it is added too. It pushes out P3 and
        // becomes the newest row, with isMyA set.
        RoutesDatabase.addIfNotTheSame(app, points[0], points[5]);
        RoutesDatabase.addIfNotTheSame(app, new AddressPoint(points[0].getCoordinate(), true, "My location"), points[5]);
        assertEquals(Arrays.asList("P5", "P5", "P6", "P5", "P4"), textsB());
        assertTrue(RoutesDatabase.getAll(app).get(0).isMyA());
    }

    @Test
    public void addressPointsAreEqualOnlyWithTheSameFlagNameAndCoordinate() {
        // Equality compares the my-location flag, the name and the coordinate by value, not by
        // instance. A point built from a name alone equals another such point but not one with a
        // coordinate, in either direction. A null argument gives false.
        EntityCoordinate c = new EntityCoordinate(55.733, 37.6012);
        AddressPoint p = new AddressPoint(c, false, "Mill");
        assertTrue(p.equals(new AddressPoint(new EntityCoordinate(55.733, 37.6012), false, "Mill")));
        assertFalse(p.equals(new AddressPoint(c, true, "Mill")));
        assertFalse(p.equals(new AddressPoint(c, false, "Oak")));
        assertFalse(p.equals(new AddressPoint(new EntityCoordinate(55.733, 37.6013), false, "Mill")));
        assertFalse(p.equals(new AddressPoint("Mill")));
        assertFalse(new AddressPoint("Mill").equals(p));
        assertTrue(new AddressPoint("Mill").equals(new AddressPoint("Mill")));
        assertFalse(p.equals((AddressPoint) null));
    }

    @Test
    public void theResultsCountLoadedPagesAndAnIndexPastTheEndGivesNoRoute() {
        // One page of three routes with resultCount 5 is appended twice. The offset counts
        // appends, giving 2, and the list holds 3 + 3 = 6 routes at indexes 0 to 5.
        EntityOptimalData page = new Gson().fromJson("{\"resultCount\":5,\"optimalRoutes\":[{\"segments\":[],\"time\":60},{\"segments\":[],\"time\":70},{\"segments\":[],\"time\":80}]}",
                EntityOptimalData.class);
        GlobalOptimalResults.append(page);
        GlobalOptimalResults.append(page);
        assertEquals(2, GlobalOptimalResults.getOffset());
        assertEquals(6, GlobalOptimalResults.getListSize());
        // Index 6 is one past the last route and 7 is further out; both give null rather than
        // throwing. clear then resets the page offset to 0.
        assertNull(GlobalOptimalResults.get(6));
        GlobalOptimalResults.setSelectedIndex(7);
        assertNull(GlobalOptimalResults.getSelectedRoute());
        GlobalOptimalResults.clear();
        assertEquals(0, GlobalOptimalResults.getOffset());
    }

    // --- helpers shared with the other tests of this package ---

    public static Activity openAddress(SearchRouteActivity search, int pointId) {
        // Clicking a point field should start the address picker. Robolectric only records started
        // activities, so the recorded intent is used to start that screen here.
        search.findViewById(pointId).performClick();
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchAddressActivity.class.getName(), next.getComponent().getClassName());
        return AppHost.start(SearchAddressActivity.class, next);
    }

    /** Hands the finished screen's result back to the search screen, as Android does. */
    public static void returnFrom(SearchRouteActivity search, Activity finished) {
        // The finished screen must already be finishing. Its own starting intent is passed as the
        // request, along with its result code and result intent.
        assertTrue(finished.isFinishing());
        shadowOf(search).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        AppHost.waitFor(() -> true);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static LinearLayout tiles(SearchRouteActivity search) {
        return search.findViewById(R.id.optimalResultPanel).findViewById(R.id.content);
    }

    static boolean loading(SearchRouteActivity search) {
        return search.findViewById(R.id.optimalResultPanel).findViewById(R.id.loadingIndicator).getVisibility() == View.VISIBLE;
    }

    static List<List<String>> tileTexts(SearchRouteActivity search) {
        List<List<String>> result = new ArrayList<>();
        // Tiles are read in view order, each as the list of its non-empty texts.
        for (int i = 0; i < tiles(search).getChildCount(); i++) result.add(texts(tiles(search).getChildAt(i)));
        return result;
    }

    static List<List<String>> waitForTiles(SearchRouteActivity search, int count) {
        // Waits until exactly count tiles are shown and the loading indicator is hidden, so a
        // panel still loading more pages is not read too early.
        AppHost.waitFor(() -> tiles(search).getChildCount() == count && !loading(search));
        return tileTexts(search);
    }

    /** The transport type of each icon in a tile's strip, arrows left out. */
    private List<Integer> icons(SearchRouteActivity search, int tile) {
        // Each ImageView's drawable is matched against the icon resource of every type from 0 to
        // 9, and each matching type is added. An icon whose resource is shared by two types would
        // be listed twice, and an unknown icon not at all.
        ViewGroup strip = tiles(search).getChildAt(tile).findViewById(R.id.llMovesContainer);
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (!(strip.getChildAt(i) instanceof ImageView)) continue;
            Drawable icon = ((ImageView) strip.getChildAt(i)).getDrawable();
            for (int type = 0; type <= 9; type++) {
                if (shadowOf(icon).getCreatedFromResId() == AppResources.getTransportTypeIconResourceId(type, search)) types.add(type);
            }
        }
        return types;
    }

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A TextView's own text comes before its children's, giving a depth-first pre-order list.
        // Empty texts are skipped, so blank views do not take positions.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    private List<String> textsB() {
        List<String> texts = new ArrayList<>();
        // Second-point texts of the history rows, in the order the store returns them, which the
        // history test expects to be newest first.
        for (DatabaseEntityOptimalRouteHistory row : RoutesDatabase.getAll(app)) texts.add(row.getTextB());
        return texts;
    }
}
