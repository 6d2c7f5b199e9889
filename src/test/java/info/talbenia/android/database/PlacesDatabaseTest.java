/*
 * Checks that saved places sharing one name stay separate through rename and delete. Three places
 * all named Home are added, the middle one is renamed, the newest is deleted, and the list is read
 * back.
 */
package info.talbenia.android.database;

import android.app.Activity;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import info.talbenia.android.commons.views.ViewHolderPlace;
import info.talbenia.android.database.entity.DatabaseEntityPlace;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PlacesDatabaseTest {

    /**
     * Built but never created; it serves only as the Context that the database calls need.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();

    @Test
    public void placesOfTheSameNameAreKeptApartByIdWhenRenamedOrDeleted() {
        PlacesDatabase.add(activity, "Home", "Mill Street 12", new LatLng(55.733, 37.6012));
        PlacesDatabase.add(activity, "Home", "Oak Avenue 3", new LatLng(55.7672, 37.599));
        PlacesDatabase.add(activity, "Home", "Harbour Road 5", new LatLng(55.7508, 37.6305));
        // The list is expected newest first: index 0 is the last place added, and index 2 is the
        // first.
        List<DatabaseEntityPlace> places = PlacesDatabase.getAll(activity);
        assertEquals("Harbour Road 5", places.get(0).getAddress());
        // A delta of 0 requires the coordinates to come back exactly as they were stored.
        assertEquals(55.733, places.get(2).getLat(), 0);
        assertEquals(37.6012, places.get(2).getLon(), 0);

        PlacesDatabase.rename(activity, places.get(1), "Mum's");
        // Delete takes a view holder rather than the entity; only its data field is filled here.
        ViewHolderPlace newest = new ViewHolderPlace();
        newest.data = places.get(0);
        PlacesDatabase.delete(activity, newest);

        places = PlacesDatabase.getAll(activity);
        assertEquals(2, places.size());
        assertEquals("Mum's", places.get(0).getName());
        assertEquals("Oak Avenue 3", places.get(0).getAddress());
        assertEquals("Home", places.get(1).getName());
        assertEquals("Mill Street 12", places.get(1).getAddress());
    }
}
