/*
 * Tests PlacesActivity, the list of saved places, with places written straight into PlacesDatabase
 * beforehand. The tests cover ordering with the newest first, a tap starting a route search from
 * the user's location, renaming and deleting from the long-press dialog, the pen's tick mode with
 * its counter, Cancel and Remove, and ticks that stay with their place while the list recycles its
 * rows. Each check looks at both sides: rows() reads what the list shows on screen, and names()
 * reads what the database holds, in the database's own order.
 */
package info.talbenia.android.screens.places;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import info.talbenia.android.AppGeoUserLocation;
import info.talbenia.android.AppHost;
import info.talbenia.android.R;
import info.talbenia.android.database.PlacesDatabase;
import info.talbenia.android.database.entity.DatabaseEntityPlace;
import info.talbenia.android.screens.findroute.SearchRouteActivity;
import info.talbenia.android.screens.findroute.objects.SearchOptimalFromFavouritePlace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlacesActivityTest {

    /**
     * One application context, used for every database call.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppHost.ensureServer();
        AppHost.freshStart();
    }

    @Test
    public void placesShowNewestFirstAndATapSearchesARouteFromMyLocationToThePlace() {
        PlacesDatabase.add(app, "Home", "Mill Street 12, Riverton", new LatLng(55.733, 37.6012));
        // Work is added after Home, so a newest-first list puts Work on top.
        PlacesDatabase.add(app, "Work", "Harbour Road 5, Riverton", new LatLng(55.7508, 37.6305));
        // With a location set, the search screen begins at "My location".
        AppGeoUserLocation.setLocation(AppHost.giveLocation(55.7672, 37.599));

        PlacesActivity screen = AppHost.start(PlacesActivity.class);
        // rows() gives the name and then the address of each visible row, so four entries mean two
        // rows.
        assertEquals(Arrays.asList("Work", "Harbour Road 5, Riverton", "Home", "Mill Street 12, Riverton"), rows(screen));
        AppHost.tapRow(list(screen), "Home");
        // peekNextStartedActivity leaves the intent queued, so AppHost.follow below can still
        // start the search screen from it.
        SearchOptimalFromFavouritePlace place = (SearchOptimalFromFavouritePlace) shadowOf(screen).peekNextStartedActivity().getSerializableExtra("searchFromFavourites");
        // A delta of 0 demands the exact doubles that were saved.
        assertEquals(55.733, place.getCoordinate().getLat(), 0);
        assertEquals(37.6012, place.getCoordinate().getLon(), 0);
        SearchRouteActivity search = (SearchRouteActivity) AppHost.follow(screen);
        assertTrue(AppHost.texts(search).containsAll(Arrays.asList("My location", "Home")));
    }

    @Test
    public void aLongPressRenamesOrDeletesThePlaceAndWithNoPlacesTheMessageShows() {
        PlacesDatabase.add(app, "Home", "Mill Street 12, Riverton", new LatLng(55.733, 37.6012));
        PlacesDatabase.add(app, "Work", "Harbour Road 5, Riverton", new LatLng(55.7508, 37.6305));
        PlacesActivity screen = AppHost.start(PlacesActivity.class);

        longPress(screen, "Home").findViewById(R.id.llRenameFav).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.editTextRenamePlace)).setText("  Gym ");
        // The name was typed with spaces around it, and the check below expects it stored trimmed.
        rename.findViewById(R.id.btnOkay).performClick();
        AppHost.pass(100);
        // The renamed place keeps its position, so renaming does not count as a new entry.
        assertEquals(Arrays.asList("Work", "Gym"), names());
        assertTrue(rows(screen).contains("Gym"));

        longPress(screen, "Work").findViewById(R.id.llRenameFav).performClick();
        rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.editTextRenamePlace)).setText(" ");
        // A name made only of spaces is stored as "No name".
        rename.findViewById(R.id.btnOkay).performClick();
        assertEquals(Arrays.asList("No name", "Gym"), names());

        longPress(screen, "Gym").findViewById(R.id.llDeleteFav).performClick();
        AppHost.pass(100);
        assertEquals(Arrays.asList("No name"), names());
        // The remaining row still shows its original address; renaming changed only the name.
        assertEquals(Arrays.asList("No name", "Harbour Road 5, Riverton"), rows(screen));

        longPress(screen, "No name").findViewById(R.id.llDeleteFav).performClick();
        AppHost.pass(100);
        // With the last place gone the empty message appears and the pen is hidden.
        assertTrue(AppHost.texts(screen).contains("You have no saved places yet"));
        assertFalse(screen.findViewById(R.id.placesEditPen).isShown());
    }

    @Test
    public void thePenTicksPlacesCountsThemAndRemovesExactlyTheTickedOnesOrCancels() {
        // A to D are added in order, so D is the newest and comes first.
        for (String name : new String[]{"A", "B", "C", "D"}) PlacesDatabase.add(app, name, name + " street", new LatLng(55.75, 37.6));
        PlacesActivity screen = AppHost.start(PlacesActivity.class);
        TextView label = screen.findViewById(R.id.placesSelectedLabel);
        View remove = screen.findViewById(R.id.btnRemove);

        screen.findViewById(R.id.placesEditPen).performClick();
        AppHost.pass(100);
        // Entering tick mode starts the count at 0 with Remove disabled until something is ticked.
        assertEquals("Selected: 0", label.getText().toString());
        assertFalse(remove.isEnabled());
        AppHost.tapRow(list(screen), "D");
        AppHost.tapRow(list(screen), "B");
        AppHost.tapRow(list(screen), "C");
        // Tapping C a second time unticks it, leaving D and B ticked, so the count reads 2.
        AppHost.tapRow(list(screen), "C");
        assertEquals("Selected: 2", label.getText().toString());
        assertTrue(remove.isEnabled());
        screen.findViewById(R.id.btnCancel).performClick();
        AppHost.pass(400);
        // Cancel leaves the database untouched, in its original newest-first order.
        assertEquals(Arrays.asList("D", "C", "B", "A"), names());
        assertFalse(label.isShown());
        assertTrue(screen.findViewById(R.id.placesEditPen).isShown());
        assertFalse(screen.findViewById(R.id.bottomButtonsPanel).isShown());

        screen.findViewById(R.id.placesEditPen).performClick();
        AppHost.pass(100);
        // Re-entering tick mode starts from zero, so ticks from the cancelled round do not carry
        // over.
        assertEquals("Selected: 0", label.getText().toString());
        AppHost.tapRow(list(screen), "A");
        AppHost.tapRow(list(screen), "C");
        assertEquals("Selected: 2", label.getText().toString());
        remove.performClick();
        AppHost.pass(400);
        // Exactly the ticked A and C are gone; D and B keep their order.
        assertEquals(Arrays.asList("D", "B"), names());
        assertEquals(Arrays.asList("D", "D street", "B", "B street"), rows(screen));
        assertTrue(screen.findViewById(R.id.placesEditPen).isShown());

        // Outside tick mode a tap opens the route search again instead of ticking.
        AppHost.tapRow(list(screen), "B");
        assertTrue(AppHost.follow(screen) instanceof SearchRouteActivity);
    }

    @Test
    public void aTickStaysWithItsPlaceWhenTheListScrolls() {
        // Place 30 is added last, so it is the top row when the screen opens.
        for (int i = 1; i <= 30; i++) PlacesDatabase.add(app, "Place " + i, i + " Long Street", new LatLng(55.75, 37.6));
        PlacesActivity screen = AppHost.start(PlacesActivity.class);
        screen.findViewById(R.id.placesEditPen).performClick();
        AppHost.pass(100);
        AppHost.tapRow(list(screen), "Place 30");

        // the ticked place scrolls away, and its row is needed for a place further down
        list(screen).scrollListBy(list(screen).getChildAt(0).getHeight() * 2);
        // The list was scrolled by two row heights, which moves the ticked top row off screen so
        // its view can be reused for a row lower down.
        AppHost.pass(100);
        assertFalse(rows(screen).contains("Place 30"));
        // The count still reads 1, so the tick belongs to the place and not to the recycled row
        // view.
        assertEquals("Selected: 1", ((TextView) screen.findViewById(R.id.placesSelectedLabel)).getText().toString());
        screen.findViewById(R.id.btnRemove).performClick();
        AppHost.pass(400);
        assertEquals(29, names().size());
        // Remove deletes Place 30 even though its row is no longer on screen.
        assertFalse(names().contains("Place 30"));
    }

    private static ListView list(PlacesActivity screen) {
        return screen.findViewById(R.id.list);
    }

    /** Name and address of each row the list shows, top to bottom. */
    private static List<String> rows(PlacesActivity screen) {
        // Waits first so that pending layout has finished before the children are read.
        AppHost.pass(100);
        List<String> rows = new ArrayList<>();
        // When the list itself is hidden, as in the empty state, the result is an empty list.
        for (int i = 0; list(screen).isShown() && i < list(screen).getChildCount(); i++) {
            rows.add(((TextView) list(screen).getChildAt(i).findViewById(R.id.itName)).getText().toString());
            rows.add(((TextView) list(screen).getChildAt(i).findViewById(R.id.itAdress)).getText().toString());
        }
        return rows;
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        // Keeps the order PlacesDatabase.getAll returns, which the tests expect to be newest
        // first.
        for (DatabaseEntityPlace place : PlacesDatabase.getAll(app)) names.add(place.getName());
        return names;
    }

    private static Dialog longPress(PlacesActivity screen, String place) {
        AppHost.pass(100);
        // Returns the latest dialog, which is the one this long press opened.
        AppHost.row(list(screen), place).performLongClick();
        return ShadowDialog.getLatestDialog();
    }
}
