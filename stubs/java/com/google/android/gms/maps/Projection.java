// Stand-in for the Google Maps Android API (not served by the package registries): screen <-> LatLng for a camera (Web Mercator).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * The world is 256 * 2^zoom px wide; the camera target sits at the centre of the view less the
 * map padding. Screen coordinates are view pixels.
 */
public final class Projection {
    private final double targetX, targetY, worldPx, centerX, centerY;
    private final int width, height;

    Projection(CameraPosition camera, int width, int height, int[] padding) {
        this.targetX = mercX(camera.target.longitude);
        this.targetY = mercY(camera.target.latitude);
        this.worldPx = 256 * Math.pow(2, camera.zoom);
        this.width = width;
        this.height = height;
        this.centerX = padding[0] + (width - padding[0] - padding[2]) / 2.0;
        this.centerY = padding[1] + (height - padding[1] - padding[3]) / 2.0;
    }

    /** Longitude to 0..1 from the antimeridian eastwards. */
    static double mercX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude to 0..1 from the north edge (about 85.05 N) southwards. */
    static double mercY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng fromMerc(double x, double y) {
        y = Math.max(0, Math.min(1, y));
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(lat, x * 360 - 180);
    }

    /** Camera showing the whole bounds in an availWidth x availHeight px box, centred on the bounds centre. */
    static CameraPosition fit(LatLngBounds bounds, double availWidth, double availHeight, float maxZoom) {
        LatLng center = bounds.getCenter();
        double dx = mercX(bounds.northeast.longitude) - mercX(bounds.southwest.longitude);
        if (dx < 0) dx += 1;
        double cy = mercY(center.latitude);
        double dy = 2 * Math.max(cy - mercY(bounds.northeast.latitude), mercY(bounds.southwest.latitude) - cy);
        double zoom = maxZoom;
        if (dx > 0) zoom = Math.min(zoom, log2(Math.max(1, availWidth) / (256 * dx)));
        if (dy > 0) zoom = Math.min(zoom, log2(Math.max(1, availHeight) / (256 * dy)));
        return new CameraPosition(center, (float) zoom);
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }

    double[] toScreen(LatLng point) {
        double dx = mercX(point.longitude) - targetX;
        if (dx > 0.5) dx -= 1;
        if (dx < -0.5) dx += 1;
        return new double[]{centerX + dx * worldPx, centerY + (mercY(point.latitude) - targetY) * worldPx};
    }

    LatLng fromScreen(double x, double y) {
        return fromMerc(targetX + (x - centerX) / worldPx, targetY + (y - centerY) / worldPx);
    }

    public Point toScreenLocation(LatLng point) {
        double[] p = toScreen(point);
        return new Point((int) Math.round(p[0]), (int) Math.round(p[1]));
    }

    public LatLng fromScreenLocation(Point point) {
        return fromScreen(point.x, point.y);
    }

    /** The whole view (padding included). */
    public VisibleRegion getVisibleRegion() {
        LatLng nw = fromScreen(0, 0), se = fromScreen(width, height);
        double west = nw.longitude, east = se.longitude;
        if (width >= worldPx) {
            west = -180;
            east = 179.999999;
        }
        return new VisibleRegion(new LatLngBounds(new LatLng(se.latitude, west), new LatLng(nw.latitude, east)));
    }
}
