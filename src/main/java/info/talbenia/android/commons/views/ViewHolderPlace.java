/*
 * Pairs a place record with its widgets; PlacesDatabase.delete reads the checkbox and record to
 * choose rows.
 */
package info.talbenia.android.commons.views;

import android.widget.CheckBox;
import android.widget.TextView;

import info.talbenia.android.database.entity.DatabaseEntityPlace;

public class ViewHolderPlace {
    public DatabaseEntityPlace data;
    public TextView tvName;
    public TextView tvAdress;
    public CheckBox cb;
}
