/*
 * Callback that receives the map marker that was clicked.
 */
package info.talbenia.android.commons;

import com.google.android.gms.maps.model.Marker;

public interface MarkerClickListener {

    void onClicked(Marker marker);
}
