/*
 * Search inputs and results are filled in through setters, and nothing is computed here. Point A
 * is the only field taken as a map LatLng; it is converted on entry so that both points are stored
 * as the same Serializable coordinate type.
 */
package info.talbenia.android.screens.findroute.objects;

import com.google.android.gms.maps.model.LatLng;

import info.talbenia.android.server.entity.EntityCoordinate;
import info.talbenia.android.server.entity.EntityOptimalData;

import java.io.Serializable;

/**
 * Holds optimal-route data together with its start and end points and the address.
 */
public class QuickOptimalData implements Serializable {

    private EntityOptimalData optimalData;

    private EntityCoordinate pointB;

    private EntityCoordinate pointA;

    private String address;

    public void setOptimalData(EntityOptimalData optimalData) {
        this.optimalData = optimalData;
    }

    public void setPointB(EntityCoordinate pointB) {
        this.pointB = pointB;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public EntityOptimalData getOptimalData() {
        return optimalData;
    }

    public EntityCoordinate getPointB() {
        return pointB;
    }

    public String getAddress() {
        return address;
    }

    public EntityCoordinate getPointA() {
        return pointA;
    }

    /**
     * A null LatLng clears point A instead of failing on the latitude read, so a caller can reset
     * the start point by passing null.
     */
    public void setPointA(LatLng pointA) {
        if (pointA == null) this.pointA = null;
        else
            this.pointA = new EntityCoordinate(pointA.latitude, pointA.longitude);
    }
}
