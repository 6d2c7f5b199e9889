/*
 * Collects the alternative routes found for a trip, together with a result count that is stored
 * separately; addOptimalRoute appends to the list, which starts empty, and only setResultCount
 * changes the count.
 */
package info.talbenia.android.server.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EntityOptimalData implements Serializable {

    private int resultCount = 0;
    private List<EntityOptimalRoute> optimalRoutes = new ArrayList<EntityOptimalRoute>();

    public int getResultCount() {
        return resultCount;
    }

    public void setResultCount(int resultCount) {
        this.resultCount = resultCount;
    }

    public List<EntityOptimalRoute> getOptimalRoutes() {
        return optimalRoutes;
    }

    public void setOptimalRoutes(List<EntityOptimalRoute> optimalRoutes) {
        this.optimalRoutes = optimalRoutes;
    }

    public void addOptimalRoute(EntityOptimalRoute route){
        optimalRoutes.add(route);
    }


    /**
     * Looks only at resultCount and not at the list, so routes added without setting the count
     * still report no result.
     */
    public boolean hasResult(){
        return !(0 == resultCount);
    }

    /**
     * Needs at least one route in the list; it delegates to the first one, which counts as walking
     * when it has no segments.
     */
    public boolean isOnlyByWalk() {
        return optimalRoutes.get(0).isByWalk();
    }
}
