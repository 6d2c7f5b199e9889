/*
 * Lists saved route searches from RoutesDatabase inside the history scroll panel. reload rebuilds
 * every row from the database. Tapping a row hands its two stored AddressPoints to the subclass's
 * onSelect. saveNew writes a pair back through the same database class.
 */
package info.talbenia.android.screens.findroute.panels;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import info.talbenia.android.R;
import info.talbenia.android.database.RoutesDatabase;
import info.talbenia.android.database.entity.DatabaseEntityOptimalRouteHistory;
import info.talbenia.android.screens.findroute.SearchRouteActivity;
import info.talbenia.android.screens.findroute.objects.AddressPoint;

import java.util.List;

public abstract class HistoryPanel {

    private LinearLayout container;

    private ScrollView panel;

    private LinearLayout innerContentContainer;

    private Activity owner;

    /**
     * The lookups are nested, so the historyPanel layout must contain historyPanelContainer, which
     * in turn holds itTitle and innerContentContainer.
     */
    public HistoryPanel(SearchRouteActivity parent) {
        owner = parent;
        panel = (ScrollView) parent.findViewById(R.id.historyPanel);

        container = (LinearLayout) panel.findViewById(R.id.historyPanelContainer);
        TextView titleTv = (TextView) container.findViewById(R.id.itTitle);
        titleTv.setText(R.string.search_history);

        innerContentContainer = (LinearLayout) container.findViewById(R.id.innerContentContainer);
    }

    public void hide() {
        panel.setVisibility(View.GONE);
    }

    public void show() {
        panel.setVisibility(View.VISIBLE);
    }


    /**
     * Existing rows are removed first, so repeated calls never duplicate entries. With a non-empty
     * list the visibility is left as it was; the caller must call show itself.
     */
    public void reload() {
        innerContentContainer.removeAllViews();
        final List<DatabaseEntityOptimalRouteHistory> list = RoutesDatabase.getAll(this.owner);
        // An empty history hides the whole panel instead of showing an empty box.
        if (list.size() > 0) {
            for (final DatabaseEntityOptimalRouteHistory data: list) {
                View view = owner.getLayoutInflater().inflate(R.layout.item_history, null);
                TextView tv = (TextView) view.findViewById(R.id.itvPointA);
                tv.setText(data.getTextA());
                tv = (TextView) view.findViewById(R.id.itvPointB);
                tv.setText(data.getTextB());

                // Because of the else-if, at most one side is replaced by the localized "my
                // location" text. If a record is flagged on both sides, only A is replaced.
                if (data.isMyA()) {
                    tv = (TextView) view.findViewById(R.id.itvPointA);
                    tv.setText(owner.getResources().getString(R.string.my_location));
                } else if (data.isMyB()) {
                    tv = (TextView) view.findViewById(R.id.itvPointB);
                    tv.setText(owner.getResources().getString(R.string.my_location));
                }
                // The listener captures this row's record, so each click reports its own points
                // rather than those of the last row built.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onSelect(data.getAddressPointA(), data.getAddressPointB());
                    }
                });
                innerContentContainer.addView(view);
            }
        } else {
            hide();
        }
    }

    /**
     * Subclasses decide what choosing a past route does, for example filling the two point panels.
     */
    public abstract void onSelect(AddressPoint ap1, AddressPoint ap2);

    public void saveNew(AddressPoint ap1, AddressPoint ap2) {
        RoutesDatabase.addIfNotTheSame(owner, ap1, ap2);
    }
}
