/*
 * Reads and writes app-wide settings in the private "config" shared preferences, which are always
 * opened through the application context obtained from App. It covers the UI language, a stored
 * screen height, the bounds of an A-to-B route and a flag for the location permission prompt. Each
 * getter supplies a default when its key is missing, so callers need no prior setup.
 */
package info.talbenia.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import info.talbenia.android.App;

public class Settings {
    private static final String KEY_LANGUAGE = "lang";
    private static final String KEY_SCREEN_HEIGHT = "screen_height";
    private static final String KEY_BOUNDS_NORTHEAST_LAT = "bounds_northeast_lat";
    private static final String KEY_BOUNDS_NORTHEAST_LNG = "bounds_northeast_lng";
    private static final String KEY_BOUNDS_SOUTHWEST_LAT = "bounds_southwest_lat";
    private static final String KEY_BOUNDS_SOUTHWEST_LNG = "bounds_southwest_lng";
    private static final String KEY_LOCATION_PERMISSION_ASKED_FIRST_TIME = "permission_asked_first_time";

    /**
     * Falls back to "en_US" when no language has been saved.
     */
    public static String getCurrentLanguage() {
        return getPreferences(App.getContext()).getString(KEY_LANGUAGE, "en_US");
    }
    public static void setCurrentLanguage(String loc) {
        // commit writes synchronously, so the new language is stored before this method returns,
        // unlike the apply calls elsewhere in the class.
        getPreferences(App.getContext()).edit().putString(KEY_LANGUAGE, loc).commit();
    }

    /**
     * returns 0 if screen height hasn't been set yet
     */
    public static int getScreenHeight() {
        return getPreferences(App.getContext()).getInt(KEY_SCREEN_HEIGHT, 0);
    }

    public static void setScreenHeight(int height) {
        // apply writes to disk in the background, but a read made right afterwards already sees
        // the new value in memory.
        getPreferences(App.getContext()).edit().putInt(KEY_SCREEN_HEIGHT, height).apply();
    }

    /**
     * Returns null if value hasn't been set yet
     */
    @Nullable
    public static LatLngBounds getABRouteCenter() {
        // Bounds are kept as strings because SharedPreferences has no double type; a missing key
        // parses to 0.0.
        double bounds_northeast_lat = Double.parseDouble(getPreferences(App.getContext()).getString(KEY_BOUNDS_NORTHEAST_LAT,"0.0"));
        double bounds_northeast_lng = Double.parseDouble(getPreferences(App.getContext()).getString(KEY_BOUNDS_NORTHEAST_LNG,"0.0"));
        double bounds_southwest_lat = Double.parseDouble(getPreferences(App.getContext()).getString(KEY_BOUNDS_SOUTHWEST_LAT,"0.0"));
        double bounds_southwest_lng = Double.parseDouble(getPreferences(App.getContext()).getString(KEY_BOUNDS_SOUTHWEST_LNG,"0.0"));

        // Any coordinate that is exactly 0 counts as unset, so a bound lying on the equator or the
        // prime meridian also yields null.
        if (
                bounds_northeast_lat == 0
                || bounds_northeast_lng == 0
                || bounds_southwest_lat == 0
                || bounds_southwest_lng == 0
        ) {
            return null;
        } else {
            return new LatLngBounds(new LatLng(bounds_southwest_lat, bounds_southwest_lng),
                                    new LatLng(bounds_northeast_lat, bounds_northeast_lng));
        }
    }

    /**
     * A null argument writes "0.0" to all four keys, which getABRouteCenter then reads back as
     * null.
     */
    public static void setABRouteCenter(@Nullable LatLngBounds boundsAB) {
        getPreferences(App.getContext()).edit()
                .putString(KEY_BOUNDS_NORTHEAST_LAT,  (boundsAB == null) ? "0.0" : String.valueOf(boundsAB.northeast.latitude))
                .putString(KEY_BOUNDS_NORTHEAST_LNG,  (boundsAB == null) ? "0.0" : String.valueOf(boundsAB.northeast.longitude))
                .putString(KEY_BOUNDS_SOUTHWEST_LAT,  (boundsAB == null) ? "0.0" : String.valueOf(boundsAB.southwest.latitude))
                .putString(KEY_BOUNDS_SOUTHWEST_LNG,  (boundsAB == null) ? "0.0" : String.valueOf(boundsAB.southwest.longitude))
                .apply();
    }

    public static boolean isPermissionLocationNeverAskAgain() {
        // Stays false until setPermissionLocationNeverAskAgain stores true; no method here sets it
        // back.
        return getPreferences(App.getContext()).getBoolean(KEY_LOCATION_PERMISSION_ASKED_FIRST_TIME, false);
    }

    public static void setPermissionLocationNeverAskAgain() {
        getPreferences(App.getContext()).edit().putBoolean(KEY_LOCATION_PERMISSION_ASKED_FIRST_TIME, true).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        // Because the application context is used, every caller shares the same preferences file,
        // whatever context App returns.
        return context.getApplicationContext().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

}
