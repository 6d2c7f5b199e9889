/*
 * Static helpers that read and write rows of the places table. Each call opens its own Database
 * helper, does one operation and closes it, so no connection is held between calls. Adding builds
 * a DatabaseEntityPlace from a name, address and LatLng; listing returns rows newest id first;
 * deleting starts from view holders, either a single one or only those whose checkbox is ticked;
 * renaming updates a row by its id.
 */
package info.talbenia.android.database;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.maps.model.LatLng;

import info.talbenia.android.commons.views.ViewHolderPlace;
import info.talbenia.android.database.entity.DatabaseEntityPlace;
import info.talbenia.android.database.model.Database;
import info.talbenia.android.screens.places.PlacesActivity;

import java.util.ArrayList;
import java.util.List;

public class PlacesDatabase {
    public static void add(Context ctx, String name, String address, LatLng coord) {
        DatabaseEntityPlace place = new DatabaseEntityPlace();
        place.setName(name);
        place.setAddress(address);
        place.setLat(coord.latitude);
        place.setLon(coord.longitude);

        Database db = new Database(ctx);
        db.save(place);
        db.close();
    }

    public static List<DatabaseEntityPlace> getAll(Context ctx) {
        Database db = new Database(ctx);
        List<DatabaseEntityPlace> places = db.getList("SELECT * FROM places ORDER BY id desc", DatabaseEntityPlace.class);
        db.close();
        return places;
    }

    /**
     * Only holders whose checkbox is checked are removed; an empty or fully unchecked list deletes
     * nothing but still opens and closes the database.
     */
    public static void delete(PlacesActivity pa, ArrayList<ViewHolderPlace> placesToRemove) {
        List<DatabaseEntityPlace> plToRemove = new ArrayList<>();
        for (ViewHolderPlace vh : placesToRemove) {
            if (vh.cb.isChecked()) {
                plToRemove.add(vh.data);
            }
        }
        Database db = new Database(pa);
        db.deleteByIds(plToRemove);
        db.close();
    }

    public static void delete(Activity act, ViewHolderPlace viewHolder) {
        Database db = new Database(act);
        db.deleteById(viewHolder.data);
        db.close();
    }

    public static void rename(Context context, DatabaseEntityPlace place, String text) {
        Database db = new Database(context);
        SQLiteDatabase sqldb = db.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", text);
        // Only the name column changes, so address and coordinates stay as stored; the row is
        // matched by the entity's id bound to the placeholder.
        sqldb.update(place.getTableName(), values, "id=?", new String[]{"" + place.getId()});
        sqldb.close();
        db.close();
    }
}
