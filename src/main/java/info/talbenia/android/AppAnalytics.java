/*
 * Wraps one shared analytics tracker that sends screen views, events and non-fatal exceptions.
 * init must run first, as App.onCreate does, because every other method dereferences the static
 * tracker it creates.
 */
package info.talbenia.android;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AppAnalytics {

    private static Tracker tracker;

    public static void init(App app) {
        tracker = GoogleAnalytics.getInstance(app).
                newTracker(R.xml.app_tracker);
        tracker.setAppVersion(App.version);
    }

    public static void trackScreenView(String screenName) {
        // The screen name stays set on the tracker, so later hits carry it too until the next
        // call.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    public static void sendException(Exception e) {
        // A null exception is dropped and nothing is sent.
        if (e != null) {
            tracker.send(
                    new HitBuilders.ExceptionBuilder()
                            .setDescription(e.getMessage() + ", " + e.toString())
                            .setFatal(false)
                            .build()
            );
        }
    }

    public static void trackEvent(String event, String action) {
        tracker.send(new HitBuilders.EventBuilder(event, action).build());
    }

    public static void trackEvent(String event, String action, String logStr) {
        tracker.send(new HitBuilders.EventBuilder(event, action).setLabel(logStr).build());
    }
}
