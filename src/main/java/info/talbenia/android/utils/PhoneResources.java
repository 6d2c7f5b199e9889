package info.talbenia.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import info.talbenia.android.AppLog;
import info.talbenia.android.server.entity.EntityCity;
import info.talbenia.android.server.entity.EntityMapPosition;

import static android.content.Context.MODE_PRIVATE;

/**
 * Reads and writes the "option" preferences file, storing objects there as Gson JSON strings.
 */
public class PhoneResources {

    /**
     * Saving default city for app.
     * Stores city in shared preferences.
     *
     */
    public static void setCity(Context context, EntityCity entity) {
        // commit() writes synchronously, so the city is on disk when this method returns.
        String tmp = new Gson().toJson(entity);
        SharedPreferences prefs = context.getSharedPreferences("option", MODE_PRIVATE);
        prefs.edit().putString("entityCity", tmp).commit();
    }

    /**
     * Getting saved city from shared preferences.
     *
     * @return city object
     */
    public static EntityCity getCity(Context context) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("option", MODE_PRIVATE);
            String tmp = prefs.getString("entityCity", "");
            // An empty string means nothing was saved. Any read or parse failure is logged and
            // also gives null.
            if ("".equals(tmp)) return null;
            return new Gson().fromJson(tmp, EntityCity.class);
        } catch (Exception e) {
            AppLog.error(e);
            return null;
        }
    }

    /**
     * Checks if city is saved already in shared preferences of device
     *
     * @return true if city is saved or false if not
     */
    public static boolean hasCity(Activity context) {
        // Parses the stored city fully just to check that one exists.
        return getCity(context) != null;
    }

    /**
     * Saving last position of map. For save position of map between sessions.
     *
     * @param map    activity used to access shared preferences
     * @param latLng coordinates of last position of map
     */
    public static void saveMapPosition(Activity map, LatLng latLng, float zoom) {
        // Zoom is cut to an int, so 12.9 is saved as 12.
        saveMapPosition(map, latLng.latitude, latLng.longitude, (int) zoom);
    }

    /**
     * Saving last position of map. For save position of map between sessions.
     *
     * @param map       activity used to access shared preferences
     * @param latitude  latitude
     * @param longitude longitude
     */
    public static void saveMapPosition(Activity map, double latitude, double longitude, int zoom) {
        String tmp = new Gson().toJson(new EntityMapPosition(latitude, longitude, zoom));
        // Shares the "option" file with the saved city, under its own key, and also writes
        // synchronously.
        map.getSharedPreferences("option", MODE_PRIVATE).edit().putString("mapPosition", tmp).commit();
    }

    /**
     * Getting saved position of map
     *
     * @return map with coordinates
     */
    public static EntityMapPosition getMapPosition(Context context) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("option", MODE_PRIVATE);
            String tmp = prefs.getString("mapPosition", "");

            // When nothing is saved, the default position comes from the no-argument constructor.
            if (tmp == null || "".equals(tmp))
                return new EntityMapPosition();
            else
                return new Gson().fromJson(tmp, EntityMapPosition.class);

        } catch (Exception e) {
            // After a logged failure, execution falls through to the code below.
            AppLog.error(e);

        }
        EntityMapPosition defaultPosition = new EntityMapPosition();
        defaultPosition.setZoom(3);
        defaultPosition.setLat(60.207075);
        defaultPosition.setLat(72.7734375);
        return new EntityMapPosition();
    }
}
