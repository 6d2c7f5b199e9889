/*
 * Draws an A-to-B route on the map. It adds markers for A, B and every stop, a colored line per
 * segment, and grey walking lines for transfers and for the legs to and from the route. With no
 * usable route it draws a single straight A-to-B line instead. Every marker and polyline it adds
 * goes into two lists, so clear can remove them, and redraw is clear followed by a fresh draw.
 * Marker taps and showStopInfoWindow both find markers by an exact position match against the
 * tracked list.
 */
package info.talbenia.android.screens.map.navigation;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import info.talbenia.android.Constants;
import info.talbenia.android.screens.map.MapActivity;
import info.talbenia.android.screens.map.MapWidget;
import info.talbenia.android.server.entity.EntityCoordinate;
import info.talbenia.android.server.entity.EntityOptimalRoute;
import info.talbenia.android.server.entity.EntityOptimalSegment;
import info.talbenia.android.server.entity.EntityStop;
import info.talbenia.android.utils.CommonUtils;
import info.talbenia.android.utils.MapUtils;
import info.talbenia.android.utils.MarkersUtils;
import info.talbenia.android.utils.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NavigationMapDrawer {

    private final static int ROUTE_LINE_WIDTH = 5;
    private final static int WALK_LINE_WIDTH = 2;
    private final static String WALK_COLOR = "#909696";

    private MapWidget map;
    private EntityCoordinate pointA;
    private EntityCoordinate pointB;

    /**
     * This is null when no route was found. Then only the straight line is drawn and fitBounds
     * does nothing.
     */
    private @Nullable EntityOptimalRoute route;

    private MapActivity activity;

    /**
     * Only items kept in these lists are removed by clear.
     */
    private List<Marker> markersOnMap = new ArrayList<>();
    private List<Polyline> polylinesOnMap = new ArrayList<>();

    /**
     * The marker whose info window was opened last, so the next stop selection can hide it first.
     */
    private Marker markerWithInfoWindow;

    NavigationMapDrawer(MapWidget map,
                        EntityCoordinate pointA,
                        EntityCoordinate pointB,
                        @Nullable EntityOptimalRoute route, MapActivity activity) {
        this.map = map;
        this.pointA = pointA;
        this.pointB = pointB;
        this.route = route;
        this.activity = activity;

        // A tapped marker whose position matches a drawn marker opens its info window. The list
        // is read at tap time, so one listener serves every redraw.
        map.addMarkerClickListener((marker) -> {
            // The first tracked marker at the tapped position stops the search. The tapped marker
            // itself is the one whose window opens.
            for (Marker m : markersOnMap) {
                if (samePosition(m.getPosition(), marker.getPosition())) {
                    markerWithInfoWindow = marker;
                    markerWithInfoWindow.showInfoWindow();
                    break;
                }
            }
        });
        drawRouteComponents();
        fitBounds();
    }

    private void drawRouteComponents() {
        // The A and B markers are added on every draw, whether or not a route exists.
        Marker markerA = map.addMarker(MarkersUtils.getNavigationMarkerA(pointA));
        Marker markerB = map.addMarker(MarkersUtils.getNavigationMarkerB(pointB));
        markersOnMap.add(markerA);
        markersOnMap.add(markerB);

        // A route with an empty segment list falls through to the straight-line case, just like a
        // null route.
        if (route != null && route.getSegments().size() > 0) {
            for (int s = 0; s < route.getSegments().size(); s++) {
                // The color is picked by segment index, so segment 0 takes the first color,
                // segment 1 the second, and so on. The segment's line and its stop markers share
                // that color.
                String routeColor = Constants.ROUTE_COLORS[s];

                EntityOptimalSegment entityOptimalSegment = route.getSegments().get(s);
                Polyline seg = map.addPolyline(MapUtils.createPolyline(
                        entityOptimalSegment.getCoordinates(), routeColor, activity, ROUTE_LINE_WIDTH));
                polylinesOnMap.add(seg);

                // A transfer line joins the last stop of segment s to the first stop of segment
                // s+1.
                if (route.hasTransfer(s)) { // есть пересадка после текущего сегмента
                    EntityCoordinate lastStop = entityOptimalSegment.getLastStop().getCoordinate();
                    EntityCoordinate nextSegFirstStop = route.getFirstStopOfNextSegment(s).getCoordinate();
                    Polyline transfer = map.addPolyline(MapUtils.createPolyline(
                            Arrays.asList(lastStop, nextSegFirstStop), WALK_COLOR, activity, WALK_LINE_WIDTH));
                    polylinesOnMap.add(transfer);
                }

                // One bitmap is made per segment and shared by all of that segment's stop markers.
                final Bitmap markerBitmap = MarkersUtils.createRoundedStopBitmap(activity, routeColor, 6);
                for (int i = 0; i < entityOptimalSegment.getStops().size(); i++) {
                    EntityStop stop = entityOptimalSegment.getStops().get(i);
                    Marker marker =
                            map.addMarker(MarkersUtils.createFromBitmap(stop.getCoordinate(), markerBitmap));
                    // The stop name becomes the marker title, which the info window shows.
                    marker.setTitle(stop.getName());
                    markersOnMap.add(marker);
                }
            }

            // The walking legs join A to the route's first stop and B to its last stop.
            Polyline walkA = map.addPolyline(MapUtils.createPolyline(
                    Arrays.asList(pointA, route.getFirstStop().getCoordinate()), WALK_COLOR, activity, WALK_LINE_WIDTH));
            Polyline walkB = map.addPolyline(MapUtils.createPolyline(
                    Arrays.asList(pointB, route.getLastStop().getCoordinate()), WALK_COLOR, activity, WALK_LINE_WIDTH));

            polylinesOnMap.add(walkA);
            polylinesOnMap.add(walkB);

        } else { // Отрисовать просто прямую линию. Маршруты не найдены.
            Polyline walkA = map.addPolyline(MapUtils.createPolyline(
                    Arrays.asList(pointA, pointB), WALK_COLOR, activity, WALK_LINE_WIDTH));
            polylinesOnMap.add(walkA);
        }
    }

    /**
     * Frames A, B and all segments within the full screen size, using a 10 dp inset converted to
     * pixels. The bounds are also stored through Settings.
     */
    void fitBounds() {
        if (route != null) {
            Point screenSize = CommonUtils.getScreenSize(activity);
            int screenWidth = screenSize.x;
            int screenHeight = screenSize.y;
            int offset = (int) CommonUtils.dpToPixels(10, activity);
            LatLngBounds bounds = MapUtils.getMapBounds(route.getSegments(), pointA, pointB);
            Settings.setABRouteCenter(bounds);
            map.setBounds(bounds, screenWidth, screenHeight, offset, 0);
        }
    }

    /**
     * The camera is not moved here. NavigationHandler calls fitBounds after redraw.
     */
    void redraw(EntityOptimalRoute route) {
        clear();
        this.route = route;
        drawRouteComponents();
    }

    /**
     * Removes every tracked marker and polyline from the map, and stops tracking them.
     */
    public void clear() {
        for (Marker marker : markersOnMap) marker.remove();
        for (Polyline polyline : polylinesOnMap) polyline.remove();
        markersOnMap.clear();
        polylinesOnMap.clear();
    }

    private void hideCurrentStopInfoWindow() {
        if (markerWithInfoWindow != null) markerWithInfoWindow.hideInfoWindow();
    }

    /**
     * Отображает инфо-окно остановки поверх маркера данной остановки. А также прокручивает
     * карту так, что бы отобразилась выбраная остановка.
     * @param stop выбранная остановка
     */
    void showStopInfoWindow(EntityStop stop) {
        // The previous window is hidden first, so only one stop shows its window.
        hideCurrentStopInfoWindow();

        for (Marker m : markersOnMap) { // Отобразить инфо-окно.
            // There is no break, so if several tracked markers share the stop's position, the last
            // match keeps the window and the map centers on it at the current zoom.
            if (samePosition(m.getPosition(), stop.getLatLon())) {
                markerWithInfoWindow = m;
                markerWithInfoWindow.showInfoWindow();
                map.setCenter(m.getPosition().latitude, m.getPosition().longitude, map.getZoom(), true);
            }
        }
    }

    /**
     * Positions are equal when their latitudes and their longitudes are exactly equal as doubles.
     */
    private boolean samePosition(LatLng a, LatLng b) {
        // Markers built from the same coordinates match. Positions that differ in even the last
        // bit of a double do not.
        return a.latitude == b.latitude && a.longitude == b.longitude;
    }

}
