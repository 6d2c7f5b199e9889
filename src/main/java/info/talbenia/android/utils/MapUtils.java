package info.talbenia.android.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.Pair;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;

import info.talbenia.android.AppLog;
import info.talbenia.android.server.RequestExtractor;
import info.talbenia.android.server.ServerApi;
import info.talbenia.android.server.entity.EntityCoordinate;
import info.talbenia.android.server.entity.EntityOptimalSegment;

import java.util.List;
import java.util.Locale;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Map helpers: reverse geocoding, the location permission check, polylines and bounds.
 */
public class MapUtils {

    public interface GeocoderCallback {
        void onResult(String nameAddress, String fullAddress);
    }

    /**
     * Reverse-geocodes the point over HTTP on a background thread. The callback runs exactly once,
     * on the owner's UI thread, with ("", "") when the request fails or finds nothing. The service
     * address can be replaced with the system property "talbenia.geocode.url".
     */
    public static void geocoder(final Activity owner, Locale locale, LatLng point, final GeocoderCallback callback) {
        String base = System.getProperty("talbenia.geocode.url", "https://maps.googleapis.com/maps/api/geocode/json");
        final String url = base + "?latlng=" + point.latitude + "," + point.longitude
                + "&language=" + locale.getLanguage();

        new Thread(() -> {
            String name = "";
            String full = "";
            try {
                Request request = new Request.Builder().url(url).build();
                try (Response response = ServerApi.getClient().newCall(request).execute()) {
                    if (response.isSuccessful() && response.body() != null) {
                        List<Pair<String, String>> result = RequestExtractor.getFromLocation(response.body().string());
                        if (result.size() > 0) {
                            // " 12" or "Main St " when a part is missing; a blank name counts as none.
                            name = result.get(0).first.trim();
                            full = result.get(0).second;
                        }
                    }
                }
            } catch (Exception e) {
                AppLog.error(e);
            }
            final String nameAddress = name;
            final String fullAddress = full;
            owner.runOnUiThread(() -> callback.onResult(nameAddress, fullAddress));
        }).start();
    }

    public static boolean hasLocationPermissions(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A line through the points in the "#RRGGBB" colour, widthDp wide.
     */
    public static PolylineOptions createPolyline(List<EntityCoordinate> points, String hexColor, Context context, int widthDp) {
        PolylineOptions options = new PolylineOptions();
        for (EntityCoordinate point : points) {
            options.add(new LatLng(point.getLat(), point.getLon()));
        }
        return options.color(Color.parseColor(hexColor)).width(CommonUtils.dpToPixels(widthDp, context));
    }

    /**
     * Bounds over A, B and every segment's coordinates. Never empty, since A and B are included.
     */
    public static LatLngBounds getMapBounds(List<EntityOptimalSegment> segments, EntityCoordinate pointA, EntityCoordinate pointB) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(new LatLng(pointA.getLat(), pointA.getLon()));
        builder.include(new LatLng(pointB.getLat(), pointB.getLon()));
        for (EntityOptimalSegment segment : segments) {
            for (EntityCoordinate coordinate : segment.getCoordinates()) {
                builder.include(new LatLng(coordinate.getLat(), coordinate.getLon()));
            }
        }
        return builder.build();
    }
}
