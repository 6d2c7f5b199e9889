/*
 * A read-only id and name; copy returns a new instance with the same two values.
 */
package info.talbenia.android.server.entity;

/**
 * A catalog entry.
 */
public class EntityRouteMicro {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public EntityRouteMicro copy() {
        EntityRouteMicro route = new EntityRouteMicro();
        route.id = id;
        route.name = name;
        return route;
    }
}
