/*
 * Serializable value for one end of a route: a display name, an optional coordinate and a flag
 * marking the user's own location. Every shorter constructor delegates to the three-argument one
 * with the flag set to false. The LatLng constructor converts a map point into an
 * EntityCoordinate.
 */
package info.talbenia.android.screens.findroute.objects;

import com.google.android.gms.maps.model.LatLng;

import info.talbenia.android.server.entity.EntityCoordinate;

import java.io.Serializable;

public class AddressPoint implements Serializable {

    private Boolean userLocation = false;

    private String name = "";

    private EntityCoordinate coordinate;

    public AddressPoint(EntityCoordinate coordinate, String name) {
        this(coordinate, false, name);
    }

    public AddressPoint(EntityCoordinate coordinate, Boolean userLocation, String name) {
        this.coordinate = coordinate;
        this.userLocation = userLocation;
        this.name = name;
    }

    public AddressPoint(String name) {
        this(null, false, name);
    }

    public AddressPoint(LatLng point, String name){
        this(new EntityCoordinate(point.latitude, point.longitude), false, name);
    }

    public EntityCoordinate getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(EntityCoordinate coordinate) {
        this.coordinate = coordinate;
    }

    public Boolean getUserLocation() {
        return userLocation;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    /**
     * This overloads rather than overrides Object.equals, so it runs only when the argument's
     * static type is AddressPoint. The flag and name must match; then two missing coordinates
     * count as equal, one missing coordinate does not, and two present coordinates are compared
     * with their own equals.
     */
    public boolean equals(AddressPoint other) {
        if (other == null) return false;
        if (!this.userLocation.equals(other.getUserLocation()) ||
                !this.name.equals(other.getName())) return false;
        if (this.coordinate == null && other.getCoordinate() == null) return true;
        if (this.coordinate == null || other.getCoordinate() == null) return false;
        return this.coordinate.equals(other.coordinate);
    }
}
