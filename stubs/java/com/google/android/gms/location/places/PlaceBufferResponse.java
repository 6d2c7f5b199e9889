// Stand-in for Google Places (not served by the package registries): the place found by id.
package com.google.android.gms.location.places;

public class PlaceBufferResponse {
    private Place place;

    PlaceBufferResponse(Place place) {
        this.place = place;
    }

    /** Holds the one place asked for, at index 0. */
    public Place get(int index) {
        if (index != 0) {
            throw new IndexOutOfBoundsException("index " + index);
        }
        return place;
    }

    /** Frees the buffer: the place can no longer be read from it. */
    public void release() {
        place = null;
    }
}
