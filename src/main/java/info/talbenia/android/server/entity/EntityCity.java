/*
 * A city with its map centre and zoom, read-only except for countryName. getCenter builds a new
 * EntityCoordinate on each call, and copy returns a separate instance.
 */
package info.talbenia.android.server.entity;

/**
 * A city with its map centre and zoom. countryName may be filled on the client.
 */
public class EntityCity {

    private int id;
    private String name;
    private double lat;
    private double lon;
    private int zoom;
    private String countryName;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public int getZoom() {
        return zoom;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public EntityCoordinate getCenter() {
        return new EntityCoordinate(lat, lon);
    }

    /**
     * Copies field by field, so a later setCountryName on the copy leaves this city unchanged.
     */
    public EntityCity copy() {
        EntityCity city = new EntityCity();
        city.id = id;
        city.name = name;
        city.lat = lat;
        city.lon = lon;
        city.zoom = zoom;
        city.countryName = countryName;
        return city;
    }
}
