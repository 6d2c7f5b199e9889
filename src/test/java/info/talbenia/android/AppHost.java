package info.talbenia.android;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import info.talbenia.android.screens.findroute.GlobalAddressPoint;
import info.talbenia.android.screens.findroute.GlobalOptimalResults;
import info.talbenia.android.screens.findroute.GlobalTransportsFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for tests and the launcher: starts the stand-in server, gives the phone a
 * location fix, runs the main looper while the app's network threads answer, starts the activities
 * the app asks for, and reads or photographs what a screen shows.
 */
public class AppHost {

    private static Process server;

    /** Starts stubs/server/server.py once per JVM unless something already answers on its port. */
    public static synchronized void ensureServer() {
        try {
            URL api = new URL(System.getProperty("talbenia.api.url", "http://127.0.0.1:8765/api/mobapp/android/"));
            if (answers(api)) return;
            server = new ProcessBuilder("python3", "stubs/server/server.py", "--port", String.valueOf(api.getPort()))
                    .redirectErrorStream(true).redirectOutput(new File("target/server.log")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(() -> server.destroy()));
            long end = System.currentTimeMillis() + 10000;
            while (!answers(api)) {
                if (System.currentTimeMillis() > end) throw new IllegalStateException("stand-in server did not start");
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean answers(URL url) {
        try (Socket ignored = new Socket(url.getHost(), url.getPort())) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Clears the process-wide state that a real app start would not carry over. */
    public static void freshStart() {
        AppGeoUserLocation.setLocation(null);
        GlobalOptimalResults.clear();
        GlobalAddressPoint.get().setAddressPoint(null);
        GlobalTransportsFilter.get().setDefault();
    }

    /**
     * Grants the location permission and gives both providers a fix, as the phone would: every
     * screen's own location manager (each screen wraps its context for its language) knows it too.
     */
    public static Location giveLocation(double lat, double lon) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        List<Location> fixes = new ArrayList<>();
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(lat);
            location.setLongitude(lon);
            location.setAccuracy(10);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            fixes.add(location);
        }
        report(app, fixes);
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
                report(activity, fixes);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        return fixes.get(1);
    }

    private static void report(Context context, List<Location> fixes) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (Location fix : fixes) {
            shadowOf(lm).setProviderEnabled(fix.getProvider(), true);
            shadowOf(lm).simulateLocation(fix);
        }
    }

    /** Runs the main looper, letting real time pass for the app's threads, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for the app");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the app's clock run on by the given time (delayed posts, timers). */
    public static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Starts the activity that the given screen asked for last, as the host does, or returns null. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || next.getComponent() == null) return null;
        try {
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return start(screen, next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts the user sees on the screen, in view order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    public static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The row of a list that shows the given text on screen. */
    public static View row(android.widget.AbsListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collect(list.getChildAt(i), texts);
            if (texts.contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Taps the list row that shows the given text, as a finger on it would. */
    public static void tapRow(android.widget.AbsListView list, String text) {
        View row = row(list, text);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A slow network for the phone's geocoder: until closed, its requests reach the stand-in
     * server only after the given delay.
     */
    public static AutoCloseable slowGeocoder(long delayMillis) throws IOException {
        String geocoder = System.getProperty("talbenia.geocode.url");
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", exchange -> {
            try (InputStream in = new URL(geocoder + "?" + exchange.getRequestURI().getRawQuery()).openStream();
                 OutputStream out = exchange.getResponseBody()) {
                Thread.sleep(delayMillis);
                byte[] body = new Scanner(in, "UTF-8").useDelimiter("\\A").next().getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                out.write(body);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        });
        slow.setExecutor(Executors.newCachedThreadPool());
        slow.start();
        System.setProperty("talbenia.geocode.url", "http://127.0.0.1:" + slow.getAddress().getPort() + "/geocode/json");
        return () -> {
            System.setProperty("talbenia.geocode.url", geocoder);
            slow.stop(0);
        };
    }

    /** Stops the stand-in server started by ensureServer, so requests meet a closed port (ensureServer starts it again). */
    public static synchronized void stopServer() {
        if (server == null) throw new IllegalStateException("the stand-in server was not started by the tests");
        server.destroy();
        try {
            server.waitFor();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        server = null;
    }
}
