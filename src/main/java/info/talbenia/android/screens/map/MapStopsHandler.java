/*
 * Keeps stop markers on the map in step with the camera. Below zoom 15 every shown marker is
 * removed. At or above it, cached stops inside the bounds are re-added at once, and after a 500 ms
 * pause the server is asked for stops in those bounds, whose new ones are added and cached.
 * nowShownStops holds the ids whose markers are on the map, and hideStops, showCachedStopsInBounds
 * and putOnMapFromDatabase keep it consistent with stopToMarker. canLoadStopsFromApi gates both
 * loading and click handling, and the owner toggles it as panels open and close.
 */
package info.talbenia.android.screens.map;

import android.app.Activity;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import info.talbenia.android.commons.MarkerClickListener;
import info.talbenia.android.server.OnServerApiResponseListener;
import info.talbenia.android.server.ServerApi;
import info.talbenia.android.server.entity.EntityStop;
import info.talbenia.android.utils.MarkersUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public abstract class MapStopsHandler {

    /**
     * Zoom 14.9 hides stops and 15 shows them.
     */
    private final int MIN_ZOOM_FOR_STOP_SHOWING = 15;
    private MapWidget map;
    private Activity owner;
    private boolean canLoadStopsFromApi;

    private Timer stopLoadingTimer;
    /**
     * Reverse lookup from cached options back to a stop id, used when re-adding markers from the
     * cache.
     */
    private HashMap<MarkerOptions, Integer> markerOptionsToStop = new HashMap<>();
    /**
     * Keyed by MarkersUtils.getHashCode of the marker, so a click on a map marker resolves to its
     * stop.
     */
    private HashMap<Double, EntityStop> markersToStop = new HashMap<>();
    private HashMap<Integer, Marker> stopToMarker = new HashMap<>();
    /**
     * Options of every stop ever loaded, by id. Nothing removes entries, so zooming back in
     * redraws known stops without waiting for the server.
     */
    private HashMap<Integer, MarkerOptions> cache = new HashMap<>();
    private Set<Integer> nowShownStops = new HashSet<>();

    public boolean isCanLoadStopsFromApi() {
    	return canLoadStopsFromApi;
    }

    public MapStopsHandler(Activity owner, MapWidget map, boolean navigationMode) {
        this.map = map;
        this.owner = owner;
        // Starts disabled in navigation mode, so neither loading nor stop clicks work there.
        canLoadStopsFromApi = !navigationMode;

        map.addMarkerClickListener(new MarkerClickListener() {
            @Override
            public void onClicked(Marker marker) {
                if (canLoadStopsFromApi) {
                    // Markers without an entry here are ignored.
                    if (markersToStop.containsKey(MarkersUtils.getHashCode(marker))) {
                    	EntityStop stop = markersToStop.get(MarkersUtils.getHashCode(marker));
                        // Dims the other stops before the owner is told, so the stop panel opens
                        // with the clicked stop highlighted.
                        glowClickedStop(stop.getId());
                        onStopClicked(stop);
                    }
                }
            }
        });
    }
    
    public abstract void onStopClicked(EntityStop stop);
	
    public void setCanLoadStopsFromApi(boolean canLoadStopsFromApi) {
    	this.canLoadStopsFromApi = canLoadStopsFromApi;
    }

    public void tryReloadStops(LatLngBounds bounds, LatLng cameraPosition, float zoom, Activity activity) {
        if (zoom < MIN_ZOOM_FOR_STOP_SHOWING) {
            hideStops();
        } else {
            if (canLoadStopsFromApi) {
                // Cancelling the previous timer means that, of camera changes less than 500 ms
                // apart, only the last one sends a request. Cached stops still update immediately.
                if (stopLoadingTimer != null)
                    stopLoadingTimer.cancel();
                showCachedStopsInBounds(bounds);
                stopLoadingTimer = new Timer();
                stopLoadingTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        ServerApi.getStopsInBounds(bounds, new OnServerApiResponseListener<List<EntityStop>>(activity) {
                            @Override
                            public void onResponse(List<EntityStop> response) {
                                // If the user zoomed out below 15 while the request ran, the
                                // response is dropped.
                                if (map.getZoom() < MIN_ZOOM_FOR_STOP_SHOWING) return; //в течении этого запроса остановки уже могли загрузится/ыдалиться, выполняем самый последний
                                for (EntityStop stop : response) {
                                    // Ids already cached are skipped, so overlapping responses
                                    // never add a second marker for a stop.
                                    putOnMapFromDatabase(stop);
                                }
                            }
                        });
                    }
                }, 500);
            }
        }
    }

    private void hideStops() {
        // Removes only the markers. The cache and stopToMarker entries stay for the next zoom-in.
        for (int stopID : nowShownStops)
            stopToMarker.get(stopID).remove();
        nowShownStops.clear();
    }

    private void showCachedStopsInBounds(LatLngBounds bounds) {
        Set<Integer> toRemove = new HashSet<>();
        for (int stopID : nowShownStops) {
            if (!bounds.contains(stopToMarker.get(stopID).getPosition())) {
                stopToMarker.get(stopID).remove();
                toRemove.add(stopID);
            }
        }
        nowShownStops.removeAll(toRemove);//не модифицируем nowShownStops в листе

        // Each cached stop inside the bounds and not already shown gets a new Marker, which
        // replaces the old one in stopToMarker.
        for (MarkerOptions stop : cache.values()) {
            int stopID = markerOptionsToStop.get(stop);
            if (!nowShownStops.contains(stopID) &&
                    bounds.contains(stop.getPosition())) {
                Marker m = map.addMarker(stop);
                stopToMarker.put(stopID, m);
                nowShownStops.add(stopID);
            }
        }
    }

    public void putOnMapFromDatabase(EntityStop stop) {
        int stopID = stop.getId();
        // Only unseen ids create markers here. A cached stop that is off the map is brought back
        // by showCachedStopsInBounds on a later camera change.
        if (!cache.containsKey(stopID)) {
        	MarkerOptions simpleOpts = MarkersUtils.simpleStopOptions(stop, owner);
            Marker marker = map.addMarker(simpleOpts);
            nowShownStops.add(stopID);

            cache.put(stopID, simpleOpts);
            stopToMarker.put(stopID, marker);
            markerOptionsToStop.put(simpleOpts, stop.getId());
            markersToStop.put(MarkersUtils.getHashCode(marker), stop);
        }
    }

    public void glowClickedStop(int stopId) {
        for (int stopID : nowShownStops) {
            // Every shown marker except the clicked one drops to alpha 0.15. unGlowClickedStop
            // restores all of them to 1.
            if (stopId != stopID)
                stopToMarker.get(stopID).setAlpha((float) 0.15);
        }
    }

    public void unGlowClickedStop() {
        for (int stopID : nowShownStops) {
            stopToMarker.get(stopID).setAlpha(1);
        }
    }
    
    //we need this when showing real-time
    public void hideClickedStop() {
    	// Affects every shown marker, not just the clicked one. They stay on the map at alpha 0
    	// until unGlowClickedStop sets them back to 1.
    	for (int stopID : nowShownStops) {
    		stopToMarker.get(stopID).setAlpha(0);
        }
    }
    

}
