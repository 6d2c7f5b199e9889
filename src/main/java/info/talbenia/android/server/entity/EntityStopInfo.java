/*
 * Details of one stop: its position, type and address, the routes serving it, and real-time
 * entries. It has only getters; getLatLon builds a new LatLng for the map from lat and lon.
 */
package info.talbenia.android.server.entity;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * A stop with its address, the routes through it and their vehicles in real time.
 */
public class EntityStopInfo {

    private int id;
    private String name;
    private String address;
    private double lat;
    private double lon;
    private int typeId;
    private List<EntityStopInfoRoute> routes;
    private List<EntityRealtimeStopSimple> realtime;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public int getTypeId() {
        return typeId;
    }

    public List<EntityStopInfoRoute> getRoutes() {
        return routes;
    }

    /**
     * Like getRoutes, this returns the held list itself, not a copy.
     */
    public List<EntityRealtimeStopSimple> getRealtime() {
        return realtime;
    }

    public LatLng getLatLon() {
        return new LatLng(lat, lon);
    }
}
