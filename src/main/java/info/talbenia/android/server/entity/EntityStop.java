/*
 * A stop whose position and type can be changed after creation, while id and name stay read-only.
 * Both coordinate getters build their objects from lat and lon.
 */
package info.talbenia.android.server.entity;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

/**
 * A stop on the map or on a route. typeId is the stop type that picks the marker icon.
 */
public class EntityStop implements Serializable {

    private int id;
    private String name;
    private double lat;
    private double lon;
    private int typeId;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    /**
     * A new object on each call, built from the current lat and lon, so a later setLat or setLon
     * does not change values already returned.
     */
    public EntityCoordinate getCoordinate() {
        return new EntityCoordinate(lat, lon);
    }

    public LatLng getLatLon() {
        return new LatLng(lat, lon);
    }
}
