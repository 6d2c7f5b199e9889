/*
 * Draws live vehicle positions around one stop on a Google Map. Each update removes the previous
 * vehicle markers, adds the first vehicle of each line labelled with a shortened line name,
 * redraws the stop marker and animates the camera to fit the stop and the vehicles. Subclasses
 * hear onDataSetStarted before that animation and onDataSet after it, and onEmptyData when data
 * runs out after markers were shown. The marker list and the stop marker are shared by update,
 * clear and the collapse path, which animates the camera back to a given position and then removes
 * the stop marker.
 */
package info.talbenia.android.commons;

import android.app.Activity;
import android.graphics.Point;
import android.os.Handler;
import android.view.Display;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import info.talbenia.android.AppLog;
import info.talbenia.android.server.entity.EntityRealtimeStopSimple;
import info.talbenia.android.server.entity.EntityRouteSimple;
import info.talbenia.android.server.entity.EntityStop;
import info.talbenia.android.server.entity.EntityStopInfo;
import info.talbenia.android.server.entity.EntityStopInfoRoute;
import info.talbenia.android.server.entity.EntityTransportMarker;
import info.talbenia.android.utils.MarkersUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Description Class for handling real time data of a stop
 * How is work:
 *  Takes EntityRealtimeStopSimple objects, draws one transport marker per line with its short name
 *  and zooms the map to the stop and the transports.
 *  update takes three params:
 *      List<EntityRealtimeStopSimple> realTimeDataSources,
 *      EntityStopInfo stopInfo, CameraPosition cameraPosition
 */
abstract public class TransportRealTimeHandler {

    private Activity activity;
    private GoogleMap map;
    /**
     * clear removes these markers from the map but keeps them listed; only clearAll empties the
     * list, so a non-empty list means markers were drawn since the last clearAll.
     */
    private List<Marker> transportMarkers = new ArrayList<>();
    /**
     * The single stop marker, replaced on each non-empty update and removed once the camera
     * returns.
     */
    private Marker stop;

    public TransportRealTimeHandler(Activity activity, GoogleMap map) {
        this.map = map;
        this.activity = activity;
    }

    public abstract void onDataSet();

    public abstract void onDataSetStarted();

    public abstract void onEmptyData();

