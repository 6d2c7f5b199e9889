/*
 * Lists saved places from PlacesDatabase as tappable rows inside the favourites panel of a
 * SearchAddressActivity layout. The constructor finds the panel and its inner container and sets
 * the title. reload() rebuilds the rows from the database, and show() and hide() switch the
 * panel's visibility. show() relies on the list loaded by the last reload(), so before any reload
 * it hides the panel. A tapped row is handed to the abstract onSelect, which the owning screen
 * implements.
 */
package info.talbenia.android.screens.findroute.searchaddress;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.talbenia.android.R;
import info.talbenia.android.database.PlacesDatabase;
import info.talbenia.android.database.entity.DatabaseEntityPlace;
import info.talbenia.android.server.entity.EntityCoordinate;
import info.talbenia.android.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class FavouritePlacesPanel {
    private Activity owner;
    private LinearLayout panel;
    private LinearLayout container;
    /**
     * Starts empty, so show() hides the panel until reload() has found places.
     */
    private List<DatabaseEntityPlace> favouritePlaces = new ArrayList<>();

    public FavouritePlacesPanel(SearchAddressActivity owner) {
        this.owner = owner;
        panel = owner.findViewById(R.id.favouritePlacesPanel);
        ((TextView) panel.findViewById(R.id.itTitle)).setText(R.string.title_places);
        container = panel.findViewById(R.id.innerContentContainer);
    }

    public void reload() {
        // Old rows are removed first, so repeated reloads never duplicate entries.
        container.removeAllViews();
        favouritePlaces = PlacesDatabase.getAll(owner);
        if (favouritePlaces.size() > 0) {
            for (final DatabaseEntityPlace item : favouritePlaces) {
                View v = owner.getLayoutInflater().inflate(R.layout.item_saved_places, null);
                ((TextView) v.findViewById(R.id.itAdress)).setText(item.getAddress());
                ((TextView) v.findViewById(R.id.itName)).setText(item.getName());
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onSelect(item.getCoordinate(), item.getName());
                    }
                });

                /*
                Если у пользователя открыта клавиатура и он нажимает на вариант поиска адреса в избранном - скрываем клаву
                 */
                v.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        CommonUtils.hideSoftKeyboard(owner);
                        // Returning false leaves the touch unconsumed, so the click listener still
                        // fires after the keyboard is hidden.
                        return false;
                    }
                });

                container.addView(v);
            }
        } else {
            // reload() itself never makes the panel visible; that is left to show().
            hide();
        }
    }

    public void hide() {
        panel.setVisibility(View.GONE);
    }

    public void show() {
        if (favouritePlaces.size() > 0) panel.setVisibility(View.VISIBLE);
        else hide();
    }

    public abstract void onSelect(EntityCoordinate coordinate, String name);
}
