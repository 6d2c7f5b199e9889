/*
 * A map centre with an integer zoom. lat and zoom have setters, but lon does not, so lon changes
 * only through the three-argument constructor.
 */
package info.talbenia.android.server.entity;

/**
 * Saved camera position. The no-argument constructor holds the default position.
 */
public class EntityMapPosition {

    private double lat;
    private double lon;
    private int zoom;

    public EntityMapPosition() {
        // The fallback latitude, longitude and zoom used when a caller builds a position without
        // values.
        this(60.207075, 72.7734375, 3);
    }

    public EntityMapPosition(double lat, double lon, int zoom) {
        this.lat = lat;
        this.lon = lon;
        this.zoom = zoom;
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

    public int getZoom() {
        return zoom;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }
}
