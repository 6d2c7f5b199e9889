/*
 * Groups a list of route summaries under one transport type id, using plain getters and setters
 * with no checks; the routes list is stored and returned as given.
 */
package info.talbenia.android.server.entity;

import java.util.List;

public class EntityCatalogItem {

    private int transportTypeId;
    private List<EntityRouteMicro> routes;

    public int getTransportTypeId() {
        return transportTypeId;
    }

    public void setTransportTypeId(int transportTypeId) {
        this.transportTypeId = transportTypeId;
    }

    public List<EntityRouteMicro> getRoutes() {
        return routes;
    }

    public void setRoutes(List<EntityRouteMicro> routes) {
        this.routes = routes;
    }
}
