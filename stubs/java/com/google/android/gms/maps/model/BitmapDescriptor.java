// Stand-in for the Google Maps Android API (not served by the package registries): a marker image (bitmap or drawable id).
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public final class BitmapDescriptor {
    private Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /** The image, decoded on first use; null for the default marker. Vector drawables are rasterised. */
    public Bitmap getBitmap(Resources res) {
        if (bitmap == null && resourceId != 0) {
            bitmap = BitmapFactory.decodeResource(res, resourceId);
            if (bitmap == null) {
                Drawable d = res.getDrawable(resourceId, null);
                int w = Math.max(1, d.getIntrinsicWidth()), h = Math.max(1, d.getIntrinsicHeight());
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                d.setBounds(0, 0, w, h);
                d.draw(new Canvas(bitmap));
            }
        }
        return bitmap;
    }

    public int getResourceId() {
        return resourceId;
    }
}
