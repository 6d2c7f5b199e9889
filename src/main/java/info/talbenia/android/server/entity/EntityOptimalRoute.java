/*
 * One candidate route, with its travel time, distance and ordered list of ride segments; an empty
 * segment list means the whole trip is made on foot.
 */
package info.talbenia.android.server.entity;

import java.io.Serializable;
import java.util.List;

public class EntityOptimalRoute implements Serializable {

    private List<EntityOptimalSegment> segments;
    private int time;
    private int distance;

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public List<EntityOptimalSegment> getSegments() {
        return segments;
    }

    public void setSegments(List<EntityOptimalSegment> segments) {
        this.segments = segments;
    }

    public boolean isByWalk() {
        return segments.size() == 0;
    }

    /**
     * True when another segment follows the given one: with 3 segments, indexes 0 and 1 give true
     * and index 2 gives false.
     */
    public boolean hasTransfer(int segmentIndex){
        return segmentIndex < (segments.size() - 1);
    }

    /**
     * Only valid when hasTransfer(segmentIndex) is true; otherwise the index runs past the end of
     * the list.
     */
    public EntityStop getFirstStopOfNextSegment(int segmentIndex){
        return segments.get(segmentIndex + 1).getFirstStop();
    }

    /**
     * This method and getLastStop need at least one segment, so isByWalk must be false before
     * either is called.
     */
    public EntityStop getFirstStop(){
        return segments.get(0).getFirstStop();
    }

    public EntityStop getLastStop(){
        return segments.get(segments.size()-1).getLastStop();
    }
}
