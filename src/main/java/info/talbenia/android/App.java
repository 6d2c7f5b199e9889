/*
 * Sets up process-wide state at application start: crash reporting, a static handle to the
 * application context, the package version name and code, and then analytics. Other classes read
 * getContext and version afterwards, so both hold real values only once onCreate has run.
 */
package info.talbenia.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.LocationManager;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

/**
 * Main application class.
 */
public class App extends MultiDexApplication {

    @SuppressLint("StaticFieldLeak")
    private static Context applicationContext;
    public static String version = "undefined";
    public static int versionCode;

    @Override
    public void onCreate() {
        super.onCreate();
        Crashlytics crashlyticsKit = new Crashlytics();
        Fabric.with(this, crashlyticsKit);

        // Kept in a static field so code without its own Context can reach it through getContext.
        applicationContext = getApplicationContext();

        try {
            versionCode = getPackageManager()
                    .getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e1) {
            AppLog.error(e1);
        }

        // Read before AppAnalytics.init below, which copies App.version into the tracker;
        // otherwise the tracker would carry "undefined".
        try {
            version = getPackageManager()
                    .getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            AppLog.error(e);
        }

        AppAnalytics.init(this);
    }

    public static Context getContext() {
        return applicationContext;
    }

    /**
     * Is GPS switched on on device.
     *
     * @param context Context.
     * @return GPS switched on.
     */
    @Deprecated
    public static boolean isGPSOn(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // True when either the GPS or the network provider is enabled, so a network-only fix also
        // counts.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
