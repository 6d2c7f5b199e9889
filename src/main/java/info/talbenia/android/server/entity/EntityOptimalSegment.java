/*
 * One ride segment of an optimal route, holding its stops, path coordinates, destination text and
 * route; it has only getters, and the stop helpers read the two ends of the stops list.
 */
package info.talbenia.android.server.entity;

import java.io.Serializable;
import java.util.List;

public class EntityOptimalSegment implements Serializable {

    private List<EntityStop> stops;
    private List<EntityCoordinate> coordinates;
    private String destination;
    private EntityRouteMini route;

    public List<EntityStop> getStops() {
        return stops;
    }

    /**
     * Returns the coordinates list.
     */
    public List<EntityCoordinate> getCoordinates() {
        return coordinates;
    }

    public String getDestination() {
        return destination;
    }

    public EntityRouteMini getRoute() {
        return route;
    }

    /**
     * Both end-stop helpers require a non-empty stops list.
     */
    public EntityStop getLastStop(){
        return stops.get(stops.size()-1);
    }

    public EntityStop getFirstStop(){
        return stops.get(0);
    }
}
