/*
 * Feeds an ExpandableListView with countries as groups and their cities as children, and can
 * filter the cities by a text query. Every getter reads filterableList, which starts as the same
 * list as originalList. CityFilter builds a trimmed copy from originalList, and publishResults
 * swaps that copy in before notifying the view. Row views are reused through holder objects kept
 * in each view's tag. The checkmark on a city row comes from the id field, while setSelected
 * tracks the tapped row's holder, so a caller sets both when the user picks a city.
 */
package info.talbenia.android.commons.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import info.talbenia.android.R;
import info.talbenia.android.commons.views.RobotoTextView;
import info.talbenia.android.commons.views.ViewHolderChild;
import info.talbenia.android.commons.views.ViewHolderGroup;
import info.talbenia.android.server.entity.EntityCity;
import info.talbenia.android.server.entity.EntityCountry;
import info.talbenia.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CityExpandableAdapter extends BaseExpandableListAdapter implements Filterable {
    /**
     * When true, the dialog variants of the row layouts (the _d resources) are inflated.
     */
    private boolean isDialog = false;
    /**
     * City id whose row shows the checkmark; it starts at -1 and changes only through
     * setChildAndGroupForCheckBoxHolder.
     */
    private int id = -1;
    private LayoutInflater layoutInflater;
    /**
     * Unfiltered source that every filter pass reads from; filterableList holds what the list
     * currently shows.
     */
    private List<EntityCountry> originalList;
    private List<EntityCountry> filterableList;
    private CityFilter filter;
    /**
     * Holder of the last row passed to setSelected; since holders are recycled, it may later
     * display a different city.
     */
    private ViewHolderChild selectedItem;
    private Context context;

    public CityExpandableAdapter(List<EntityCountry> list, LayoutInflater layoutInflater,
                                 boolean dialog, Context context) {
        originalList = list;
        filterableList = list;
        this.layoutInflater = layoutInflater;
        this.context = context;
        isDialog = dialog;
    }

    public EntityCity getChild(int groupPosition, int childPosition) {
        return filterableList.get(groupPosition).getCities().get(childPosition);
    }


    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are city ids and group ids are country ids, which is what hasStableIds relies
        // on.
        return filterableList.get(groupPosition).getCities().get(childPosition).getId();
    }


    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        ViewHolderChild child;
        // A new row is inflated only when the list has no view to recycle; otherwise the holder
        // stored in the tag avoids repeating the findViewById lookups.
        if (convertView == null) {
            if (isDialog)
                convertView = layoutInflater.inflate(R.layout.item_ex_child_d, null);
            else
                convertView = layoutInflater.inflate(R.layout.item_ex_child, null);

            child = new ViewHolderChild();
            child.tvName = (RobotoTextView) convertView.findViewById(R.id.itText);
            child.ivApply = (ImageView) convertView.findViewById(R.id.itApply);
            child.ivApply.setImageResource(R.drawable.ic_apply);
            convertView.setTag(child);
        } else {
            child = (ViewHolderChild) convertView.getTag();
        }

        child.data = getChild(groupPosition, childPosition);
        // Writes the group's country name into the city object itself, so code reading the
        // holder's data later also knows the city's country.
        child.data.setCountryName(filterableList.get(groupPosition).getCountryName());
        child.tvName.setTag(getGroup(groupPosition));
        // The checkmark is recomputed on every bind, so a recycled view never keeps the mark of
        // the city it showed before.
        if (child.data.getId() == id) {
            child.ivApply.setVisibility(View.VISIBLE);
        } else
            child.ivApply.setVisibility(View.GONE);


        child.tvName.setText(child.data.getName());
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return filterableList.get(groupPosition).getCities().size();
    }

    @Override
    public EntityCountry getGroup(int groupPosition) {
        return filterableList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return filterableList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return filterableList.get(groupPosition).getCountryId();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolderGroup groupHolder;

        if (convertView == null) {
            if (isDialog) {
                convertView = layoutInflater.inflate(R.layout.item_ex_group_d, null);
            } else {
                convertView = layoutInflater.inflate(R.layout.item_ex_group, null);
            }

            groupHolder = new ViewHolderGroup();
            groupHolder.tvName = (RobotoTextView) convertView.findViewById(R.id.itText);
            groupHolder.tvCount = (RobotoTextView) convertView.findViewById(R.id.itCount);
            groupHolder.ivArrow = (ImageView) convertView.findViewById(R.id.itArrow);
            convertView.setTag(groupHolder);
        } else
            groupHolder = (ViewHolderGroup) convertView.getTag();

        if (isExpanded) {
            groupHolder.ivArrow.setImageResource(R.drawable.ic_arrow_up);
        } else groupHolder.ivArrow.setImageResource(R.drawable.ic_arrow_down);
        EntityCountry data = getGroup(groupPosition);
        groupHolder.tvName.setText(data.getCountryName());
        // The count is taken from the list being displayed, so after filtering it counts only the
        // matching cities.
        groupHolder.tvCount.setText(data.getCities().size() + "");

        return convertView;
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
    public Filter getFilter() {
        if (filter == null) {
            filter = new CityFilter();
        }
        return filter;
    }

    @SuppressLint("DefaultLocale")
    public class CityFilter extends Filter {
        @SuppressLint("DefaultLocale")
        @Override

        protected FilterResults performFiltering(CharSequence constraint) {
            // Example: if originalList holds one country with cities "Paris" and "Lyon", the text
            // "par" gives one new country holding only Paris, and "xyz" gives an empty list with
            // count 0. Both sides are lowercased with the default locale before the substring
            // test.
            String filterText = constraint.toString();
            FilterResults results = new Filter.FilterResults();
            if (StringUtils.isNotEmpty(filterText)) {
                List<EntityCountry> filteredCountries = new ArrayList<>();

                for (EntityCountry country : originalList) {
                    List<EntityCity> filteredCities = new ArrayList<>();

                    for (EntityCity city : country.getCities()) {
                        if (city.getName().toLowerCase().contains(filterText.toLowerCase())) {
                            filteredCities.add(city.copy());
                        }
                    }

                    // Countries without matches are dropped rather than shown as empty groups. The
                    // new country gets its own city list plus the original's id, name and
                    // currency, so the countries in originalList keep their full city lists.
                    if (filteredCities.size() > 0) {
                        EntityCountry entityCountry = new EntityCountry();
                        entityCountry.setCities(filteredCities);
                        entityCountry.setCountryId(country.getCountryId());
                        entityCountry.setCountryName(country.getCountryName());
                        entityCountry.setCurrency(country.getCurrency());
                        filteredCountries.add(entityCountry);
                    }
                }

                results.values = filteredCountries;
                results.count = filteredCountries.size();
            } else {
                // An empty query restores the original list object itself rather than a copy.
                results.values = originalList;
                results.count = originalList.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replacing the list and then notifying makes every getter and every redrawn row
            // reflect the new result.
            filterableList = (List<EntityCountry>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Marks the tapped row's holder as selected and unmarks the previously selected one. The
     * direct visibility change shows the checkmark at once, but getChildView recomputes it from id
     * on each rebind, so callers also pass the city's id to setChildAndGroupForCheckBoxHolder.
     */
    public void setSelected(ViewHolderChild item) {
        if (selectedItem != null)
            selectedItem.isSelected = false;

        selectedItem = item;
        selectedItem.isSelected = true;


        if (item.isSelected) {
            item.ivApply
                    .setVisibility(View.VISIBLE);
        } else {
            item.ivApply.setVisibility(
                    View.GONE);
        }
        this.notifyDataSetChanged();
    }

    public ViewHolderChild getSelectedItem() {
        return selectedItem;
    }

    /**
     * Sets the city id that gets the checkmark; it takes effect when rows are next bound.
     */
    public void setChildAndGroupForCheckBoxHolder(int id) {
        this.id = id;
    }
}
