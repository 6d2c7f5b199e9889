/*
 * Plain holder pairing two TextView widgets with one DatabaseEntityOptimalRouteHistory record;
 * callers set every field directly.
 */
package info.talbenia.android.commons.views;

import android.widget.TextView;

import info.talbenia.android.database.entity.DatabaseEntityOptimalRouteHistory;

public class ViewHolderHistory {
    public TextView tvA;
    public TextView tvB;

    public DatabaseEntityOptimalRouteHistory data;
}
