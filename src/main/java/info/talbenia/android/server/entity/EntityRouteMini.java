/*
 * A read-only type id and name, Serializable so it can be serialized inside a larger object.
 */
package info.talbenia.android.server.entity;

import java.io.Serializable;

/**
 * The route of one optimal segment.
 */
public class EntityRouteMini implements Serializable {

    private int typeId;
    private String name;

    public int getTypeId() {
        return typeId;
    }

    public String getName() {
        return name;
    }
}
