/*
 * Holds one user shown on the map: id, name, raw timestamp string, avatar id and coordinates.
 * Besides the accessors, it maps the avatar id to drawable resource ids for markers and avatars,
 * builds a coordinate object from lat and lon, and cuts the date part out of the timestamp.
 */
package info.talbenia.android.server.entity;

import android.content.Context;

import info.talbenia.android.R;

// Userdata container class
public class EntityUserOnMap {
    private int userId;
    private String name;
    private String ts;
    private int avatarId;
    private double lat;
    private double lon;

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTs() {
        return ts;
    }

    /**
     * Takes the first ten characters of ts, so a value that starts with yyyy-MM-dd yields that
     * date part; ts must be non-null and at least ten characters long.
     */
    public String getDate(){
        return ts.substring(0,10);
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public int getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(int avatarId) {
        this.avatarId = avatarId;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    @Override
    public String toString() {
        return "EntityUserOnMap{" +
                "userId=" + userId +
                ", name='" + name + '\'' +
                ", ts='" + ts + '\'' +
                ", avatarId=" + avatarId +
                ", lat=" + lat +
                ", lon=" + lon +
                '}';
    }

    public int getMarkerRes(Context context){
        int res;
        // Avatar ids 1 to 4 each pick their own marker drawable; any other id, including 0 or a
        // negative one, falls back to the anonymous marker.
        switch (avatarId){
            case 1: res = R.drawable.ic_user_marker_man; break;
            case 2: res = R.drawable.ic_user_marker_woman; break;
            case 3: res = R.drawable.ic_user_marker_boy; break;
            case 4: res = R.drawable.ic_user_marker_girl; break;
            default: res = R.drawable.ic_user_marker_anonim; break;
        }
        return res;
    }

    /**
     * Creates a new coordinate object on each call from the current lat and lon values.
     */
    public EntityCoordinate getLatLon(){
        return new EntityCoordinate(lat, lon);
    }

    /**
     * Uses the same id ranges as the marker mapping but returns the avatar image: ids 1 to 4 map
     * to their own drawables, and every other id maps to ic_avatar_0.
     */
    public static int getAvatarRes(Context context, int avatarId){
        int res;
        switch (avatarId){
            case 1: res = R.drawable.ic_avatar_1; break;
            case 2: res = R.drawable.ic_avatar_2; break;
            case 3: res = R.drawable.ic_avatar_3; break;
            case 4: res = R.drawable.ic_avatar_4; break;
            default: res = R.drawable.ic_avatar_0; break;
        }
        return res;
    }

    /**
     * Static form of the marker mapping for callers that have an avatar id but no user object;
     * keep its cases in step with the instance method.
     */
    public static int getMarkerRes(Context context, int avatarId){
        int res;
        switch (avatarId){
            case 1: res = R.drawable.ic_user_marker_man; break;
            case 2: res = R.drawable.ic_user_marker_woman; break;
            case 3: res = R.drawable.ic_user_marker_boy; break;
            case 4: res = R.drawable.ic_user_marker_girl; break;
            default: res = R.drawable.ic_user_marker_anonim; break;
        }
        return res;
    }
}
