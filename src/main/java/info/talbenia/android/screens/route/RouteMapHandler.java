package info.talbenia.android.screens.route;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import info.talbenia.android.R;
import info.talbenia.android.server.entity.EntityCoordinate;
import info.talbenia.android.server.entity.EntityLine;
import info.talbenia.android.server.entity.EntityRoute;
import info.talbenia.android.server.entity.EntityStop;
import info.talbenia.android.utils.CommonUtils;
import info.talbenia.android.utils.MarkersUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Linked with {@link RouteMap} to get the events from map.
 */
public abstract class RouteMapHandler {
    private Activity activity;
    private ArrayList<Marker> markers = new ArrayList<>();
    private ArrayList<Polyline> polylines = new ArrayList<>();
    private HashMap<LatLng, EntityStop> markersToStop = new HashMap<>();
    private HashMap<Integer, Marker> stopToMarker = new HashMap<>();

    private RouteMap map;

    /**
     * Dims every stop marker to 0.15 alpha and restores only the chosen one to full alpha, so the
     * selected stop stands out.
     */
    private void clickOnStop(int stopId) {
        for (Marker marker : markers)
            marker.setAlpha(0.15f);

        stopToMarker.get(stopId).setAlpha(1);
        // The stop passed on is found again from the marker's position key, not looked up by id
        // directly.
        onStopClicked(markersToStop.get(getHashCode(stopToMarker.get(stopId))));
    }

    private void showPolylines(EntityRoute route) {
        for (EntityLine line : route.getLines()) {
            PolylineOptions polylineOptions = new PolylineOptions();

            for (EntityCoordinate coordinate : line.getCoordinates())
                polylineOptions.add(new LatLng(coordinate.getLat(), coordinate.getLon()));

            polylineOptions.color(activity.getResources().getColor(R.color.orange_tv_normal));

            // Each line of the route becomes its own polyline, kept so hideRoute and showRoute can
            // toggle them all.
            Polyline poly = map.addPolyline(polylineOptions);
            polylines.add(poly);
        }
    }

    private void showMarkers(EntityRoute route) {
        for (EntityLine line : route.getLines()) {
            for (EntityStop stop : line.getStops()) {
                // Overwrites the stop's type id with one derived from the route's transport type
                // before marker options are built from the stop.
                stop.setTypeId(CommonUtils.getStopTypeByTransportType(route.getTypeId()));
                MarkerOptions stopOptions = MarkersUtils.simpleStopOptions(stop, activity);
                Marker marker = map.addMarker(stopOptions);
                markers.add(marker);

                // Both maps are filled per stop, so a stop is reachable by its id and by its
                // marker's position key.
                stopToMarker.put(stop.getId(), marker);
                markersToStop.put(getHashCode(marker), stop);
            }
        }
    }

    /**
     * The key is the marker's position, e.g. (55.75, 37.62).
     */
    private LatLng getHashCode(Marker marker) {
        return marker.getPosition();
    }

    /**
     * Called after the user clicked on stop.
     *
     * @param stop on which user clicked.
     */
    public abstract void onStopClicked(EntityStop stop);

    /**
     * Restores the full mapView after user clicked on the stop and glowed all stops on route.
     */
    public void unGlowClickedStop() {
        // Also undoes hideStops, since both only change alpha.
        for (Marker marker : markers)
            marker.setAlpha(1f);
    }

    /**
     * Map initialization. <p/>Must be called after creating {@link RouteMap}.
     *
     * @param map                 mapView which will be handled.
     * @param activity            calling activity.
     * @param routeInfoDialogStop if not null - this stop is selected right after initialization.
     * @param fullRouteEntity     entity route with all needed info.
     */
    public void init(RouteMap map, RouteMapActivity activity, EntityStop routeInfoDialogStop, EntityRoute fullRouteEntity) {
        this.map = map;
        this.activity = activity;

        // Markers must exist before clickOnStop below, which reads stopToMarker.
        showPolylines(fullRouteEntity);
        showMarkers(fullRouteEntity);

        if (routeInfoDialogStop != null)
            clickOnStop(routeInfoDialogStop.getId());
        
        map.getMap().setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Taps on markers not created by showMarkers are ignored.
                if (markersToStop.containsKey(getHashCode(marker)))
                    clickOnStop(markersToStop.get(getHashCode(marker)).getId());

                // Returning true consumes the tap, so the map's default marker handling does not
                // run.
                return true;
            }


        });
    }

    /**
     * Hide all stops.
     */
    public void hideStops() {
        for (Marker marker : markers)
            marker.setAlpha(0);
    }

    /**
     * Hide all polylines.
     */
    public void hideRoute() {
        for (Polyline line : polylines)
            line.setVisible(false);
    }

    /**
     * Show all polylines.
     */
    public void showRoute() {
        for (Polyline line : polylines)
            line.setVisible(true);

    }
}
