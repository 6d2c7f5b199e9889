package info.talbenia.android.server.entity;

import com.google.android.gms.maps.model.LatLng;

/**
 * One vehicle in real time: its position now and the seconds until it reaches the stop.
 */
public class EntityTransportMarker {

    private double lat;
    private double lon;
    private int seconds;

    public LatLng getLatLng() {
        return new LatLng(lat, lon);
    }

    public int getSeconds() {
        return seconds;
    }
}
