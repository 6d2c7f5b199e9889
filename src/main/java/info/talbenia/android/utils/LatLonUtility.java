/*
 * Distances between points in metres or kilometres, computed with Android's Location methods; a
 * null argument throws.
 */
package info.talbenia.android.utils;

import android.location.Location;

import info.talbenia.android.server.entity.EntityCoordinate;

/**
 * Distances on the earth's surface.
 */
public class LatLonUtility {

    /**
     * Distance in metres.
     */
    public static double distance(EntityCoordinate a, EntityCoordinate b) {
        // distanceBetween writes the metres into results[0]; one element is enough because
        // bearings are written only when the array is longer.
        float[] results = new float[1];
        Location.distanceBetween(a.getLat(), a.getLon(), b.getLat(), b.getLon(), results);
        return results[0];
    }

    /**
     * Distance in metres.
     */
    public static double distance(Location a, Location b) {
        return a.distanceTo(b);
    }

    /**
     * Distance in kilometres.
     */
    public static double distanceBetweenLocations(Location a, Location b) {
        // Metres divided by 1000, for example 2500 m gives 2.5.
        return distance(a, b) / 1000;
    }
}
