/*
 * Robolectric checks of the city list shown on first run. The first test searches, clears the
 * search, expands a country, picks Lakeview and presses Next. It then checks the stored city, that
 * the map opens and that a later splash goes straight to the map. The second test stops the
 * server, then removes the network, and expects each state's message and a recovery once both come
 * back.
 */
package info.talbenia.android.screens.splash;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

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

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CityListActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppHost.ensureServer();
        AppHost.freshStart();
    }

    @Test
    public void theUserSearchesPicksACityAndGoesOnToTheMap() {
        CityListActivity screen = AppHost.start(CityListActivity.class);
        ExpandableListView list = screen.findViewById(R.id.list);
        AppHost.waitFor(() -> list.getExpandableListAdapter() != null);
        assertTrue(AppHost.texts(screen).containsAll(Arrays.asList("Northland", "Southland")));
        View next = screen.findViewById(R.id.abNext);
        // Next stays disabled until a city has been picked.
        assertFalse(next.isEnabled());

        ((EditText) screen.findViewById(R.id.etSearch)).setText("LAKE");
        AppHost.waitFor(() -> AppHost.texts(screen).contains("Lakeview"));
        assertFalse(AppHost.texts(screen).contains("Northland"));
        ((EditText) screen.findViewById(R.id.etSearch)).setText("LAKEX");
        AppHost.waitFor(() -> !AppHost.texts(screen).contains("Southland"));
        screen.findViewById(R.id.ivClearSearchButton).performClick();
        AppHost.waitFor(() -> AppHost.texts(screen).contains("Northland"));
        // Clearing empties the field and brings back every country. The groups return collapsed,
        // which is why "Lakeview" is no longer shown.
        assertEquals("", ((EditText) screen.findViewById(R.id.etSearch)).getText().toString());
        assertFalse(AppHost.texts(screen).contains("Lakeview"));

        // Group 1 is the one holding Lakeview, the second country in the list.
        list.expandGroup(1);
        AppHost.waitFor(() -> AppHost.texts(screen).contains("Lakeview"));
        AppHost.tapRow(list, "Lakeview");
        assertEquals(View.VISIBLE, AppHost.row(list, "Lakeview").findViewById(R.id.itApply).getVisibility());
        assertTrue(next.isEnabled());

        next.performClick();
        EntityCity stored = PhoneResources.getCity(app);
        // Arrays.asList compares boxed values with equals, so the literal types (Integer 2, Double
        // 47.5, Integer 14) must match what the getters return.
        assertEquals(Arrays.asList("Lakeview", "Southland", 2, 47.5, 8.2, 14),
                Arrays.asList(stored.getName(), stored.getCountryName(), stored.getId(), stored.getLat(), stored.getLon(), stored.getZoom()));
        assertTrue(AppHost.follow(screen) instanceof MapActivity);
        // The list finishes when it moves on, so Back from the map does not return to it.
        assertTrue(screen.isFinishing());

        while (shadowOf(screen).getNextStartedActivity() != null) ;
        // Robolectric's queue of started activities was emptied just above, so the intent read at
        // the end is the one this splash starts.
        SplashActivity splash = AppHost.start(SplashActivity.class);
        // 3000 ms is the splash delay that SplashActivityTest checks.
        AppHost.pass(3000);
        AppHost.waitFor(splash::isFinishing);
        assertEquals(MapActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serverDownShowsTheNoApiMessageAndOfflineShowsNoInternetThenAsksAgain() {
        // The finally block restarts the server even when an assertion fails, so later tests are
        // not left without it.
        AppHost.stopServer();
        try {
            CityListActivity down = AppHost.start(CityListActivity.class);
            AppHost.waitFor(() -> AppHost.texts(down).contains("Server unavailable, please try later"));

            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The current network is kept so it can be restored after the offline check.
            NetworkInfo network = cm.getActiveNetworkInfo();
            // With no active network the screen counts as offline.
            shadowOf(cm).setActiveNetworkInfo(null);
            CityListActivity offline = AppHost.start(CityListActivity.class);
            AppHost.waitFor(() -> AppHost.texts(offline).contains("No internet connection"));
            shadowOf(cm).setActiveNetworkInfo(network);
            AppHost.ensureServer();
            // Network and server are back, and the offline screen must load the list again within
            // the 10 s passed here, with no user action.
            AppHost.pass(10000);
            ExpandableListView list = offline.findViewById(R.id.list);
            AppHost.waitFor(() -> list.getExpandableListAdapter() != null);
            AppHost.waitFor(() -> AppHost.texts(offline).contains("Southland"));
        } finally {
            AppHost.ensureServer();
        }
    }
}
