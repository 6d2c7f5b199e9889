// Stand-in for the Google Maps Android API (not served by the package registries): a marker shown on a GoogleMap.
package com.google.android.gms.maps.model;

public final class Marker {
    private final String id;
    private final Runnable onChange;
    private final LatLng position;
    private final BitmapDescriptor icon;
    private final float anchorU, anchorV;
    private String title;
    private float alpha;
    private boolean visible;
    private boolean infoWindowShown;
    private boolean removed;

    /** Made by GoogleMap.addMarker; onChange redraws the map (and drops the marker once removed). */
    public Marker(String id, MarkerOptions options, Runnable onChange) {
        this.id = id;
        this.onChange = onChange;
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.anchorU = options.getAnchorU();
        this.anchorV = options.getAnchorV();
        this.title = options.getTitle();
        this.alpha = options.getAlpha();
        this.visible = options.isVisible();
    }

    public void remove() {
        if (removed) return;
        removed = true;
        infoWindowShown = false;
        onChange.run();
    }

    public boolean isRemoved() {
        return removed;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
        onChange.run();
    }

    public float getAlpha() {
        return alpha;
    }

    public void setTitle(String title) {
        this.title = title;
        onChange.run();
    }

    public String getTitle() {
        return title;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        onChange.run();
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * This sets the flag even for a hidden marker and leaves other markers' info windows shown,
     * whereas the library shows the window only for a visible marker, and only one at a time.
     */
    public void showInfoWindow() {
        infoWindowShown = true;
        onChange.run();
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        onChange.run();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
