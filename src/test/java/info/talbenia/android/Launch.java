package info.talbenia.android;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import info.talbenia.android.screens.splash.CityListActivity;
import info.talbenia.android.screens.splash.SplashActivity;
import info.talbenia.android.server.entity.EntityCity;
import info.talbenia.android.utils.PhoneResources;

import java.net.URL;
import java.util.Scanner;

/**
 * Starts the app as the phone would and shows what it shows. Run through the README's start
 * command: -Dscreen names the activity to start (SplashActivity by default, or a screen that the
 * host starts, such as screens.settings.SettingsActivity); the phone's location is the stand-in
 * city's centre, and the city is already chosen unless the city list is started. Each screen's
 * name and visible texts are printed, and its screenshot is saved under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

    @Test
    public void run() throws Exception {
        AppHost.ensureServer();
        AppHost.giveLocation(55.75, 37.6);
        String name = System.getProperty("screen", "screens.splash.SplashActivity");
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName("info.talbenia.android." + name);
        if (screen != CityListActivity.class) {
            // Except on the city list itself, the user has chosen a city before: the stand-in's
            // city at the phone's location is taken, as the city list's Next would store it.
            String reply = new Scanner(new URL(System.getProperty("talbenia.api.url") + "getCity?lat=55.75&lon=37.6&locale=en")
                    .openStream(), "UTF-8").useDelimiter("\\A").next();
            PhoneResources.setCity(RuntimeEnvironment.getApplication(), new Gson().fromJson(
                    new JsonParser().parse(reply).getAsJsonObject().get("data"), EntityCity.class));
        }
        Activity activity = AppHost.start(screen);
        for (int step = 0; activity != null && step < 5; step++) {
            if (!(activity instanceof SplashActivity)) AppHost.pass(1000);
            show(activity);
            if (activity instanceof SplashActivity) AppHost.pass(3500);
            activity = AppHost.follow(activity);
        }
    }

    private static void show(Activity activity) throws Exception {
        // Lets the screen's own requests answer before it is shown.
        long end = System.currentTimeMillis() + 3000;
        AppHost.waitFor(() -> System.currentTimeMillis() > end);
        String name = activity.getClass().getSimpleName();
        System.out.println("== " + name);
        for (String text : AppHost.texts(activity)) System.out.println("   " + text);
        System.out.println("   screenshot: " + AppHost.screenshot(activity, name));
    }
}
