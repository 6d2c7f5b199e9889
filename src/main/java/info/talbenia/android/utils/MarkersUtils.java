package info.talbenia.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import info.talbenia.android.R;
import info.talbenia.android.server.entity.EntityCoordinate;
import info.talbenia.android.server.entity.EntityStop;
import info.talbenia.android.server.entity.EntityTransportMarker;

/**
 * MarkerOptions factories. Every icon is a round or square badge, so all are anchored at their
 * centre.
 */
public class MarkersUtils {

    /**
     * Stop type 2 (railway stop) gets the rail icon; any other type the road stop icon.
     */
    public static MarkerOptions simpleStopOptions(EntityStop stop, Context context) {
        int icon = stop.getTypeId() == 2 ? R.drawable.ic_marker_stop_rail : R.drawable.ic_marker_stop_bus;
        return new MarkerOptions()
                .position(new LatLng(stop.getLat(), stop.getLon()))
                .icon(BitmapDescriptorFactory.fromResource(icon))
                .anchor(0.5f, 0.5f)
                .title(stop.getName());
    }

    /**
     * A vehicle badge with the short line name drawn in. A null name leaves the badge empty.
     */
    public static MarkerOptions getTransportMarker(EntityTransportMarker transportMarker, String lineName, Context context) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_marker_transport)
                .copy(Bitmap.Config.ARGB_8888, true);
        if (lineName != null) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(bitmap.getWidth() / 3f);
            // Longer names are shrunk to fit the badge.
            float maxWidth = bitmap.getWidth() * 0.85f;
            float textWidth = paint.measureText(lineName);
            if (textWidth > maxWidth) {
                paint.setTextSize(paint.getTextSize() * maxWidth / textWidth);
            }
            float y = bitmap.getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
            new Canvas(bitmap).drawText(lineName, bitmap.getWidth() / 2f, y, paint);
        }
        return new MarkerOptions()
                .position(transportMarker.getLatLng())
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                .anchor(0.5f, 0.5f);
    }

    public static MarkerOptions getNavigationMarkerA(EntityCoordinate coordinate) {
        return quickPoint(new LatLng(coordinate.getLat(), coordinate.getLon()), R.drawable.ic_point_a);
    }

    public static MarkerOptions getNavigationMarkerB(EntityCoordinate coordinate) {
        return quickPointB(new LatLng(coordinate.getLat(), coordinate.getLon()));
    }

    public static MarkerOptions quickPointB(LatLng latLng) {
        return quickPoint(latLng, R.drawable.ic_point_b);
    }

    private static MarkerOptions quickPoint(LatLng latLng, int icon) {
        return new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(icon))
                .anchor(0.5f, 0.5f);
    }

    /**
     * A filled circle in the "#RRGGBB" colour, radiusDp in radius.
     */
    public static Bitmap createRoundedStopBitmap(Context context, String hexColor, int radiusDp) {
        float radius = CommonUtils.dpToPixels(radiusDp, context);
        int size = (int) Math.ceil(radius * 2);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor(hexColor));
        new Canvas(bitmap).drawCircle(size / 2f, size / 2f, radius, paint);
        return bitmap;
    }

    public static MarkerOptions createFromBitmap(EntityCoordinate coordinate, Bitmap bitmap) {
        return new MarkerOptions()
                .position(new LatLng(coordinate.getLat(), coordinate.getLon()))
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                .anchor(0.5f, 0.5f);
    }

    /**
     * A key from the marker's position only, so the marker returned by addMarker and the one
     * passed to a click listener give the same value.
     */
    public static Double getHashCode(Marker marker) {
        return marker.getPosition().latitude * 1e6 + marker.getPosition().longitude;
    }
}
