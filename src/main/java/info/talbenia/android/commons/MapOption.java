/*
 * Holds the map's zoom, centre coordinate and the user's last known location in one process-wide
 * singleton, and converts that location into the app's coordinate entity or a Maps LatLng.
 */
package info.talbenia.android.commons;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import info.talbenia.android.server.entity.EntityCoordinate;

public class MapOption {

    private static final MapOption INSTANCE = new MapOption();
    public int zoom;
    public EntityCoordinate centerCoordinate;
    private Location userLocation;

    private MapOption() {

    }

    public static MapOption getInstance(){
        return INSTANCE;
    }


    /**
     * Both getters return null until a non-null Location is set, and each call builds a new object
     * from it.
     */
    public EntityCoordinate getUserLocation() {
        if(userLocation == null)
            return null;
        return new EntityCoordinate(userLocation.getLatitude(), userLocation.getLongitude());
    }

    public LatLng getUserLocationLng() {
        if(userLocation == null)
            return null;
        return new LatLng( userLocation.getLatitude(), userLocation.getLongitude());
    }

    public void setUserLocation(Location userLocation) {
        this.userLocation = userLocation;
    }
}
