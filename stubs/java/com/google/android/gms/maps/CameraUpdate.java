// Stand-in for the Google Maps Android API (not served by the package registries): a camera change made by CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

/** Either a fixed position, or bounds to fit (into width x height, or the map view's size when width is 0). */
public final class CameraUpdate {
    final CameraPosition position;
    final LatLngBounds bounds;
    final int width, height, padding;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, int width, int height, int padding) {
        this.position = position;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }
}
