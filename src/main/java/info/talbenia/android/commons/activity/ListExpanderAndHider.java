/*
 * Filters an expandable list of routes or of cities by a text query, then sets which groups are
 * open. Filtering runs asynchronously, so groups are expanded or collapsed only in the completion
 * callback, after the adapter holds the filtered data. A query that is non-empty after trimming
 * opens every remaining group. A blank query, such as "  ", collapses all groups. The list's
 * adapter must be the matching adapter type, or the cast throws ClassCastException.
 */
package info.talbenia.android.commons.activity;

import android.widget.ExpandableListView;
import android.widget.Filter;

import info.talbenia.android.commons.fragments.CityExpandableAdapter;
import info.talbenia.android.screens.catalog.RoutesExpandableAdapter;
import info.talbenia.android.utils.StringUtils;

public class ListExpanderAndHider {

    public void expandOrHideListGroupsInRoutes(final String query, final ExpandableListView list) {
        RoutesExpandableAdapter adapter = (RoutesExpandableAdapter) list.getExpandableListAdapter();
        adapter.getFilter().filter(query.trim(), new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int i) {
                if (StringUtils.isNotEmpty(query.trim())) {
                    // The group count is read from the adapter on each pass, so it reflects the
                    // filtered result, not the count before filtering.
                    for (int m = 0; m < list.getExpandableListAdapter().getGroupCount(); m++) {
                        list.expandGroup(m);
                    }
                } else {
                    collapseAllRoutes(list);
                }
            }
        });
    }

    public void expandOrHideListGroupsInCities(final String query, final ExpandableListView list) {
        CityExpandableAdapter adapter = (CityExpandableAdapter) list.getExpandableListAdapter();
        // Same flow as the routes method, written as a lambda for the filter listener.
        adapter.getFilter().filter(query.trim(), (i) -> {
            if (StringUtils.isNotEmpty(query.trim())) {
                for (int m = 0; m < list.getExpandableListAdapter().getGroupCount(); m++) {
                    list.expandGroup(m);
                }
            } else {
                collapseAllCities(list);
            }
        });
    }

    private void collapseAllRoutes(ExpandableListView list) {
        RoutesExpandableAdapter adapter = (RoutesExpandableAdapter) list.getExpandableListAdapter();
        // Collapsing an already collapsed group is harmless, so every index is simply visited.
        for (int m = 0; m < adapter.getGroupCount(); m++) {
            list.collapseGroup(m);
        }
    }

    private void collapseAllCities(ExpandableListView view) {
        CityExpandableAdapter adapter = (CityExpandableAdapter) view.getExpandableListAdapter();
        for (int m = 0; m < adapter.getGroupCount(); m++) {
            view.collapseGroup(m);
        }
    }

}
