/*
 * SQLiteOpenHelper for the app database file. It creates both tables on first open and, on a
 * version change, drops and recreates them, which discards stored rows. Entities implementing
 * DatabaseEntity supply their table, column values and cursor mapping, so save, the delete
 * methods, getList and getEntity work for any entity type. Every method opens a SQLiteDatabase,
 * runs its statements and closes it before returning.
 */
package info.talbenia.android.database.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import info.talbenia.android.AppLog;

import java.util.ArrayList;
import java.util.List;

public class Database extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "talbenia.db";
    private static final int DATABASE_VERSION = 1;

    public void save(DatabaseEntity entity) {
        SQLiteDatabase db = getWritableDatabase();
        db.insert(entity.getTableName(), null, entity.getValues());
        db.close();
    }

    /**
     * Rows are read in cursor order, and each becomes a new instance built through the class's
     * no-argument constructor and filled by setData. If instantiation, the DatabaseEntity cast or
     * mapping throws, the error is logged and the rows read so far are returned.
     */
    public <T> List<T> getList(String sql, Class<T> classOfT) {
        SQLiteDatabase db = getReadableDatabase();
        List<T> entities = new ArrayList<>();
        Cursor cursor = db.rawQuery(sql, new String[]{});
        try {
            if (cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    DatabaseEntity e = (DatabaseEntity) classOfT.newInstance();
                    e.setData(cursor);
                    entities.add((T) e);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            AppLog.error(e);
        }
        cursor.close();
        db.close();
        return entities;
    }

    public Database(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(Tables.createPlaces());
        db.execSQL(Tables.createOptimalSearchHistory());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(new SqlFramework(Tables.PLACES).buildDropTable());
        db.execSQL(new SqlFramework(Tables.OPTIMAL_SEARCH_HISTORY).buildDropTable());
        onCreate(db);
    }

    public void deleteByIds(List<? extends DatabaseEntity> entities) {
        SQLiteDatabase db = getWritableDatabase();
        for (DatabaseEntity e : entities) {
            db.delete(e.getTableName(), "id=?", new String[]{"" + e.getId()});
        }
        db.close();
    }

    public void deleteById(DatabaseEntity entity) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(entity.getTableName(), "id=?", new String[]{"" + entity.getId()});
        db.close();
    }

    /**
     * Reads only the first row. It returns null when the query yields no row, or when creating or
     * filling the instance throws, which is logged.
     */
    public <T> T getEntity(String sql, Class<T> classOfT) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{});
        T entity = null;
        try {
            if (cursor.moveToFirst()) {
                entity = classOfT.newInstance();
                ((DatabaseEntity) entity).setData(cursor);
            }
        } catch (Exception e) {
            AppLog.error(e);
        }
        cursor.close();
        db.close();
        return entity;
    }

    /**
     * A count(*) query returns exactly one row, so column 0 is read without checking the result of
     * moveToFirst.
     */
    public int getRowsCount(String tableName) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select count(*) from " + tableName, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        db.close();
        return count;
    }
}
