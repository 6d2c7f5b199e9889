/*
 * Shows Google Places autocomplete predictions as rows in the addresses panel of a
 * SearchAddressActivity layout. set() makes the panel visible and replaces all rows with one per
 * prediction. Each row's click goes to the OnPlaceClickListener given at construction, with the
 * prediction's primary text and place id. hide() and show() only switch visibility.
 */
package info.talbenia.android.screens.findroute.searchaddress;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.location.places.AutocompletePrediction;

import info.talbenia.android.R;
import info.talbenia.android.utils.CommonUtils;

import java.util.ArrayList;

public class GooglePlacesPanel {
    private SearchAddressActivity owner;
    private LinearLayout panel;
    private LinearLayout container;
    private OnPlaceClickListener onPlaceClickListener;

    public GooglePlacesPanel(SearchAddressActivity owner, OnPlaceClickListener onPlaceClickListener) {
        this.onPlaceClickListener = onPlaceClickListener;
        this.owner = owner;
        panel = this.owner.findViewById(R.id.googlePlacesPanel);
        ((TextView) panel.findViewById(R.id.itTitle)).setText(R.string.title_addresses);
        container = panel.findViewById(R.id.innerContentContainer);
    }

    public void hide() {
        panel.setVisibility(View.GONE);
    }

    public void show() {
        panel.setVisibility(View.VISIBLE);
    }

    public void set(ArrayList<AutocompletePrediction> autocompletePredictions) {
        show();

        container.removeAllViews();
        // Rows follow the list order. An empty list leaves the panel visible with no rows, so
        // callers hide it themselves in that case.
        for (int i = 0; i < autocompletePredictions.size(); i++) {
            final AutocompletePrediction item = autocompletePredictions.get(i);
            View v = owner.getLayoutInflater().inflate(R.layout.item_googleplaces_result, null);
            ((TextView) v.findViewById(R.id.itName)).setText(item.getPrimaryText(null));
            ((TextView) v.findViewById(R.id.itAdress)).setText(item.getSecondaryText(null));
            // Passing null as the style gives the primary text without highlighting the matched
            // part.
            v.setOnClickListener(view -> onPlaceClickListener.onPlaceClick(item.getPrimaryText(null).toString(), item.getPlaceId()));

            /*
            Если у пользователя открыта клавиатура и он нажимает на вариант поиска адреса - скрываем клаву
             */
            v.setOnTouchListener((v1, event) -> {
                CommonUtils.hideSoftKeyboard(owner);
                // Not consuming the touch lets the click listener run as well.
                return false;
            });

            container.addView(v);
        }
    }

    /**
     * Implemented by the owning screen, which resolves the place id to a coordinate.
     */
    interface OnPlaceClickListener {
        void onPlaceClick(String placeName, String placeId);
    }
}
