/*
 * Wraps the map shown in the fragment with id map: the constructor asks for the GoogleMap
 * asynchronously and, when location permission is held, registers for network location updates
 * that are stored in the shared MapOption instance. onMapReady keeps the map and sets padding, map
 * type, gestures and style. Until then the map field is null and every camera or drawing method
 * throws NullPointerException, which RouteMapActivity relies on to retry. Subclasses decide what
 * to show in onMyPositionNotFound.
 */
package info.talbenia.android.screens.route;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Display;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import info.talbenia.android.AppLog;
import info.talbenia.android.AppSettings;
import info.talbenia.android.Constants;
import info.talbenia.android.R;
import info.talbenia.android.commons.MapOption;
import info.talbenia.android.server.entity.EntityCoordinate;
import info.talbenia.android.utils.MapUtils;

public abstract class RouteMap implements LocationListener, OnMapReadyCallback {
    private Activity owner;
    private MapOption mapOption;
    /**
     * Null until onMapReady runs.
     */
    private GoogleMap map;

    @SuppressLint("MissingPermission")
    public RouteMap(Activity owner) {
        this.owner = owner;

        if (MapUtils.hasLocationPermissions(this.owner)) {
            LocationManager lm = (LocationManager) owner.getSystemService(Context.LOCATION_SERVICE);
            // Updates come no more often than the MIN_TIME and MIN_DISTANCE constants allow and
            // are delivered to onLocationChanged.
            lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, Constants.MIN_TIME, Constants.MIN_DISTANCE, this);

        }

        this.mapOption = MapOption.getInstance();
        MapFragment map = (MapFragment) owner.getFragmentManager()
                .findFragmentById(R.id.map);
        map.getMapAsync(this);

    }

    @Override
    public void onLocationChanged(Location location) {
        // The location is only recorded in the shared MapOption; the camera is not moved here.
        mapOption.setUserLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        AppLog.debug("provider " + provider + "  status " + status + " extras " + extras.toString());
    }

    @Override
    public void onProviderEnabled(String provider) {
        AppLog.debug("provider " + provider);
    }

    @Override
    public void onProviderDisabled(String provider) {
        AppLog.debug("provider " + provider);
    }

    public abstract void onMyPositionNotFound();

    public void setCenter(EntityCoordinate coordinate, float zoom, boolean animate) {
        setCenter(coordinate.getLat(), coordinate.getLon(), zoom, animate);
    }

    public void setCenter(double latitude, double longitude, float zoomLevel, boolean animate) {
        LatLng latLng = new LatLng(latitude, longitude);
        setCenter(latLng, zoomLevel, animate);
    }

    public CameraPosition getCameraPosition() {
        return map.getCameraPosition();
    }

    public float getZoom() {
        return map.getCameraPosition().zoom;
    }

    public Marker addMarker(MarkerOptions markerOptions) {
        return map.addMarker(markerOptions);
    }

    public com.google.android.gms.maps.GoogleMap getMap() {
        return map;
    }

    /**
     * Bottom padding grows by the panel height so the stop is centered in the part of the map left
     * above the panel, keeping the current zoom. Example: a 400 pixel panel gives padding 16, 16,
     * 16, 416.
     */
    public void setBoundsByStopInfoPanelExpanded(EntityCoordinate coordinate, int heightInformationPanel) {
        int offset = 16;
        map.setPadding(offset, offset, offset, offset + heightInformationPanel);
        setCenter(coordinate.getLat(), coordinate.getLon(), getZoom(), true);
    }

    public Polyline addPolyline(PolylineOptions polylineOptions) {
        return map.addPolyline(polylineOptions);
    }

    /**
     * Fits the whole box with 100 pixels of padding around it.
     */
    public void setBounds(LatLngBounds latLngBounds, boolean isInfoPanelOpen, boolean animate) {
        if (animate) {
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 100));
        } else {
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 100));
        }
    }

    public void setCenter(LatLng latLng, float zoomLevel, boolean animate) {
        CameraUpdate cameraMyPosition;
        cameraMyPosition = CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel);
        if (animate) {
            map.animateCamera(cameraMyPosition);
        } else {
            map.moveCamera(cameraMyPosition);
        }
    }

    private double getAbHeight() {
        // The measured action bar height, an int, is divided by the window height as a double,
        // giving a fraction. Example: 168 over 1920 is 0.0875.
        return owner.findViewById(R.id.ab).getMeasuredHeight() / getWindowHeight();
    }

    public double getWindowHeight() {
        Display display = owner.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    /**
     * Restores the padding set in onMapReady and animates to the given camera position.
     */
    public void setBoundByStopInfoCollapsed(CameraPosition cameraPosition) {
        map.setPadding(16, 0, 16, 0);
        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // Stops any camera animation in progress before the initial settings are applied.
        map.stopAnimation();
        if (MapUtils.hasLocationPermissions(owner)) {
            // The my-location layer is enabled only when permission is held.
            map.setMyLocationEnabled(true);
        }
        // Zero top and bottom padding with 16 at the sides, the same values
        // setBoundByStopInfoCollapsed restores.
        map.setPadding(16, 0, 16, 0);
        map.setMapType(AppSettings.get().getMapType());

        UiSettings uiSettings = map.getUiSettings();
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setMyLocationButtonEnabled(true);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        map.setMapStyle(MapStyleOptions.loadRawResourceStyle(owner, R.raw.map_style));

    }
}
