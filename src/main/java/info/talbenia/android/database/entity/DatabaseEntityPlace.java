/*
 * Maps a favourite place to and from a row of Tables.PLACES. getValues turns name, address, lat
 * and lon into ContentValues, and setData fills every field, id included, from a cursor already
 * positioned on a row. getCoordinate wraps lat and lon in a fresh EntityCoordinate on each call.
 */
package info.talbenia.android.database.entity;

import android.content.ContentValues;
import android.database.Cursor;

import info.talbenia.android.database.model.DatabaseEntity;
import info.talbenia.android.database.model.Tables;
import info.talbenia.android.server.entity.EntityCoordinate;

/**
 * One saved favourite place. id stays null until the entity is read back by setData.
 */
public class DatabaseEntityPlace implements DatabaseEntity {
    /**
     * Boxed so that getId returns null for a place built in code and not yet read back from a
     * cursor.
     */
    private Integer id;
    private String name;
    private String address;
    private double lat;
    private double lon;

    public DatabaseEntityPlace() {

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public EntityCoordinate getCoordinate() {
        return new EntityCoordinate(lat, lon);
    }

    @Override
    public String getTableName() {
        return Tables.PLACES;
    }

    @Override
    public ContentValues getValues() {
        // id is left out, so the same values serve for a new row and an existing one, and the id
        // column is not written from here.
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("address", address);
        cv.put("lat", lat);
        cv.put("lon", lon);
        return cv;
    }

    @Override
    public void setData(Cursor cursor) {
        // Column names here must match getValues and Tables.createPlaces.
        id = cursor.getInt(cursor.getColumnIndex("id"));
        // Each column is found by name rather than by position, so the cursor's column order does
        // not matter.
        name = cursor.getString(cursor.getColumnIndex("name"));
        address = cursor.getString(cursor.getColumnIndex("address"));
        lat = cursor.getDouble(cursor.getColumnIndex("lat"));
        lon = cursor.getDouble(cursor.getColumnIndex("lon"));
    }

    @Override
    public Integer getId() {
        return id;
    }
}
