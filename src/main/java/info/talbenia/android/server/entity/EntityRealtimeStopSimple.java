/*
 * Pairs a line id with the transport markers reported for that line at a stop; plain getters and
 * setters, with the list held as given.
 */
package info.talbenia.android.server.entity;

import java.util.List;

public class EntityRealtimeStopSimple {

    private int lineId;

    private List<EntityTransportMarker> transports;

    public int getLineId() {
        return lineId;
    }

    public void setLineId(int lineId) {
        this.lineId = lineId;
    }

    public List<EntityTransportMarker> getTransports() {
        return transports;
    }

    public void setTransports(List<EntityTransportMarker> transports) {
        this.transports = transports;
    }
}
