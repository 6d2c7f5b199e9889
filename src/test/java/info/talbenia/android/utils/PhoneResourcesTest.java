/*
 * Robolectric checks of PhoneResources, which keeps the chosen city and the last map position in
 * the "option" SharedPreferences under "entityCity" and "mapPosition". The first test covers the
 * absent, saved and corrupt city. The second covers the default position, a saved one with its
 * zoom cut to a whole number, and the fallback when the stored text has the wrong shape.
 */
package info.talbenia.android.utils;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import info.talbenia.android.server.entity.EntityCity;
import info.talbenia.android.server.entity.EntityMapPosition;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PhoneResourcesTest {

    /**
     * Built but not set up; it serves only as the Context for SharedPreferences.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();

    @Test
    public void theCityIsStoredWholeAndIsAbsentUntilSavedOrWhenUnreadable() {
        // With nothing stored, getCity gives null and hasCity is false.
        assertNull(PhoneResources.getCity(activity));
        assertFalse(PhoneResources.hasCity(activity));

        PhoneResources.setCity(activity, new Gson().fromJson(
                "{\"id\":2,\"name\":\"Lakeview\",\"lat\":47.5,\"lon\":8.2,\"zoom\":14,\"countryName\":\"Southland\"}", EntityCity.class));
        EntityCity city = PhoneResources.getCity(activity);
        assertTrue(PhoneResources.hasCity(activity));
        // Every field, countryName included, survives the round trip.
        assertEquals(Arrays.asList(2, "Lakeview", 47.5, 8.2, 14, "Southland"),
                Arrays.asList(city.getId(), city.getName(), city.getLat(), city.getLon(), city.getZoom(), city.getCountryName()));

        // commit writes at once, so the next read sees the broken text. getCity then returns null
        // instead of throwing.
        prefs().edit().putString("entityCity", "{not json").commit();
        assertNull(PhoneResources.getCity(activity));
    }

    @Test
    public void theMapPositionIsStoredWithAWholeZoomAndFallsBackToTheDefault() {
        // The position given when nothing is stored.
        assertPosition(60.207075, 72.7734375, 3, PhoneResources.getMapPosition(activity));

        PhoneResources.saveMapPosition(activity, new LatLng(55.7512, 37.6034), 15.9f);
        // 15.9f comes back as 15, so the zoom is truncated, not rounded (rounding would give 16).
        assertPosition(55.7512, 37.6034, 15, PhoneResources.getMapPosition(activity));

        // A JSON array instead of the expected object counts as unreadable and gives the default.
        prefs().edit().putString("mapPosition", "[1,2]").commit();
        assertPosition(60.207075, 72.7734375, 3, PhoneResources.getMapPosition(activity));
    }

    private android.content.SharedPreferences prefs() {
        return activity.getSharedPreferences("option", Context.MODE_PRIVATE);
    }

    private static void assertPosition(double lat, double lon, int zoom, EntityMapPosition position) {
        // A delta of 0 demands exact equality, which holds because the doubles come back
        // unchanged.
        assertEquals(lat, position.getLat(), 0);
        assertEquals(lon, position.getLon(), 0);
        assertEquals(zoom, position.getZoom());
    }
}
