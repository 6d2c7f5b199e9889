package info.talbenia.android.screens.findroute.objects;

import info.talbenia.android.server.entity.EntityCoordinate;

import java.io.Serializable;

/**
 * A favourite place to search a route to, passed in the "searchFromFavourites" extra.
 */
public class SearchOptimalFromFavouritePlace implements Serializable {

    private String name;

    private EntityCoordinate coordinate;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public EntityCoordinate getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(EntityCoordinate coordinate) {
        this.coordinate = coordinate;
    }
}
