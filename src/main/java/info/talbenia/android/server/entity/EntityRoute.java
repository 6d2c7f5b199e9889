/*
 * One route's details, read-only: there are no setters, so every value is set when the object is
 * filled. It is Serializable, so each EntityLine in lines must be Serializable too for the whole
 * route to serialize.
 */
package info.talbenia.android.server.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A full route with its lines. path, workWeek, workTime and note carry HTML text; ts is
 * "yyyy-MM-dd HH:mm:ss".
 */
public class EntityRoute implements Serializable {

    private String name;
    private int typeId;
    /**
     * Price is kept as text, not as a number, so no arithmetic or rounding is applied to it; the
     * currency is held in its own field.
     */
    private String price;
    private String currency;
    private String workWeek;
    private String workTime;
    private String workInterval;
    private String cityName;
    private String path;
    private String company;
    private String note;
    private String ts;
    private List<EntityLine> lines;

    public String getName() {
        return name;
    }

    public int getTypeId() {
        return typeId;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public String getWorkWeek() {
        return workWeek;
    }

    public String getWorkTime() {
        return workTime;
    }

    public String getWorkInterval() {
        return workInterval;
    }

    public String getCityName() {
        return cityName;
    }

    public String getPath() {
        return path;
    }

    public String getCompany() {
        return company;
    }

    public String getNote() {
        return note;
    }

    public String getTs() {
        return ts;
    }

    /**
     * Returns the held list itself, not a copy.
     */
    public List<EntityLine> getLines() {
        return lines;
    }
}
