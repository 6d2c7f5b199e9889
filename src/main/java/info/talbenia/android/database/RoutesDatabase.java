/*
 * Keeps a bounded history of searched route endpoint pairs in the optimal_search_history table.
 * addIfNotTheSame compares the new pair with the newest row and saves it only when they differ.
 * Once the row count reaches Constants.MAX_OPTIMAL_SEARCH_HISTORY_ITEMS, it first evicts the row
 * with the lowest id, so the table behaves as a capped queue ordered by the autoincrement id. Each
 * helper opens and closes its own Database.
 */
package info.talbenia.android.database;

import android.content.Context;

import info.talbenia.android.Constants;
import info.talbenia.android.database.entity.DatabaseEntityOptimalRouteHistory;
import info.talbenia.android.database.model.Database;
import info.talbenia.android.database.model.Tables;
import info.talbenia.android.screens.findroute.objects.AddressPoint;

import java.util.List;

public class RoutesDatabase {
    public static void addIfNotTheSame(Context ctx, AddressPoint pointA, AddressPoint pointB) {
        DatabaseEntityOptimalRouteHistory newEntity = new DatabaseEntityOptimalRouteHistory(pointA, pointB);
        DatabaseEntityOptimalRouteHistory lastHistoryItem = getLastHistoryEntity(ctx);
        // Sameness uses the entity's tolerance comparison of coordinates and location flags
        // without the names, so running the same search twice in a row stores one entry.
        if (lastHistoryItem == null || !lastHistoryItem.equals(newEntity)) {
            Database db = new Database(ctx);
            // The check is for equality rather than greater than or equal, so one oldest row is
            // dropped per insert once the cap is reached.
            if (db.getRowsCount(Tables.OPTIMAL_SEARCH_HISTORY) == Constants.MAX_OPTIMAL_SEARCH_HISTORY_ITEMS) {
                DatabaseEntityOptimalRouteHistory entity = getFirstHistoryEntity(ctx);
                db.deleteById(entity);
            }
            db.save(newEntity);
            db.close();
        }
    }

    private static DatabaseEntityOptimalRouteHistory getFirstHistoryEntity(Context ctx) {
        Database db = new Database(ctx);
        DatabaseEntityOptimalRouteHistory first = db.getEntity("SELECT * FROM optimal_search_history ORDER BY id asc limit 1", DatabaseEntityOptimalRouteHistory.class);
        db.close();
        return first;
    }

    private static DatabaseEntityOptimalRouteHistory getLastHistoryEntity(Context ctx) {
        Database db = new Database(ctx);
        DatabaseEntityOptimalRouteHistory lastHistoryItem = db.getEntity("SELECT * FROM optimal_search_history ORDER BY id desc limit 1", DatabaseEntityOptimalRouteHistory.class);
        db.close();
        return lastHistoryItem;
    }

    public static List<DatabaseEntityOptimalRouteHistory> getAll(Context ctx) {
        Database db = new Database(ctx);
        List<DatabaseEntityOptimalRouteHistory> entities = db.getList("SELECT * FROM " + Tables.OPTIMAL_SEARCH_HISTORY + " ORDER BY id desc", DatabaseEntityOptimalRouteHistory.class);
        db.close();
        return entities;
    }
}
