// Stand-in for the Google Maps Android API (not served by the package registries): the map model behind MapFragment.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the camera, markers, lines and listeners; MapCanvasView draws it and feeds it touches.
 * Camera moves are instant; the camera-change listener and the animation callback run in a
 * main-thread post after the move.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_HYBRID = 4;
    static final float MIN_ZOOM = 2, MAX_ZOOM = 21;
    /** Radius of a marker without an image, px. */
    static final int DOT_RADIUS = 8;

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    MapCanvasView view;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private final int[] padding = new int[4];
    private int mapType = MAP_TYPE_NORMAL;
    private final UiSettings uiSettings = new UiSettings();
    private MapStyleOptions mapStyle;
    private boolean myLocationEnabled;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private int nextMarkerId;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnMyLocationChangeListener myLocationChangeListener;
    private OnMarkerClickListener markerClickListener;

    /** Run by markers and lines when they change: drops removed ones and redraws. */
    private final Runnable onChange = new Runnable() {
        @Override
        public void run() {
            for (Iterator<Marker> it = markers.iterator(); it.hasNext(); )
                if (it.next().isRemoved()) it.remove();
            for (Iterator<Polyline> it = polylines.iterator(); it.hasNext(); )
                if (it.next().isRemoved()) it.remove();
            redraw();
        }
    };

    /** The last fix of the my-location layer, drawn as a blue dot. */
    Location myLocationFix;
    private final LocationListener myLocation = location -> {
        myLocationFix = location;
        redraw();
        if (myLocationChangeListener != null) myLocationChangeListener.onMyLocationChange(location);
    };

    GoogleMap(Context context) {
        this.context = context;
    }

    private void redraw() {
        if (view != null) view.invalidate();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextMarkerId++, options, onChange);
        markers.add(marker);
        redraw();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, onChange);
        polylines.add(polyline);
        redraw();
        return polyline;
    }

    /** Markers on the map, oldest (drawn lowest) first. */
    public List<Marker> getMarkers() {
        // Google Maps' GoogleMap has no getMarkers or getPolylines; only this stub offers them.
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(new ArrayList<>(polylines));
    }

    public void clear() {
        List<Marker> oldMarkers = new ArrayList<>(markers);
        List<Polyline> oldLines = new ArrayList<>(polylines);
        markers.clear();
        polylines.clear();
        for (Marker marker : oldMarkers) marker.remove();
        for (Polyline polyline : oldLines) polyline.remove();
        redraw();
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
        redraw();
    }

    /** {left, top, right, bottom} */
    public int[] getPadding() {
        return padding.clone();
    }

    public void moveCamera(CameraUpdate update) {
        apply(update, null);
    }

    public void animateCamera(CameraUpdate update) {
        apply(update, null);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        apply(update, callback);
    }

    /**
     * durationMs is ignored, unlike Google Maps, which animates the camera over that many
     * milliseconds.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        apply(update, callback);
    }

    /** Moves are instant, so there is nothing to stop. */
    public void stopAnimation() {
    }

    private void apply(CameraUpdate update, CancelableCallback callback) {
        CameraPosition next = update.position;
        if (next == null) {
            int extraW = update.width > 0 ? 0 : padding[0] + padding[2];
            int extraH = update.width > 0 ? 0 : padding[1] + padding[3];
            int w = update.width > 0 ? update.width : viewWidth();
            int h = update.width > 0 ? update.height : viewHeight();
            next = Projection.fit(update.bounds, w - extraW - 2 * update.padding,
                    h - extraH - 2 * update.padding, MAX_ZOOM);
        }
        setCamera(next, callback);
    }

    private void setCamera(CameraPosition next, final CancelableCallback callback) {
        final CameraPosition now = new CameraPosition(next.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom)));
        camera = now;
        redraw();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null) cameraChangeListener.onCameraChange(now);
                // onCancel is never called because no move can be interrupted here, whereas in
                // Google Maps a new camera move or stopAnimation cancels a running animation and
                // calls onCancel.
                if (callback != null) callback.onFinish();
            }
        });
    }

    public Projection getProjection() {
        return new Projection(camera, viewWidth(), viewHeight(), padding);
    }

    /** The view's size, or the display's before layout. */
    private int viewWidth() {
        return view != null && view.getWidth() > 0 ? view.getWidth() : context.getResources().getDisplayMetrics().widthPixels;
    }

    private int viewHeight() {
        return view != null && view.getHeight() > 0 ? view.getHeight() : context.getResources().getDisplayMetrics().heightPixels;
    }

    public void setMapType(int type) {
        mapType = type;
        redraw();
    }

    public int getMapType() {
        return mapType;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** The style is kept but not drawn. */
    public boolean setMapStyle(MapStyleOptions style) {
        mapStyle = style;
        // Always reports success, whereas Google Maps returns false when it finds problems parsing
        // the style.
        return true;
    }

    public MapStyleOptions getMapStyle() {
        return mapStyle;
    }

    /** As a map's my-location layer does, the phone's fixes go to the listener while it is on. */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        lm.removeUpdates(myLocation);
        if (!enabled) return;
        for (String provider : lm.getProviders(true)) {
            Location last = lm.getLastKnownLocation(provider);
            if (last != null) new Handler(Looper.getMainLooper()).post(() -> myLocation.onLocationChanged(last));
            lm.requestLocationUpdates(provider, 0, 0, myLocation, Looper.getMainLooper());
        }
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    // ---- used by MapCanvasView ----

    Context getContext() {
        return context;
    }

    /** Screen rectangle of a marker's image (or dot) placed by its anchor. */
    RectF markerRect(Marker marker, Projection projection) {
        double[] p = projection.toScreen(marker.getPosition());
        Bitmap bitmap = marker.getIcon() == null ? null : marker.getIcon().getBitmap(context.getResources());
        float w = bitmap != null ? bitmap.getWidth() : 2 * DOT_RADIUS;
        float h = bitmap != null ? bitmap.getHeight() : 2 * DOT_RADIUS;
        float left = (float) p[0] - marker.getAnchorU() * w, top = (float) p[1] - marker.getAnchorV() * h;
        return new RectF(left, top, left + w, top + h);
    }

    /** Topmost visible marker under the point gets the click; otherwise the map does. */
    void onTap(float x, float y) {
        Projection projection = getProjection();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (marker.isVisible() && markerRect(marker, projection).contains(x, y)) {
                // When the listener returns false, only the info window opens; Google Maps by
                // default also moves the camera to the marker.
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker))
                    marker.showInfoWindow();
                return;
            }
        }
        if (mapClickListener != null) mapClickListener.onMapClick(projection.fromScreen(x, y));
    }

    void onLongPress(float x, float y) {
        if (mapLongClickListener != null) mapLongClickListener.onMapLongClick(getProjection().fromScreen(x, y));
    }

    /** Drag: the map content follows the finger by (dx, dy) px. */
    void panBy(float dx, float dy) {
        Projection projection = getProjection();
        double[] c = projection.toScreen(camera.target);
        setCamera(new CameraPosition(projection.fromScreen(c[0] + dx, c[1] + dy), camera.zoom), null);
    }
}
