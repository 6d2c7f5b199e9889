/*
 * Turns a geocoding-style JSON reply into a list of (street, full address) pairs.
 */
package info.talbenia.android.server;

import android.util.Pair;

import info.talbenia.android.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestExtractor {
    /**
     * Returns at most one pair, taken from the first result: the route name, a space and the
     * street number, then formatted_address. A status other than OK (case ignored), an empty
     * results array, or any parsing exception gives an empty list; the exception is logged.
     */
    public static List<Pair<String, String>> getFromLocation(String json) {
        List<Pair<String, String>> result = new ArrayList<Pair<String, String>>();

        try {
            JSONObject jsonObject = new JSONObject(json);
            String status = jsonObject.getString("status");
            JSONObject component;
            JSONObject element;
            if ("OK".equalsIgnoreCase(status)) {
                JSONArray results = jsonObject.getJSONArray("results");

                if (results.length() > 0) {
                    // The i < 1 bound keeps only the first result.
                    for (int i = 0; i < results.length() && i < 1; i++) {
                        element = results.getJSONObject(i);
                        String formatted_address = element
                                .getString("formatted_address");
                        JSONArray address_components = element
                                .getJSONArray("address_components");
                        String address = "";
                        String street_number = "";
                        for (int j = 0; j < address_components.length(); j++) {
                            component = address_components.getJSONObject(j);
                            JSONArray type = component.getJSONArray("types");
                            // A component tagged with several types is checked against each type;
                            // a later component of the same type overwrites the earlier value.
                            for (int k = 0; k < type.length(); k++) {
                                String typeName = type.getString(k);

                                if (typeName.equals("street_number")) {
                                    street_number = component.getString("long_name");
                                } else if (typeName.equals("route")) {
                                    address = component.getString("long_name");
                                }
                            }
                        }
                        // Missing parts stay empty. With no route and street number N, for
                        // example, the first value is a space followed by N.
                        result.add(new Pair<String, String>(address + " "
                                + street_number, formatted_address));
                    }
                }
            }

        } catch (Exception e) {
            AppLog.error(e);
        }

        return result;
    }
}
