// Stand-in for the Google Maps Android API (not served by the package registries): the plain view MapFragment shows.
package com.google.android.gms.maps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

/**
 * Draws a flat background, the lines and the markers (with a title box for a shown info window).
 * A tap clicks the topmost marker under the finger or the map, a long press long-clicks the map,
 * a drag pans the camera.
 */
@SuppressLint("ViewConstructor")
final class MapCanvasView extends View {
    private final GoogleMap map;
    private final GestureDetector gestures;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    MapCanvasView(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        // Only tap, long press and one-finger drag are handled; unlike Google Maps, there is no
        // pinch, double-tap or rotate gesture.
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                MapCanvasView.this.map.onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                MapCanvasView.this.map.onLongPress(e.getX(), e.getY());
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                MapCanvasView.this.map.panBy(distanceX, distanceY);
                return true;
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestures.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int type = map.getMapType();
        canvas.drawColor(type == GoogleMap.MAP_TYPE_SATELLITE ? 0xff2e4a2e
                : type == GoogleMap.MAP_TYPE_HYBRID ? 0xff4b4a2c : 0xfff2efe6);
        Projection projection = map.getProjection();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        for (Polyline line : map.getPolylines()) {
            if (!line.isVisible() || line.getPoints().isEmpty()) continue;
            Path path = new Path();
            for (LatLng point : line.getPoints()) {
                double[] p = projection.toScreen(point);
                if (path.isEmpty()) path.moveTo((float) p[0], (float) p[1]);
                else path.lineTo((float) p[0], (float) p[1]);
            }
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : map.getMarkers()) {
            if (!marker.isVisible()) continue;
            RectF rect = map.markerRect(marker, projection);
            Bitmap bitmap = marker.getIcon() == null ? null : marker.getIcon().getBitmap(getResources());
            int alpha = Math.round(255 * Math.max(0, Math.min(1, marker.getAlpha())));
            paint.setColor(0xffe53935);
            paint.setAlpha(alpha);
            if (bitmap != null) canvas.drawBitmap(bitmap, null, rect, paint);
            else canvas.drawCircle(rect.centerX(), rect.centerY(), GoogleMap.DOT_RADIUS, paint);
            // Only the title is shown; Google Maps' default info window also shows the snippet.
            if (marker.isInfoWindowShown() && marker.getTitle() != null) drawTitle(canvas, marker.getTitle(), rect);
        }
        if (map.isMyLocationEnabled() && map.myLocationFix != null) {
            double[] p = projection.toScreen(new LatLng(map.myLocationFix.getLatitude(), map.myLocationFix.getLongitude()));
            paint.setColor(0xff1e88e5);
            canvas.drawCircle((float) p[0], (float) p[1], GoogleMap.DOT_RADIUS, paint);
        }
    }

    private void drawTitle(Canvas canvas, String title, RectF markerRect) {
        paint.setTextSize(14 * getResources().getDisplayMetrics().density);
        float width = paint.measureText(title) + 16, height = paint.getTextSize() + 12;
        RectF box = new RectF(markerRect.centerX() - width / 2, markerRect.top - height - 4,
                markerRect.centerX() + width / 2, markerRect.top - 4);
        paint.setColor(Color.WHITE);
        canvas.drawRect(box, paint);
        paint.setColor(Color.BLACK);
        canvas.drawText(title, box.left + 8, box.bottom - 8, paint);
    }
}
