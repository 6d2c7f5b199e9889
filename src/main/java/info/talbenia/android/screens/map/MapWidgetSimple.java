/*
 * Wraps a GoogleMap for a FromMapActivity screen where the user taps a point. The constructor
 * seeds a static MapState and requests the map from the fragment with id R.id.map. onMapReady then
 * stores the map, places the camera on that state, applies the map type, gestures and style, and
 * registers the listeners. Map taps go to the abstract onClick as an EntityCoordinate, every
 * camera move saves the position through PhoneResources, and marker clicks go to the registered
 * listeners. Any method using the map field needs onMapReady to have run first.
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
import info.talbenia.android.screens.FromMapActivity;
import info.talbenia.android.server.entity.EntityCoordinate;
import info.talbenia.android.server.entity.EntityMapPosition;
import info.talbenia.android.utils.MapUtils;
import info.talbenia.android.utils.PhoneResources;

import java.util.ArrayList;
import java.util.List;

public abstract class MapWidgetSimple implements
        OnMapReadyCallback {

    /**
     * Hosting activity: source of the map fragment, Context for saving the position, and Context
     * for the style resource.
     */
    private FromMapActivity owner;
    private GoogleMap map;
    private Location userLocation;
    private boolean manualDragging = true;
    /**
     * Static and overwritten by each constructor; onMapReady reads it once to place the camera.
     */
    private static MapState mapState;
    private List<MarkerClickListener> markerClickListeners = new ArrayList<>();
    private Marker markerQuickPointB;

    public MapWidgetSimple(FromMapActivity owner, EntityMapPosition entityMapPosition) {
        this.owner = owner;
        mapState = new MapState(entityMapPosition.getZoom(), entityMapPosition.getLat(), entityMapPosition.getLon());
        // Seeds the location from the last known fix so getUserLocation has a value before the
        // first location change arrives.
        userLocation = AppGeoUserLocation.getLastKnownLocation();
        initMap();
    }

    private void initMap() {
        MapFragment mapFragment = (MapFragment) owner.getFragmentManager().findFragmentById(R.id.map);
        // Asynchronous: map stays null until onMapReady(GoogleMap) runs.
        mapFragment.getMapAsync(this);
    }

    private void initListeners() {
        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // Persists on every camera change, including programmatic ones. It saves the
                // centre of the visible bounds and the zoom truncated toward zero, so a zoom of
                // 14.7 is saved as 14.
                PhoneResources.saveMapPosition(owner, getLatLngBounds().getCenter(), (int) getZoom());
            }
        });
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Hands the tapped point to the subclass as an EntityCoordinate.
                MapWidgetSimple.this.onClick(new EntityCoordinate(latLng.latitude, latLng.longitude));
            }
        });
        map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                // Keeps a local copy for getUserLocation and publishes the fix app-wide.
                userLocation = location;
                AppGeoUserLocation.setLocation(location);
            }
        });
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                for (MarkerClickListener listener : markerClickListeners) {
                    listener.onClicked(marker);
                }
                // Returning true consumes the click, so the map does not run its default marker
                // behaviour of showing an info window and moving the camera.
                return true;
            }
        });
    }

    public abstract void onClick(EntityCoordinate entityCoordinate);

    /**
     * If the camera update throws, the call is retried every 200 ms on the current thread's
     * looper. Starting from deepTry 0, that gives at most 31 attempts over about 6 seconds before
     * it stops silently.
     */
    public void setBounds(final LatLngBounds routeCenter, final int width, final int height, final int padding, final int deepTry) {
        try {
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(
                    routeCenter, width, height, padding)
            );
        } catch (Exception e) {
            if (deepTry < 30)
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MapWidgetSimple.this.setBounds(routeCenter, width, height, padding, deepTry + 1);
                    }
                }, 200);
        }
    }

    public Polyline addPolyline(PolylineOptions polylineOptions) {
        return map.addPolyline(polylineOptions);
    }

    /**
     * extras must not be null, because its toString is used in the log line.
     */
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

    public void setCenter(Location l, float zoom, boolean animate) {
        setCenter(l.getLatitude(), l.getLongitude(), zoom, animate);
    }
    public void setCenter(EntityCoordinate entityCoordinate, float zoom, boolean animate) {
        setCenter(entityCoordinate.getLat(), entityCoordinate.getLon(), zoom, animate);
    }

    /**
     * Animated moves clear manualDragging until the animation is cancelled; instant moves leave it
     * unchanged.
     */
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

    public LatLngBounds getLatLngBounds() {
        return map.getProjection().getVisibleRegion().latLngBounds;
    }

    public GoogleMap getMap() {
        return map;
    }

    /**
     * Bottom padding shifts the map's centre up, so the coordinate appears above the panel; the
     * current zoom is kept and the move is animated.
     */
    public void setBoundsByStopInfoPanelExpanded(EntityCoordinate entityCoordinate, int mapPaddingBottom) {
        map.setPadding(0, 0, 0, mapPaddingBottom);
        setCenter(entityCoordinate.getLat(), entityCoordinate.getLon(), getZoom(), true);
    }

    /**
     * Clears the bottom padding from setBoundsByStopInfoPanelExpanded before animating back, so
     * the saved position is centred in the full view.
     */
    public void setBoundByStopInfoCollapsed(CameraPosition cameraPosition) {
        map.setPadding(0, 0, 0, 0);
        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    public void addMarkerClickListener(MarkerClickListener markerClickListener) {
        markerClickListeners.add(markerClickListener);
    }

    private void updateUserMarker() {
    }

    /**
     * Returns null until a fix exists; otherwise returns a new LatLng built from the latest fix.
     */
    public LatLng getUserLocation() {
        if (userLocation == null)
            return null;
        return new LatLng(
                userLocation.getLatitude(),
                userLocation.getLongitude()
        );
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // The my-location layer and button need location permission, so they are enabled only when
        // MapUtils reports it.
        if (MapUtils.hasLocationPermissions(owner))
            map.setMyLocationEnabled(true);

        // Always starts at the stored position; there is no navigation-mode check and no delayed
        // route fitting here.
        setCenter(mapState.lat, mapState.lon, mapState.zoom, false);
        map.setMapType(AppSettings.get().getMapType());
        UiSettings settings = map.getUiSettings();

        settings.setRotateGesturesEnabled(false);
        settings.setMyLocationButtonEnabled(true);
        settings.setTiltGesturesEnabled(false);
        settings.setZoomControlsEnabled(true);
        initListeners();
        if (owner != null) {
            MapStyleOptions style = MapStyleOptions.loadRawResourceStyle(owner, R.raw.map_style);
            map.setMapStyle(style);
        }
    }

    /**
     * Camera target and zoom that onMapReady centres on, seeded by the constructor.
     */
    private static class MapState {
        private float zoom;
        private double lat, lon;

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
