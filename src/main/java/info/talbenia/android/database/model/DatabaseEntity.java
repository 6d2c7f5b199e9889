/*
 * Contract letting Database store, map and delete any row type by table and id.
 */
package info.talbenia.android.database.model;

import android.content.ContentValues;
import android.database.Cursor;

public interface DatabaseEntity {
    String getTableName();
    ContentValues getValues();
    void setData(Cursor cursor);

    Integer getId();
}
