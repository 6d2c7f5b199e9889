/*
 * Serializable holder for one direction of a line: a direction id (boxed, so it may be null), the
 * coordinates of its path and the ordered stops along it.
 */
package info.talbenia.android.server.entity;

import java.io.Serializable;
import java.util.List;

public class EntityLine implements Serializable {

    private Integer directionId;
    private List<EntityCoordinate> coordinates;

    private List<EntityStop> stops;

    public List<EntityCoordinate> getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(List<EntityCoordinate> coordinates) {
        this.coordinates = coordinates;
    }

    /**
     * StringUtils reads this list by position, treating the first and last entries as the terminal
     * stops.
     */
    public List<EntityStop> getStops() {
        return stops;
    }

    public void setStops(List<EntityStop> stops) {
        this.stops = stops;
    }

    public Integer getDirectionId() {
        return directionId;
    }

    public void setDirectionId(Integer directionId) {
        this.directionId = directionId;
    }
}
