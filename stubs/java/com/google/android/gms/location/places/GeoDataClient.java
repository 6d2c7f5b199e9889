// Stand-in for Google Places (not served by the package registries): asks the place search server
// over HTTP (<base>autocomplete?input=..&language=.. and <base>details?placeid=..&language=..).
// <base> is the system property talbenia.places.url. Each request runs on its own thread; the
// returned Task runs its listeners on the main thread. A failed request or a status other than
// "OK" fails the Task.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeoDataClient {

    private interface Parser<T> {
        T parse(JSONObject json) throws JSONException;
    }

    GeoDataClient() {
    }

    public Task<AutocompletePredictionBufferResponse> getAutocompletePredictions(String query, LatLngBounds bounds,
                                                                                 AutocompleteFilter filter) {
        // The bounds and filter are ignored in this stub, unlike Google Places, which biases
        // predictions toward the bounds and narrows them by the filter.
        return fetch("autocomplete?input=" + encode(query), json -> {
            JSONArray array = json.getJSONArray("predictions");
            List<AutocompletePrediction> items = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                items.add(new AutocompletePrediction(item.getString("place_id"),
                        item.getString("primary_text"), item.optString("secondary_text")));
            }
            return new AutocompletePredictionBufferResponse(items);
        });
    }

    public Task<PlaceBufferResponse> getPlaceById(String... placeIds) {
        // Only the first id is looked up and any others are ignored, unlike Google Places, which
        // returns a place for each id given.
        return fetch("details?placeid=" + encode(placeIds[0]), json -> {
            JSONObject result = json.getJSONObject("result");
            return new PlaceBufferResponse(new Place(result.getString("place_id"), result.getString("name"),
                    new LatLng(result.getDouble("lat"), result.getDouble("lng"))));
        });
    }

    private static <T> Task<T> fetch(String path, Parser<T> parser) {
        final String url = System.getProperty("talbenia.places.url", "https://maps.googleapis.com/maps/api/place/")
                + path + "&language=" + encode(Locale.getDefault().getLanguage());
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        Thread thread = new Thread(() -> {
            try {
                JSONObject json = new JSONObject(get(url));
                String status = json.optString("status");
                if (!"OK".equals(status)) {
                    throw new IOException("Place search status " + status);
                }
                source.setResult(parser.parse(json));
            } catch (Exception e) {
                source.setException(e);
            }
        });
        thread.setDaemon(true);
        thread.start();
        return source.getTask();
    }

    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
