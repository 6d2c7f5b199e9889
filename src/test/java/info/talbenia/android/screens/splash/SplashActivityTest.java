package info.talbenia.android.screens.splash;

import android.app.Activity;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import info.talbenia.android.AppHost;
import info.talbenia.android.screens.map.MapActivity;
import info.talbenia.android.server.entity.EntityCity;
import info.talbenia.android.utils.PhoneResources;
import info.talbenia.android.utils.Settings;

import com.google.gson.Gson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppHost.ensureServer();
        AppHost.freshStart();
    }

    @Test
    public void startShowsTheSplashForThreeSecondsThenTheMapAndCountsTheOpening() {
        PhoneResources.setCity(app, new Gson().fromJson("{\"id\":1,\"name\":\"Riverton\",\"lat\":55.75,\"lon\":37.6,\"zoom\":13}", EntityCity.class));
        AppHost.giveLocation(55.75, 37.6);

        long begin = System.currentTimeMillis();
        SplashActivity splash = AppHost.start(SplashActivity.class);
        AppHost.waitFor(() -> openCount() == 1);
        assertTrue(Settings.getScreenHeight() > 0);

        // The splash times its location look-up with the phone's clock, here the real one; the
        // rest of the 3 s it waits on the main looper, whose clock runs only when the test says.
        long lookUp = System.currentTimeMillis() - begin;
        AppHost.pass(Math.max(0, 2900 - lookUp));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        AppHost.pass(Math.min(lookUp, 2900) + 200);
        Activity next = AppHost.follow(splash);
        assertTrue(next instanceof MapActivity);
        assertTrue(splash.isFinishing());

        AppHost.start(SplashActivity.class);
        AppHost.waitFor(() -> openCount() == 2);
    }

    @Test
    public void withoutASavedCityTheSplashOpensTheCityList() {
        SplashActivity splash = AppHost.start(SplashActivity.class);
        AppHost.waitFor(() -> openCount() == 1);
        AppHost.pass(3100);
        assertEquals(CityListActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    private int openCount() {
        return app.getSharedPreferences("option", Context.MODE_PRIVATE).getInt("openCount", 0);
    }
}
