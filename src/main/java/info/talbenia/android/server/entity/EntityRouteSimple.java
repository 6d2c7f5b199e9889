package info.talbenia.android.server.entity;

/**
 * One line of a route through a stop. lineId is the same id as EntityRealtimeStopSimple.lineId.
 */
public class EntityRouteSimple {

    private int id;
    private int lineId;
    private String name;
    private String direction;

    public int getId() {
        return id;
    }

    public int getLineId() {
        return lineId;
    }

    public String getName() {
        return name;
    }

    public String getDirection() {
        return direction;
    }
}
