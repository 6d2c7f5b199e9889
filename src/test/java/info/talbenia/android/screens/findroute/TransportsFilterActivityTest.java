/*
 * Checks the transport type filter screen. It tests that the switches narrow the route search, and
 * that the search reruns on return only when the selection differs from the saved one. It also
 * checks the filter's own change tracking and its CSV output. The screen is opened from the search
 * screen's settings button and closed with its back button, then its result is passed back with
 * the helper from the search tests. Switch taps are read back through
 * GlobalTransportsFilter.get().
 */
package info.talbenia.android.screens.findroute;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import info.talbenia.android.AppHost;
import info.talbenia.android.R;
import info.talbenia.android.database.RoutesDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static info.talbenia.android.screens.findroute.SearchRouteActivityTest.MILL;
import static info.talbenia.android.screens.findroute.SearchRouteActivityTest.OAK;
import static info.talbenia.android.screens.findroute.SearchRouteActivityTest.tiles;
import static info.talbenia.android.screens.findroute.SearchRouteActivityTest.waitForTiles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TransportsFilterActivityTest {

    @Before
    public void setUp() {
        AppHost.ensureServer();
        AppHost.freshStart();
    }

    @Test
    public void theChosenTypesFilterTheSearchWhichRerunsOnlyWhenTheFilterChanged() {
        // One history row lets a single tap start a search between the two fixed points; with
        // every type on, it gives two tiles.
        RoutesDatabase.addIfNotTheSame(RuntimeEnvironment.getApplication(), MILL, OAK);
        SearchRouteActivity search = AppHost.start(SearchRouteActivity.class);
        LinearLayout rows = search.findViewById(R.id.historyPanelContainer).findViewById(R.id.innerContentContainer);
        rows.getChildAt(0).performClick();
        assertEquals(2, waitForTiles(search, 2).size());

        TransportsFilterActivity filter = openFilter(search);
        List<Switch> switches = filter.getSwitches();
        List<String> tags = new ArrayList<>();
        for (Switch sw : switches) {
            tags.add((String) sw.getTag());
            assertTrue(sw.isChecked());
        }
        // Switch tags run from 1 to 9 in list order, so switch index i carries type i + 1. All
        // switches start on.
        assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9"), tags);
        for (Switch sw : switches) {
            // Every switch except types 3, 4 and 5 is turned off by a click, and the shared filter
            // reflects it at once.
            if (!Arrays.asList("3", "4", "5").contains(sw.getTag())) sw.performClick();
        }
        assertEquals(new HashSet<>(Arrays.asList(3, 4, 5)), GlobalTransportsFilter.get().getSelected());
        returnFrom(search, filter);
        assertEquals(Arrays.asList("7", "51 min", "via Tannery"), waitForTiles(search, 1).get(0));

        // Reopening shows the saved state. Clicking type 4 twice leaves the selection as it was,
        // so the search must not rerun on return: the first tile is the same view object half a
        // second later.
        filter = openFilter(search);
        assertFalse(filter.getSwitches().get(0).isChecked());
        assertTrue(filter.getSwitches().get(2).isChecked());
        filter.getSwitches().get(3).performClick();
        filter.getSwitches().get(3).performClick();
        View shown = tiles(search).getChildAt(0);
        returnFrom(search, filter);
        AppHost.pass(500);
        assertSame(shown, tiles(search).getChildAt(0));

        filter = openFilter(search);
        // Turning off types 4 and 5 leaves only type 3. The search then finds nothing and shows
        // the not-found message with no tiles.
        filter.getSwitches().get(3).performClick();
        filter.getSwitches().get(4).performClick();
        returnFrom(search, filter);
        // the metro alone: no ride, and the points are too far apart for a walk
        View notFound = search.findViewById(R.id.notFoundMessage);
        AppHost.waitFor(() -> notFound.getVisibility() == View.VISIBLE);
        assertEquals(0, tiles(search).getChildCount());
    }

    @Test
    public void theFilterTellsAChangeFromWhenItWasSavedAndListsTheTypes() {
        GlobalTransportsFilter filter = GlobalTransportsFilter.get();
        // A change followed by its undo compares equal to the saved state, so isStateChanged looks
        // at the selection, not at whether change was called.
        filter.saveState();
        filter.change(3, false);
        assertTrue(filter.isStateChanged());
        filter.change(3, true);
        assertFalse(filter.isStateChanged());

        // With only type 5 on, the CSV is "5". With type 3 added, the order of the two is not
        // asserted, so the parts are compared as a set. With all types off, the CSV is an empty
        // string.
        for (int type = 1; type <= 9; type++) filter.change(type, type == 5);
        assertEquals("5", filter.getSelectedCSV());
        filter.change(3, true);
        assertEquals(new HashSet<>(Arrays.asList("3", "5")), new HashSet<>(Arrays.asList(filter.getSelectedCSV().split(","))));
        filter.change(3, false);
        filter.change(5, false);
        assertEquals("", filter.getSelectedCSV());
    }

    private static TransportsFilterActivity openFilter(SearchRouteActivity search) {
        search.findViewById(R.id.transportTypesSettings).performClick();
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(TransportsFilterActivity.class.getName(), next.getComponent().getClassName());
        return AppHost.start(TransportsFilterActivity.class, next);
    }

    private static void returnFrom(SearchRouteActivity search, TransportsFilterActivity filter) {
        // The back button closes the filter screen before its result is handed back, since the
        // shared helper asserts that the screen is finishing.
        filter.findViewById(R.id.btnBack).performClick();
        SearchRouteActivityTest.returnFrom(search, filter);
    }
}
