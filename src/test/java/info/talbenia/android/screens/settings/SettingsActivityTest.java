/*
 * Robolectric checks of the settings screen, each starting from a stored city (id 1, Riverton in
 * Northland) written in setUp. The first test reads the four row labels, then drives the city
 * dialog (Cancel, then a pick with Apply), the map-type dialog, the profile row and the left menu,
 * ending on the map that the menu opens. The second test goes through the three map-type rows in
 * turn and checks the label and which check mark shows. Both tests read the "option"
 * SharedPreferences the screen writes. The helpers find a dialog's view by its fragment tag and
 * tap list rows by their text.
 */
package info.talbenia.android.screens.settings;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import info.talbenia.android.AppHost;
import info.talbenia.android.R;
import info.talbenia.android.screens.map.MapActivity;
import info.talbenia.android.server.entity.EntityCity;
import info.talbenia.android.utils.PhoneResources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * The application context, used for the same SharedPreferences file the screen writes, so the
     * tests can read stored choices directly.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppHost.ensureServer();
        AppHost.freshStart();
        // The screen shows country then city, so this JSON should appear as "Northland, Riverton".
        PhoneResources.setCity(app, new Gson().fromJson(
                "{\"id\":1,\"name\":\"Riverton\",\"countryName\":\"Northland\",\"lat\":55.75,\"lon\":37.6,\"zoom\":13}", EntityCity.class));
    }

    @Test
    public void settingsShowTheChoicesAndTheirRowsChangeThem() {
        AppHost.giveLocation(55.75, 37.6);
        SettingsActivity settings = AppHost.start(SettingsActivity.class);
        assertEquals("Northland, Riverton", text(settings, R.id.tvCity));
        // Nothing else has been stored, so these labels are the defaults: English, the normal map
        // type shown as "Map", and an anonymous user.
        assertEquals("English", text(settings, R.id.tvLang));
        assertEquals("Map", text(settings, R.id.tvMapType));
        assertEquals("Anonymous", text(settings, R.id.tvUserName));

        // City: Cancel closes the dialog and keeps the city; Apply stores the picked one.
        View cityDialog = openDialog(settings, R.id.llCity, "SelectCity");
        cityDialog.findViewById(R.id.btnCancel).performClick();
        // The label is read only after the fragment has left the manager, so the check sees the
        // screen after the dialog is gone.
        AppHost.waitFor(() -> settings.getSupportFragmentManager().findFragmentByTag("SelectCity") == null);
        assertEquals("Northland, Riverton", text(settings, R.id.tvCity));
        cityDialog = openDialog(settings, R.id.llCity, "SelectCity");
        ExpandableListView list = cityDialog.findViewById(R.id.dList);
        // Rows can only be tapped once the adapter is set, and the condition waits until the list
        // has one.
        AppHost.waitFor(() -> list.getExpandableListAdapter() != null);
        // Tapping the country row brings its cities into view; tapRow scans only the rows the list
        // has on screen, so "Lakeview" can be found only after "Southland" is tapped.
        tapRow(list, "Southland");
        tapRow(list, "Lakeview");
        cityDialog.findViewById(R.id.btnApply).performClick();
        AppHost.waitFor(() -> settings.getSupportFragmentManager().findFragmentByTag("SelectCity") == null);
        assertEquals("Southland, Lakeview", text(settings, R.id.tvCity));
        // Id 2 is the id CityListActivityTest also expects for Lakeview, so the stored city is the
        // picked one, not the seeded id 1.
        assertEquals(2, PhoneResources.getCity(app).getId());

        // Map type: the choice is stored, shown and used by the map opened from the left menu.
        openDialog(settings, R.id.llMapType, "SelectMapType").findViewById(R.id.llSatelltie).performClick();
        assertEquals("Satellite", text(settings, R.id.tvMapType));
        // The stored value is the GoogleMap constant itself. The fallback 0 is MAP_TYPE_NONE, so a
        // missing key cannot pass as satellite (2).
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, app.getSharedPreferences("option", Context.MODE_PRIVATE).getInt("mapType", 0));

        // The profile row opens the profile.
        settings.findViewById(R.id.llMyWiki).performClick();
        // getNextStartedActivity removes the intent from Robolectric's queue, so the menu step
        // below does not see this start again.
        assertEquals(ProfileActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // The phone's menu key toggles the left menu; the menu button opens it.
        View menuItem = settings.findViewById(R.id.mMap);
        // Two menu-key presses in a row first show and then hide the menu item, which proves the
        // key toggles rather than only opens.
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertTrue(menuItem.isShown());
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertFalse(menuItem.isShown());
        settings.findViewById(R.id.btnMenu).performClick();
        assertTrue(menuItem.isShown());
        menuItem.performClick();
        // The map screen is reached through the intent the menu item started.
        Activity map = AppHost.follow(settings);
        // getMapAsync delivers the map to a callback. A one-element array carries it out of the
        // lambda because captured locals must be effectively final.
        GoogleMap[] ready = new GoogleMap[1];
        ((MapFragment) map.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> ready[0] = m);
        AppHost.waitFor(() -> ready[0] != null);
        assertTrue(map instanceof MapActivity);
        // The map type set in the dialog earlier in this test must reach the map screen through
        // what was stored.
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, ready[0].getMapType());
    }

    @Test
    public void eachMapTypeHasItsLabelAndItsMarkInTheDialog() {
        SettingsActivity settings = AppHost.start(SettingsActivity.class);
        // Each pair holds a dialog row and the id of that row's check mark. The order matches the
        // labels array, so index i names both.
        int[][] rows = {{R.id.llHybrid, R.id.itApply3}, {R.id.llNormal, R.id.itApply}, {R.id.llSatelltie, R.id.itApply2}};
        String[] labels = {"Hybrid", "Map", "Satellite"};
        for (int i = 0; i < rows.length; i++) {
            openDialog(settings, R.id.llMapType, "SelectMapType").findViewById(rows[i][0]).performClick();
            // A map-type row applies on its own tap with no Apply button. The dialog is expected
            // to close, and the wait holds until it has.
            AppHost.waitFor(() -> settings.getSupportFragmentManager().findFragmentByTag("SelectMapType") == null);
            assertEquals(labels[i], text(settings, R.id.tvMapType));
            View dialog = openDialog(settings, R.id.llMapType, "SelectMapType");
            for (int[] row : rows) {
                // Identity comparison picks out the pair chosen in this pass, so exactly that
                // row's mark must be VISIBLE and the other two must not be.
                assertEquals(row == rows[i], dialog.findViewById(row[1]).getVisibility() == View.VISIBLE);
            }
            ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("SelectMapType")).dismiss();
            AppHost.waitFor(() -> settings.getSupportFragmentManager().findFragmentByTag("SelectMapType") == null);
        }
        // The label is read again from what is stored when the screen comes back.
        assertEquals("Satellite", text(AppHost.start(SettingsActivity.class), R.id.tvMapType));
    }

    /**
     * Casts the view found by id to TextView. A wrong id or a view of another type fails the test
     * with an exception instead of a wrong text.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clicks a settings row and returns the root view of the dialog fragment with the given tag.
     */
    private static View openDialog(SettingsActivity settings, int row, String tag) {
        settings.findViewById(row).performClick();
        // A dialog fragment is found by its tag before its view is created, so the condition waits
        // for both the fragment and its view.
        AppHost.waitFor(() -> settings.getSupportFragmentManager().findFragmentByTag(tag) != null
                && settings.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return settings.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** Taps the list row (country or city) that shows the given name. */
    private static void tapRow(ExpandableListView list, String name) {
        // Holds the matching row outside the lambda. When several visible rows show the same text,
        // the last one scanned is kept.
        View[] row = new View[1];
        AppHost.waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView label = list.getChildAt(i).findViewById(R.id.itText);
                // A row without an itText child gives null here and is skipped.
                if (label != null && name.equals(label.getText().toString())) row[0] = list.getChildAt(i);
            }
            return row[0] != null;
        });
        // getPositionForView gives the row's flat position among groups and children. That
        // position and its item id are passed to performItemClick the same way a real tap would
        // report them.
        int position = list.getPositionForView(row[0]);
        list.performItemClick(row[0], position, list.getItemIdAtPosition(position));
        AppHost.waitFor(() -> true);
    }
}
