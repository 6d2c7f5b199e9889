/*
 * A latitude and longitude pair that can be built from a Maps LatLng or an Android Location. It is
 * Serializable, so it can sit inside Serializable holders such as SearchOptimalFromFavouritePlace.
 */
package info.talbenia.android.server.entity;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

/**
 * A point. Two coordinates are equal when their lat and lon are equal.
 */
public class EntityCoordinate implements Serializable {

    private double lat;
    private double lon;

    public EntityCoordinate() {
    }

    public EntityCoordinate(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public EntityCoordinate(LatLng latLng) {
        this(latLng.latitude, latLng.longitude);
    }

    public EntityCoordinate(Location location) {
        this(location.getLatitude(), location.getLongitude());
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EntityCoordinate)) return false;
        EntityCoordinate other = (EntityCoordinate) o;
        // Double.compare is used instead of ==, so NaN equals NaN and 0.0 differs from -0.0, which
        // keeps equals consistent with doubleToLongBits in hashCode.
        return Double.compare(lat, other.lat) == 0 && Double.compare(lon, other.lon) == 0;
    }

    @Override
    public int hashCode() {
        // Mixes the raw bits of both values, then folds the 64-bit long into an int by XORing its
        // two halves; equal coordinates give equal bits and so equal hashes.
        long bits = Double.doubleToLongBits(lat) * 31 + Double.doubleToLongBits(lon);
        return (int) (bits ^ (bits >>> 32));
    }
}
