package info.talbenia.android.screens.catalog;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import info.talbenia.android.AppHost;
import info.talbenia.android.R;
import info.talbenia.android.commons.fragments.DialogSelectCity;
import info.talbenia.android.screens.route.RouteActivity;
import info.talbenia.android.server.entity.EntityCity;
import info.talbenia.android.utils.PhoneResources;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CatalogActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppHost.ensureServer();
        AppHost.freshStart();
    }

    @Test
    public void theCatalogShowsTheRefreshedCityAndItsRoutesByTypeFiltersAndOpensARoute() {
        // The saved city has a stale name; the test expects the screen to show and store the
        // server's name for id 1 instead.
        saveCity("{\"id\":1,\"name\":\"Old name\",\"lat\":55.75,\"lon\":37.6,\"zoom\":13}");
        CatalogActivity screen = AppHost.start(CatalogActivity.class);
        ExpandableListView list = screen.findViewById(R.id.exroutesList);
        AppHost.waitFor(() -> list.getExpandableListAdapter() != null);
        assertEquals("Riverton", text(screen, R.id.tvCity));
        assertEquals("Riverton", PhoneResources.getCity(app).getName());
        assertTrue(AppHost.texts(screen).containsAll(Arrays.asList("Bus", "Metro", "Trolleybus", "Tram")));

        screen.findViewById(R.id.abSearch).performClick();
        EditText search = screen.findViewById(R.id.etSearch);
        search.setText("1");
        AppHost.waitFor(() -> AppHost.texts(screen).contains("M1"));
        List<String> shown = AppHost.texts(screen);
        // Only groups holding a match remain, in the order Bus then Metro, each with its routes
        // whose names contain 1.
        assertEquals(Arrays.asList("Bus", "1", "12", "Metro", "1", "M1"), shown.subList(shown.indexOf("Bus"), shown.size()));
        // Lower case with a trailing space is still expected to match M1 while dropping 12.
        search.setText("m ");
        AppHost.waitFor(() -> !AppHost.texts(screen).contains("12"));
        assertTrue(AppHost.texts(screen).contains("M1"));

        AppHost.tapRow(list, "M1");
        Intent route = shadowOf(screen).getNextStartedActivity();
        assertEquals(RouteActivity.class.getName(), route.getComponent().getClassName());
        // The route screen is expected to get the route's id in the id extra; 0 is the default if
        // the extra is missing.
        assertEquals(1, route.getIntExtra("id", 0));

        // A blank query is expected to show every type again, Tram included, without the M1 row.
        search.setText("  ");
        AppHost.waitFor(() -> AppHost.texts(screen).contains("Tram") && !AppHost.texts(screen).contains("M1"));
        screen.findViewById(R.id.ivClearSearchButton).performClick();
        assertEquals("", search.getText().toString());
        assertTrue(screen.findViewById(R.id.tvCity).isShown());

        assertFalse(screen.findViewById(R.id.mCatalog).isShown());
        // The menu key toggles the menu: the first press shows it and the second hides it, so
        // btnMenu can then show it again.
        screen.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertTrue(screen.findViewById(R.id.mCatalog).isShown());
        screen.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        screen.findViewById(R.id.btnMenu).performClick();
        assertTrue(screen.findViewById(R.id.mCatalog).isShown());
    }

    @Test
    public void theCityDialogComesFirstWithoutACityCancelKeepsTheCityAndApplyReloads() {
        // No city is saved in this test, so the city dialog is expected at once and the label
        // reads Select city.
        CatalogActivity screen = AppHost.start(CatalogActivity.class);
        DialogSelectCity dialog = dialog(screen);
        assertEquals("Select city", text(screen, R.id.tvCity));
        pick(dialog, "Riverton");
        dialog.getView().findViewById(R.id.btnApply).performClick();
        AppHost.waitFor(() -> AppHost.texts(screen).contains("Metro"));
        assertEquals("Riverton", text(screen, R.id.tvCity));
        assertEquals(1, PhoneResources.getCity(app).getId());

        screen.findViewById(R.id.tvCity).performClick();
        DialogSelectCity cancelled = dialog(screen);
        pick(cancelled, "Lakeview");
        // Cancel after picking Lakeview must leave both the label and the stored id at Riverton's
        // 1.
        cancelled.getView().findViewById(R.id.btnCancel).performClick();
        AppHost.pass(100);
        assertEquals("Riverton", text(screen, R.id.tvCity));
        assertEquals(1, PhoneResources.getCity(app).getId());

        screen.findViewById(R.id.tvCity).performClick();
        DialogSelectCity applied = dialog(screen);
        pick(applied, "Lakeview");
        applied.getView().findViewById(R.id.btnApply).performClick();
        // Lakeview is expected to have trams but no metro, so the change in the list shows that
        // the catalog reloaded.
        AppHost.waitFor(() -> !AppHost.texts(screen).contains("Metro") && AppHost.texts(screen).contains("Tram"));
        assertEquals("Lakeview", text(screen, R.id.tvCity));
        assertEquals(2, PhoneResources.getCity(app).getId());
    }

    @Test
    public void offlineTheCatalogSaysSoAndAsksAgainTenSecondsLater() {
        saveCity("{\"id\":1,\"name\":\"Riverton\",\"lat\":55.75,\"lon\":37.6,\"zoom\":13}");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored after the offline part.
        NetworkInfo network = cm.getActiveNetworkInfo();
        AppHost.stopServer();
        try {
            // With no active network and no server, the screen is expected to show its offline
            // notice and hide the list.
            shadowOf(cm).setActiveNetworkInfo(null);
            CatalogActivity screen = AppHost.start(CatalogActivity.class);
            AppHost.waitFor(() -> AppHost.texts(screen).contains("No internet connection"));
            assertFalse(screen.findViewById(R.id.exroutesList).isShown());

            shadowOf(cm).setActiveNetworkInfo(network);
            AppHost.ensureServer();
            // After 9000 ms no reload has happened yet; the next 1000 ms reach 10 s, and the retry
            // loads the list.
            AppHost.pass(9000);
            ExpandableListView list = screen.findViewById(R.id.exroutesList);
            assertNull(list.getExpandableListAdapter());
            AppHost.pass(1000);
            AppHost.waitFor(() -> AppHost.texts(screen).contains("Metro"));
            assertEquals("Riverton", text(screen, R.id.tvCity));
        } finally {
            // Restarts the server even if an assertion failed, so later tests find it running.
            AppHost.ensureServer();
        }
    }

    private void saveCity(String json) {
        PhoneResources.setCity(app, new Gson().fromJson(json, EntityCity.class));
    }

    private static String text(CatalogActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static DialogSelectCity dialog(CatalogActivity screen) {
        // Lets the looper show the dialog fragment before it is looked up by its SelectCity tag.
        AppHost.pass(100);
        DialogSelectCity dialog = (DialogSelectCity) screen.getSupportFragmentManager().findFragmentByTag("SelectCity");
        ExpandableListView list = dialog.getView().findViewById(R.id.dList);
        AppHost.waitFor(() -> list.getExpandableListAdapter() != null);
        return dialog;
    }

    private static void pick(DialogSelectCity dialog, String city) {
        ExpandableListView list = dialog.getView().findViewById(R.id.dList);
        EditText search = dialog.getView().findViewById(R.id.etSearch);
        search.setText(city);
        // Waits until the filtered list shows more than one child before the city row is looked
        // up.
        AppHost.waitFor(() -> list.getChildCount() > 1);
        AppHost.tapRow(list, city);
        // The picked row is expected to show its itApply mark.
        assertEquals(View.VISIBLE, AppHost.row(list, city).findViewById(R.id.itApply).getVisibility());
    }
}
