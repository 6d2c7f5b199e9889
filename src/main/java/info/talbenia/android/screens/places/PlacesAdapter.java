/*
 * Feeds a list of places to a ListView, one inflated row per place showing its name and address
 * plus a check box that appears only in edit mode. Each row built by getView is also stored in
 * placeViews at its position, so getAllHolders can later collect the holders of every row drawn so
 * far, and through them their check boxes and place data. Because each position has its own view
 * type, the list recycles a row only into the same position. Rows pick up a change made by
 * setEditMode or setData only when getView runs for them again.
 */
package info.talbenia.android.screens.places;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import info.talbenia.android.R;
import info.talbenia.android.commons.views.ViewHolderPlace;
import info.talbenia.android.database.entity.DatabaseEntityPlace;

import java.util.ArrayList;
import java.util.List;

public class PlacesAdapter extends BaseAdapter {
    private List<DatabaseEntityPlace> places;
    private boolean isEditMode;
    private LayoutInflater inflater;
    /**
     * Rows by position, sized to the list; an entry stays null until that position has been drawn.
     */
    private View[] placeViews;
    private CompoundButton.OnCheckedChangeListener checkedListener;

    public PlacesAdapter(List<DatabaseEntityPlace> places, LayoutInflater inflater, CompoundButton.OnCheckedChangeListener checkedListener) {
        this.isEditMode = false;
        this.placeViews = new View[places.size()];
        this.places = places;
        this.inflater = inflater;
        this.checkedListener = checkedListener;
    }

    @Override
    public int getCount() {
        return places.size();
    }

    @Override
    public DatabaseEntityPlace getItem(int position) {
        return places.get(position);
    }

    /**
     * One view type per place, so the list hands a row back only to its own place and a tick never
     * moves to another place.
     */
    @Override
    public int getViewTypeCount() {
        // ListView rejects a view type count below one, so an empty list still reports a single
        // type.
        return Math.max(1, places.size());
    }

    @Override
    public int getItemViewType(int position) {
        // Equal to the position, which stays within 0 to getViewTypeCount() - 1 as ListView
        // requires.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolderPlace holder;
        // A fresh row caches its three child views in a holder kept in the view's tag; a recycled
        // row, which here can only come from the same position, reuses that holder.
        if (v == null) {
            v = inflater.inflate(R.layout.item_place, null);
            holder = new ViewHolderPlace();
            holder.cb = (CheckBox) v.findViewById(R.id.itCb);
            holder.tvAdress = (TextView) v.findViewById(R.id.itAdress);
            holder.tvName = (TextView) v.findViewById(R.id.itName);
            v.setTag(holder);
        } else {
            holder = (ViewHolderPlace) v.getTag();
        }

        holder.data = getItem(position);
        holder.tvAdress.setText(holder.data.getAddress());
        holder.tvName.setText(holder.data.getName());
        // The listener is attached only in edit mode; outside it the box is hidden with GONE, so
        // it takes no space in the row.
        if(isEditMode) {
            holder.cb.setOnCheckedChangeListener(checkedListener);
            holder.cb.setVisibility(View.VISIBLE);
        } else {
            holder.cb.setVisibility(View.GONE);
        }

        // Recording the row here is what lets getAllHolders reach its holder later.
        placeViews[position] = v;
        v.setTag(holder);
        return v;
    }

    public ArrayList<ViewHolderPlace> getAllHolders() {
        ArrayList<ViewHolderPlace> holders = new ArrayList<ViewHolderPlace>();
        for(View view : placeViews) {
            // rows that were never displayed have no view yet
            ViewHolderPlace holder = view != null ? (ViewHolderPlace) view.getTag() : null;
            if(holder != null) {
                holders.add(holder);
            }
        }
        return holders;
    }

    public boolean isEditMode() {
        return isEditMode;
    }

    public void setEditMode(boolean isEditMode) {
        this.isEditMode = isEditMode;
    }

    /**
     * Keeps the rows already recorded for positions that still exist. Example: going from 5 places
     * to 3, copying index 3 throws ArrayIndexOutOfBoundsException, which is swallowed, and so does
     * index 4, leaving the first 3 rows; going from 3 to 5, indexes 3 and 4 stay null until drawn.
     */
    public void setData(List<DatabaseEntityPlace> places) {
        this.places = places;
        View[] views = new View[places.size()];
        for (int i = 0; i < placeViews.length; i++) {
            try {
                views[i] = placeViews[i];
            } catch (Exception e) {
            }
        }
        placeViews = views;
    }
}
