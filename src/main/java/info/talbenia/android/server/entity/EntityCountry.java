/*
 * A country with its currency and its list of cities; every field has a getter and a setter.
 */
package info.talbenia.android.server.entity;

import java.util.List;

/**
 * A country with its cities.
 */
public class EntityCountry {

    private int countryId;
    private String countryName;
    private String currency;
    private List<EntityCity> cities;

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * Returns the list itself, not a copy, so edits made through it change this country; the field
     * starts null.
     */
    public List<EntityCity> getCities() {
        return cities;
    }

    public void setCities(List<EntityCity> cities) {
        this.cities = cities;
    }
}