    public void update(List<EntityRealtimeStopSimple> realTimeDataSources, EntityStopInfo stopInfo,
                                   CameraPosition cameraPosition) {
        // With no map, update is a no-op and fires no callbacks.
        if (map == null) {
            return;
        }

        //Clear markers
        clear();

        // onEmpty and onEmptyData run only when markers were drawn since the last clearAll;
        // onEmpty empties the list, so a second empty update in a row only returns.
        if (realTimeDataSources.size() == 0) {
            if (transportMarkers.size() > 0) {
                onEmpty(cameraPosition);
                onEmptyData();
            }
            return;
        }

        HashMap<Integer, String> lineMap = createLineNameMap(stopInfo);


        LatLngBounds.Builder boundBuilder = new LatLngBounds.Builder(); //for animation

        //Add Stop Point for getting coordinates for animation and drawing in next step
        boundBuilder.include(stopInfo.getLatLon());

        // The bound i < 1 takes at most the first transport of each line, and a line with none
        // adds nothing; a failing entry is logged and skipped so the rest still draw.
        for (EntityRealtimeStopSimple stopRealTime : realTimeDataSources) {
            for (int i = 0; i < 1 && i < stopRealTime.getTransports().size(); i++) {
                try {
                    EntityTransportMarker transportMarker = stopRealTime.getTransports().get(i);
                    boundBuilder.include(transportMarker.getLatLng());
                    String lineName = lineMap.get(stopRealTime.getLineId());

                    transportMarkers.add(map.addMarker(MarkersUtils.getTransportMarker(transportMarker,
                            lineName, activity)));
                } catch (Exception e) {
                    AppLog.error(e);
                }
            }
        }


        // The stop is always included, so the builder has at least one point even when every
        // transport entry failed.
        LatLngBounds bounds = boundBuilder.build();

        //предпологается то что надо добавит транспорты и настравиваемая зона зума
        EntityStop entityStop = new EntityStop();
        entityStop.setTypeId(stopInfo.getTypeId());
        entityStop.setLat(stopInfo.getLat());
        entityStop.setLon(stopInfo.getLon());

        // The old stop marker is removed first, so at most one stop marker is on the map.
        if (stop != null) {
            stop.remove();
        }
        stop = map.addMarker(MarkersUtils.simpleStopOptions(entityStop, activity));

        // onDataSetStarted always runs before the animation begins.
        onDataSetStarted();
        // Uses 16 px padding around the bounds and a 500 ms animation. onDataSet fires on both
        // finish and cancel, so every onDataSetStarted is followed by onDataSet.
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 16), 500,
                new GoogleMap.CancelableCallback() {

                    @Override
                    public void onFinish() {
                        onDataSet();
                    }

                    @Override
                    public void onCancel() {
                        onDataSet();
                    }
                });
    }

    /**
     * Empties the marker list, returns the camera to the given position and removes the stop
     * marker whether the animation finishes or is cancelled.
     */
    private void onEmpty(CameraPosition cameraPosition) {
        clearAll();
        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 500,
                new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        if (stop != null) {
                            stop.remove();
                        }
                    }

                    @Override
                    public void onCancel() {
                        try {
                            // A missing stop marker makes remove throw here, and the catch ignores
                            // it.
                            stop.remove();
                        } catch (Exception e) {
                            /* NOP */
                        }
                    }
                });
    }

    /**
     * Names longer than 4 characters become their first 3 plus "..", so "Express" shows "Exp.."
     * and "12A" stays as it is; a later route with the same line id overwrites an earlier one.
     */
    private HashMap<Integer, String> createLineNameMap(EntityStopInfo stopInfo) {
        HashMap<Integer, String> lineMap = new HashMap<>();
        for (EntityStopInfoRoute stopInfoRoute : stopInfo.getRoutes()) {
            for (EntityRouteSimple entityRouteSimple : stopInfoRoute.getItems()) {
                lineMap.put(entityRouteSimple.getLineId(), entityRouteSimple.getName().length() > 4 ?
                        entityRouteSimple.getName().substring(0, 3) + ".." : entityRouteSimple.getName());
            }
        }
        return lineMap;
    }

    /**
     * Removes the transport markers from the map; the list itself is kept.
     */
    public void clear() {
        for (com.google.android.gms.maps.model.Marker marker : transportMarkers) {
            marker.remove();
        }
    }

    private double getWindowHeight() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    /**
     * Removing and forgetting the markers also resets the check update uses to decide on
     * onEmptyData.
     */
    private void clearAll() {
        clear();
        transportMarkers.clear();
    }

    /**
     * @Description Clears the transport markers and animates the camera back to the given position,
     * removing the stop marker afterwards. This is essentially for Real Time!
     */
    public void setBoundByStopInfoCollapsed(CameraPosition cameraPosition) {
        clearAll();
        // With no map, the camera step is posted to run 400 ms later instead of now.
        if (map == null) {
            Handler handler = new Handler();
            handler.postDelayed(() -> animate(cameraPosition), 400);
        } else {
            animate(cameraPosition);
        }
    }

    /**
     * Does the same camera reset as onEmpty but calls no subclass callback; any exception from
     * animateCamera is caught and printed.
     */
    private void animate(CameraPosition cameraPosition) {
        try {
            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 500,
                    new GoogleMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            if (stop != null) {
                                stop.remove();
                            }
                        }

                        @Override
                        public void onCancel() {
                            try {
                                stop.remove();
                            } catch (Exception e) {
                                /* NOP */
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
