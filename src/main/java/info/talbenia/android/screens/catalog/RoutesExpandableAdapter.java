/*
 * Backs an expandable list of route groups, one per transport type, with routes as child rows, and
 * narrows it by a text query. Two list references are kept: originalList is only assigned in the
 * constructor, while filterableList is what every getter and view method reads. The nested filter
 * builds new groups from originalList, and publishResults swaps them into filterableList and calls
 * notifyDataSetChanged to redraw. An empty query puts originalList back.
 */
package info.talbenia.android.screens.catalog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import info.talbenia.android.AppResources;
import info.talbenia.android.R;
import info.talbenia.android.commons.views.RobotoTextView;
import info.talbenia.android.commons.views.ViewHolderGroup;
import info.talbenia.android.server.entity.EntityCatalogItem;
import info.talbenia.android.server.entity.EntityRouteMicro;
import info.talbenia.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class RoutesExpandableAdapter extends BaseExpandableListAdapter implements Filterable {

    private List<EntityCatalogItem> originalList;
    private List<EntityCatalogItem> filterableList;
    private RoutesCatalogFilter filter;
    private LayoutInflater layoutInflater;
    private Context context;

    /**
     * Both lists start as the same reference, so until a filter runs the adapter shows
     * routesGroups exactly as given.
     */
    public RoutesExpandableAdapter(List<EntityCatalogItem> routesGroups, LayoutInflater layoutInflater, Context context) {
        this.originalList = routesGroups;
        this.filterableList = routesGroups;
        this.layoutInflater = layoutInflater;
        this.context = context;
    }

    @Override
    public EntityRouteMicro getChild(int groupPosition, int childPosition) {

        // Positions index filterableList, so they refer to the current filtered result, not to
        // originalList.
        return filterableList.get(groupPosition).getRoutes().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return filterableList.get(groupPosition).getRoutes().get(childPosition).getId();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return filterableList.get(groupPosition).getRoutes().size();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            // A recycled convertView is reused as is; only its text and tag are reset below.
            view = layoutInflater.inflate(R.layout.item_rout_child, null);

        }

        EntityRouteMicro route = getChild(groupPosition, childPosition);
        TextView text = (TextView) view.findViewById(R.id.itText);
        text.setText(route.getName());
        // The row's tag holds the route object itself, replacing whatever a recycled view carried.
        view.setTag(route);

        return view;
    }


    /**
     * Количество групп в списке
     */
    @Override
    public int getGroupCount() {

        return filterableList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The group id is the transport type id; the filter copies that id onto each rebuilt
        // group, so a group keeps its id across filtering.
        return filterableList.get(groupPosition).getTransportTypeId();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolderGroup vhg;

        // A new row gets a ViewHolderGroup cached in its tag; a recycled row takes it back from
        // the tag, which assumes convertView was built here.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.item_rout_group, null);
            vhg = new ViewHolderGroup();
            vhg.tvName = (RobotoTextView) view.findViewById(R.id.itText);
            vhg.tvCount = (RobotoTextView) view.findViewById(R.id.itCount);
            vhg.ivArrow = (ImageView) view.findViewById(R.id.itArrow);
            vhg.ivRoutType = (ImageView) view.findViewById(R.id.itRoutType);
            view.setTag(vhg);
        } else {
            vhg = (ViewHolderGroup) view.getTag();
        }

        if (isExpanded) {
            vhg.ivArrow.setImageResource(R.drawable.ic_arrow_up);
        } else {
            vhg.ivArrow.setImageResource(R.drawable.ic_arrow_down);
        }

        EntityCatalogItem gelement = getGroup(groupPosition);
        vhg.ivRoutType.setImageResource(AppResources.getTransportTypeIconResourceId(gelement.getTransportTypeId(), context));
        vhg.tvName.setText(AppResources.getTransportNameForCatalog(gelement.getTransportTypeId(), context));
        // The count reads the group's routes in filterableList, so after filtering it shows
        // matches only: a group of 12 routes with 3 matching the query shows "3".
        vhg.tvCount.setText(gelement.getRoutes().size() + "");

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;

    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    @Override
    public EntityCatalogItem getGroup(int groupPosition) {
        return filterableList.get(groupPosition);
    }


    @Override
    public Filter getFilter() {
        // Created on first request and reused for every later query.
        if(filter==null) {
            filter = new RoutesCatalogFilter();
        }
        return filter;
    }


    public class RoutesCatalogFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Requires a non-null constraint, since toString is called on it directly.
            String filterWord = constraint.toString();

            FilterResults results = new FilterResults();

            // Example: query "7a" against routes "7A", "17a" and "8" lowercases both sides, keeps
            // "7A" and "17a", and builds a new group with those two; groups with no match are
            // dropped.
            if (StringUtils.isNotEmpty(filterWord)) {

                List<EntityCatalogItem> catalogItems = new ArrayList<>();
                for (EntityCatalogItem catalogItem : originalList) {
                    List<EntityRouteMicro> routes = new ArrayList<>();

                    for (EntityRouteMicro route : catalogItem.getRoutes()) {
                        if (route.getName().toLowerCase().contains(filterWord.toLowerCase())) {
                            // Matches go into a new list, so originalList's own route lists are
                            // never modified by filtering.
                            routes.add(route.copy());
                        }
                    }
                    if (routes.size() > 0) {
                        EntityCatalogItem ci = new EntityCatalogItem();
                        ci.setRoutes(routes);
                        ci.setTransportTypeId(catalogItem.getTransportTypeId());
                        catalogItems.add(ci);
                    }
                }

                results.values  = catalogItems;
                results.count = catalogItems.size();

            } else {

                // An empty query returns the originalList reference itself, restoring the full
                // catalog.
                results.values = originalList;
                results.count = originalList.size();

            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter calls this on the main thread after performFiltering has run in the
            // background, so the list swap and redraw happen on the UI thread.
            filterableList = (List<EntityCatalogItem>) results.values;
            notifyDataSetChanged();
        }
    }

}
