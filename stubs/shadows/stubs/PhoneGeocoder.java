// Stand-in for the phone's geocoder (android.location.Geocoder, a service of the phone backed by a
// server that can't be had here), as a Robolectric shadow registered in robolectric.properties.
// It serves the two calls the app makes from the geocoding server at the system property
// "talbenia.geocode.url" (the stand-in server's /geocode/json): address line 0 is the answer's
// formatted address. Like the phone's, it throws IOException when the service can't be reached.
package stubs;

import android.location.Address;
import android.location.Geocoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

@Implements(Geocoder.class)
public class PhoneGeocoder {

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        return ask("latlng=" + latitude + "," + longitude, maxResults);
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
        return ask("address=" + URLEncoder.encode(locationName, "UTF-8"), maxResults);
    }

    private static List<Address> ask(String query, int maxResults) throws IOException {
        String base = System.getProperty("talbenia.geocode.url");
        if (base == null) {
            throw new IOException("Service not available: talbenia.geocode.url is not set");
        }
        Locale locale = Locale.getDefault();
        HttpURLConnection connection = (HttpURLConnection) new URL(base + "?" + query + "&language=" + locale.getLanguage()).openConnection();
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            JSONArray results = new JSONObject(scanner.useDelimiter("\\A").next()).getJSONArray("results");
            List<Address> found = new ArrayList<>();
            for (int i = 0; i < results.length() && found.size() < maxResults; i++) {
                JSONObject result = results.getJSONObject(i);
                JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
                Address address = new Address(locale);
                address.setAddressLine(0, result.getString("formatted_address"));
                address.setLatitude(location.getDouble("lat"));
                address.setLongitude(location.getDouble("lng"));
                found.add(address);
            }
            return found;
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            connection.disconnect();
        }
    }
}
