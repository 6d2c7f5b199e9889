// Stand-in for Google Places (not served by the package registries): the suggestions of one search,
// as the DataBuffer that DataBufferUtils.freezeAndClose reads.
package com.google.android.gms.location.places;

import android.os.Bundle;

import com.google.android.gms.common.data.DataBuffer;

import java.util.Iterator;
import java.util.List;

public class AutocompletePredictionBufferResponse implements DataBuffer<AutocompletePrediction> {
    private final List<AutocompletePrediction> items;
    private boolean closed;

    AutocompletePredictionBufferResponse(List<AutocompletePrediction> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return closed ? 0 : items.size();
    }

    @Override
    public AutocompletePrediction get(int index) {
        return items.get(index);
    }

    @Override
    public Bundle getMetadata() {
        return null;
    }

    @Override
    public void close() {
        release();
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public Iterator<AutocompletePrediction> iterator() {
        return items.iterator();
    }

    @Override
    public Iterator<AutocompletePrediction> singleRefIterator() {
        // This returns the ordinary list iterator; in Play services the single-ref iterator hands
        // back one object moved from row to row.
        return iterator();
    }

    @Override
    public void release() {
        closed = true;
    }
}
