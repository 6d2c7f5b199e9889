/*
 * Wraps the GoogleMap of the map screen and turns its events into calls on abstract hooks that a
 * subclass implements. The constructor seeds a static MapState from the given position and asks
 * the fragment with id R.id.map for the map. Everything that touches the map field needs
 * onMapReady to have run first, and isMapReady reports whether it has. onMapReady applies the
 * stored position, map type, gestures and style, registers the listeners, and after 800 ms fits a
 * pending AB route or moves to the user. Camera moves reach onCameraChanged and MapState only when
 * the manualDragging flag allows, and each map gesture closes the left menu.
 */
package info.talbenia.android.screens.map;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;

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

import info.talbenia.android.AppGeoUserLocation;
import info.talbenia.android.AppLog;
import info.talbenia.android.AppSettings;
import info.talbenia.android.R;
import info.talbenia.android.commons.MarkerClickListener;
import info.talbenia.android.screens.LeftMenu;
import info.talbenia.android.server.entity.EntityCoordinate;
import info.talbenia.android.server.entity.EntityMapPosition;
import info.talbenia.android.utils.MapUtils;
import info.talbenia.android.utils.MarkersUtils;
import info.talbenia.android.utils.Settings;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"FieldCanBeLocal", "MismatchedReadAndWriteOfArray"})
public abstract class MapWidget implements
        OnMapReadyCallback {

    // Hosting activity: source of the map fragment, read for navigationMode, and the Context for
    // loading the style resource.
    private MapActivity owner;
    private GoogleMap map;
    private Location userLocation;
    // False only while an animated setCenter is running. While it is false, the next camera change
    // is neither reported to onCameraChanged nor stored in MapState, and that change sets it back
    // to true.
    private boolean manualDragging = true;
    // Static, so it is shared by all instances: each constructor overwrites it with the passed
    // position, and onMapReady centres on it unless navigation mode is on.
    private static MapState mapState;
    // Notified in registration order on every marker click; a listener added twice is notified
    // twice.
    private List<MarkerClickListener> markerClickListeners = new ArrayList<>();
    private Marker markerQuickPointB;
    private LeftMenu leftMenu;

    /**
     * Creates map with GoogleMap map source
     */
    public MapWidget(MapActivity owner, LeftMenu leftMenu, EntityMapPosition entityMapPosition) {
        this.owner = owner;
        this.leftMenu = leftMenu;
        mapState = new MapState(entityMapPosition.getZoom(), entityMapPosition.getLat(), entityMapPosition.getLon());
        // Seeds the location from the last known fix, so getUserLocation and the delayed centring
        // in onMapReady have a value before the first location change arrives.
        userLocation = AppGeoUserLocation.getLastKnownLocation();
        initMap();
    }

    private void initMap() {
        MapFragment mapFragment = (MapFragment) owner.getFragmentManager().findFragmentById(R.id.map);
        // Asynchronous: map stays null until onMapReady(GoogleMap) is called on this object.
        mapFragment.getMapAsync(this);
    }

    public boolean isMapReady() {
        return (map != null);
    }

    private void initListeners() {
        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // A move caused by an animated setCenter arrives with the flag false and is
                // skipped, so the subclass and MapState see only other moves. Resetting the flag
                // afterwards means only that one change is skipped.
                if (manualDragging) {
                    MapWidget.this.onCameraChanged(getLatLngBounds(), cameraPosition.target, cameraPosition.zoom);
                    mapState.update(cameraPosition);
                }
                manualDragging = true;
                checkLeftMenuState();
            }
        });
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                onClick();
                checkLeftMenuState();
            }
        });
        map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                onLongClick(latLng);
                checkLeftMenuState();
            }
        });
        map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                // Publishes the fix app-wide and keeps a local copy for getUserLocation.
                AppGeoUserLocation.setLocation(location);
                userLocation = location;
            }
        });
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                for (MarkerClickListener listener : markerClickListeners) {
                    listener.onClicked(marker);
                }
                checkLeftMenuState();
                // Returning true consumes the click, so the map does not run its default marker
                // behaviour of showing an info window and moving the camera.
                return true;
            }
        });
    }

    // Called after every camera change, click, long click and marker click; it asks the menu to
    // close whatever state it is in.
    private void checkLeftMenuState() {
        leftMenu.close(true);
    }

    public abstract void onCameraChanged(LatLngBounds latLngBounds, LatLng latLng, float zoom);

    public abstract void onClick();

    public abstract void onLongClick(LatLng latLng);

    // Fits the bounds inside a box of width by height pixels. If the camera update throws, for
    // example because the map is not ready yet, the call is retried every 200 ms on the current
    // thread's looper. Starting from deepTry 0, that gives at most 31 attempts over about 6
    // seconds, after which it gives up silently.
    public void setBounds(final LatLngBounds routeCenter, final int width, final int height, final int padding, final int deepTry) {
        try {
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(
                    routeCenter, width, height, padding)
            );
        } catch (Exception e) {
            if (deepTry < 30)
                new Handler().postDelayed(() -> setBounds(routeCenter, width, height, padding, deepTry + 1), 200);
        }
    }

    // Same retry scheme, but the bounds are fitted to the map view's own size, and animate chooses
    // between an animated and an instant change. Neither path clears manualDragging, so these
    // moves are reported to onCameraChanged.
    public void setBounds(final LatLngBounds latLngBounds, final int padding, final int deepTry, final boolean animate) {
        try {
            if (animate)
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(
                        latLngBounds, padding)
                );
            else
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(
                        latLngBounds, padding)
                );
        } catch (Exception e) {
            if (deepTry < 30)
                new Handler().postDelayed(() -> setBounds(latLngBounds, padding, deepTry + 1, animate), 200);
        }
    }

    public Polyline addPolyline(PolylineOptions polylineOptions) {
        return map.addPolyline(polylineOptions);
    }

    // extras must not be null, because its toString is called to build the log line.
    public void onStatusChanged(String provider, int status, Bundle extras) {
        AppLog.debug("provider " + provider + "  status " + status + " extras " + extras.toString());
    }

    /**
     * Removes all objects from map
     */
    public void clear() {
        map.clear();
    }

    public void onProviderEnabled(String provider) {
        AppLog.debug("provider " + provider);
    }

    public void onProviderDisabled(String provider) {
        AppLog.debug("provider " + provider);
    }

    public void setCenter(EntityCoordinate coordinate, float zoom, boolean animate) {
        setCenter(coordinate.getLat(), coordinate.getLon(), zoom, animate);
    }

    public void setCenter(Location l, float zoom, boolean animate) {
        setCenter(l.getLatitude(), l.getLongitude(), zoom, animate);
    }

    // Only the animated path clears manualDragging. onFinish does nothing because the camera
    // change listener restores the flag; onCancel restores it directly when the animation is
    // interrupted.
    public void setCenter(double latitude, double longitude, float zoom, boolean animate) {
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoom);
        if (animate) {
            manualDragging = false;
            map.animateCamera(update, new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                }

                @Override
                public void onCancel() {
                    manualDragging = true;
                }
            });
        } else {
            map.moveCamera(update);
        }
    }

    public CameraPosition getCameraPosition() {
        return map.getCameraPosition();
    }

    public float getZoom() {
        return getCameraPosition().zoom;
    }

    public Marker addMarker(MarkerOptions markerOptions) {
        return map.addMarker(markerOptions);
    }

    // Smallest latitude/longitude box containing the visible region; passed as the first argument
    // to onCameraChanged.
    public LatLngBounds getLatLngBounds() {
        return map.getProjection().getVisibleRegion().latLngBounds;
    }

    // Subclass hook called at the end of onMapReady(GoogleMap), after listeners, style and the
    // initial camera are set but before the 800 ms delayed positioning runs.
    protected abstract void onMapReady();

    public GoogleMap getMap() {
        return map;
    }

    // Bottom padding shifts the map's centre up, so the coordinate lands in the area above the
    // panel. The current zoom is kept, and the move is animated, so it is not reported to
    // onCameraChanged.
    public void setBoundsByStopInfoPanelExpanded(EntityCoordinate coordinate, int mapPaddingBottom) {
        map.setPadding(0, 0, 0, mapPaddingBottom);
        setCenter(coordinate.getLat(), coordinate.getLon(), getZoom(), true);
    }

    // Animates back to a saved camera position; the bottom padding set by
    // setBoundsByStopInfoPanelExpanded is not changed here.
    public void setBoundByStopInfoCollapsed(CameraPosition cameraPosition) {
        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    public void addMarkerClickListener(MarkerClickListener markerClickListener) {
        markerClickListeners.add(markerClickListener);
    }

    // Removes any earlier quick point B marker first, so at most one is shown.
    public void showQuickPointB(LatLng latLng) {
        hideQuickPointBIfShown();
        MarkerOptions markerQuickPointBOptions = MarkersUtils.quickPointB(latLng);
        markerQuickPointB = map.addMarker(markerQuickPointBOptions);
    }

    public void hideQuickPointBIfShown() {
        if (markerQuickPointB != null) {
            markerQuickPointB.remove();
        }
    }

    private void updateUserMarker() {
    }

    // Returns null until a fix exists; otherwise returns a new LatLng built from the latest fix.
    public LatLng getUserLocation() {
        if (userLocation == null)
            return null;
        return new LatLng(
                userLocation.getLatitude(),
                userLocation.getLongitude()
        );
    }

    public void setPadding(int left, int top, int right, int bottom) {
        map.setPadding(left, top, right, bottom);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // Read at ready time; the delayed task clears it after use, so a pending route centre is
        // applied once.
        LatLngBounds latLngBounds = Settings.getABRouteCenter();
        // The my-location layer and button need location permission, so they are switched on only
        // when MapUtils reports it.
        if (MapUtils.hasLocationPermissions(owner))
            map.setMyLocationEnabled(true);

        // The stored position is applied instantly whenever navigation mode is off; a pending AB
        // route centre replaces it after 800 ms.
        if (!owner.navigationMode) {
            setCenter(mapState.lat, mapState.lon, mapState.zoom, false);
        }
        map.setMapType(AppSettings.get().getMapType());
        UiSettings settings = map.getUiSettings();

        settings.setRotateGesturesEnabled(false);
        settings.setMyLocationButtonEnabled(true);
        settings.setZoomControlsEnabled(true);
        settings.setTiltGesturesEnabled(false);
        initListeners();
        if (owner != null) {
            MapStyleOptions style = MapStyleOptions.loadRawResourceStyle(owner, R.raw.map_style);
            map.setMapStyle(style);
        }
        // After 800 ms and outside navigation mode, a stored AB route centre is fitted instantly
        // with no padding and then cleared. Otherwise, if a user location is known, the camera
        // animates to the last known location at zoom 16. That move is not reported, because the
        // animation clears manualDragging.
        new Handler().postDelayed(() -> {
            if (!owner.navigationMode && latLngBounds != null) {
                MapWidget.this.setBounds(latLngBounds, 0, 0, false);
                Settings.setABRouteCenter(null);
            } else {
                if (userLocation != null && !owner.navigationMode)
                    MapWidget.this.setCenter(AppGeoUserLocation.getLastKnownLocation(), 16, true);
            }
        }, 800);
        onMapReady();
    }

    // Camera target and zoom to restore on the next onMapReady, refreshed from each reported
    // camera change.
    private static class MapState {
        private float zoom;
        private double lat, lon;

        /**
         * Zoom arrives as a whole number but is kept as a float to match CameraPosition.zoom.
         */
        public MapState(int zoom, double lat, double lon) {
            this.zoom = zoom;
            this.lat = lat;
            this.lon = lon;
        }

        public void update(CameraPosition cameraPosition) {
            lat = cameraPosition.target.latitude;
            lon = cameraPosition.target.longitude;
            zoom = cameraPosition.zoom;
        }
    }
}
