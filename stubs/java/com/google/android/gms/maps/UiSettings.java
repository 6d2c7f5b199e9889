// Stand-in for the Google Maps Android API (not served by the package registries): map control switches (recorded only).
package com.google.android.gms.maps;

public final class UiSettings {
    /**
     * Zoom controls start disabled in this stub, unlike the Google Maps API, where they are
     * enabled by default.
     */
    private boolean rotateGestures = true, myLocationButton = true, zoomControls, tiltGestures = true;

    UiSettings() {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public boolean isRotateGesturesEnabled() {
        return rotateGestures;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButton;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControls;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGestures = enabled;
    }

    public boolean isTiltGesturesEnabled() {
        return tiltGestures;
    }
}
