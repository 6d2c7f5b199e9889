/*
 * Maps one row of the optimal_search_history table to and from two route endpoints. Each endpoint
 * is stored as name text, latitude, longitude and a flag for whether it came from the user's
 * location. getValues supplies the columns for insertion and leaves id to the autoincrement key,
 * while setData fills every field, including id, from the cursor's current row. The AddressPoint
 * and LatLng getters rebuild objects from the stored numbers, and a tolerance-based equals lets
 * RoutesDatabase detect a repeat of the newest entry.
 */
package info.talbenia.android.database.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.android.gms.maps.model.LatLng;

import info.talbenia.android.database.model.DatabaseEntity;
import info.talbenia.android.database.model.Tables;
import info.talbenia.android.screens.findroute.objects.AddressPoint;
import info.talbenia.android.server.entity.EntityCoordinate;

public class DatabaseEntityOptimalRouteHistory implements DatabaseEntity {
    private Integer id;
    private String textA;
    private String textB;

    private double latA;
    private double lonA;
    private double latB;
    private double lonB;
    private boolean geoLocationA;
    private boolean geoLocationB;

    /**
     * Needed because Database creates entities with Class.newInstance before calling setData on
     * them.
     */
    public DatabaseEntityOptimalRouteHistory() {

    }
    public DatabaseEntityOptimalRouteHistory(AddressPoint pointA, AddressPoint pointB) {
        this.textA = pointA.getName();
        this.textB = pointB.getName();
        this.latA = pointA.getCoordinate().getLat();
        this.lonA = pointA.getCoordinate().getLon();
        this.latB = pointB.getCoordinate().getLat();
        this.lonB = pointB.getCoordinate().getLon();
        this.geoLocationA = pointA.getUserLocation();
        this.geoLocationB = pointB.getUserLocation();
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isMyA() {
        return geoLocationA;
    }

    public boolean isMyB() {
        return geoLocationB;
    }

    public String getTextA() {
        return textA;
    }

    public String getTextB() {
        return textB;
    }

    public LatLng getCoordA() {
        return new LatLng(latA, lonA);
    }

    public LatLng getCoordB() {
        return new LatLng(latB, lonB);
    }

    @Override
    public String getTableName() {
        return Tables.OPTIMAL_SEARCH_HISTORY;
    }

    @Override
    public ContentValues getValues() {
        ContentValues cv = new ContentValues();
        cv.put("textA", textA);
        cv.put("textB", textB);
        cv.put("latA", latA);
        cv.put("lonA", lonA);
        cv.put("latB", latB);
        cv.put("lonB", lonB);
        // Booleans are stored as 1 or 0, and setData treats only the value 1 as true.
        cv.put("geoLocationA", geoLocationA ? 1 : 0);
        cv.put("geoLocationB", geoLocationB ? 1 : 0);
        return cv;
    }

    @Override
    public void setData(Cursor cursor) {
        id = cursor.getInt(cursor.getColumnIndex("id"));
        textA = cursor.getString(cursor.getColumnIndex("textA"));
        textB = cursor.getString(cursor.getColumnIndex("textB"));
        latA = cursor.getDouble(cursor.getColumnIndex("latA"));
        lonA = cursor.getDouble(cursor.getColumnIndex("lonA"));
        latB = cursor.getDouble(cursor.getColumnIndex("latB"));
        lonB = cursor.getDouble(cursor.getColumnIndex("lonB"));
        geoLocationA = cursor.getInt(cursor.getColumnIndex("geoLocationA")) == 1;
        geoLocationB = cursor.getInt(cursor.getColumnIndex("geoLocationB")) == 1;
    }

    /**
     * Takes this type as its parameter, so it overloads Object.equals rather than overriding it.
     * Names are not compared, and each coordinate must differ by less than 0.001; for example,
     * latA values of 50.4501 and 50.4509 differ by 0.0008 and still match.
     */
    public boolean equals(DatabaseEntityOptimalRouteHistory toCompare) {
        final double eps = 0.001;
        return toCompare != null && geoLocationA == toCompare.geoLocationA && geoLocationB == toCompare.geoLocationB &&
                Math.abs(latA - toCompare.latA) < eps && Math.abs(lonA - toCompare.lonA) < eps &&
                Math.abs(latB - toCompare.latB) < eps && Math.abs(lonB - toCompare.lonB) < eps;
    }

    @Override
    public Integer getId() {
        return id;
    }

    public AddressPoint getAddressPointA() {
        return new AddressPoint(new EntityCoordinate(latA, lonA), geoLocationA, textA);
    }

    public AddressPoint getAddressPointB() {
        return new AddressPoint(new EntityCoordinate(latB, lonB), geoLocationB, textB);
    }
}
