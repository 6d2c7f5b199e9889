/*
 * Groups simple route entries under one transport type id for stop information; the items list is
 * stored and returned as given, with no copying or checks.
 */
package info.talbenia.android.server.entity;

import java.util.List;

public class EntityStopInfoRoute {

    private int transportTypeId;
    private List<EntityRouteSimple> items;

    public int getTransportTypeId() {
        return transportTypeId;
    }

    public void setTransportTypeId(int transportTypeId) {
        this.transportTypeId = transportTypeId;
    }

    public List<EntityRouteSimple> getItems() {
        return items;
    }

    public void setItems(List<EntityRouteSimple> items) {
        this.items = items;
    }
}
