// Stand-in for Google Places (not served by the package registries): the entry point that hands
// out the client for place search.
package com.google.android.gms.location.places;

import android.content.Context;

public class Places {

    public static GeoDataClient getGeoDataClient(Context context) {
        return new GeoDataClient();
    }
}
