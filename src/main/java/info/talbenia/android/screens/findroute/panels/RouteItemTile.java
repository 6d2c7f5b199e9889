/*
 * Builds one tappable result row for an optimal route. The constructor chooses a walk-only layout
 * or a transit layout from the route's by-walk flag. The transit layout draws a strip of transport
 * icons, arrows and shortened route names, capped so the row stays short. Each tile keeps its
 * result index and reports it through onViewClick, which the owning panel implements.
 */
package info.talbenia.android.screens.findroute.panels;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.talbenia.android.AppResources;
import info.talbenia.android.Constants;
import info.talbenia.android.R;
import info.talbenia.android.commons.views.RobotoTextView;
import info.talbenia.android.screens.findroute.SearchRouteActivity;
import info.talbenia.android.server.entity.EntityOptimalRoute;
import info.talbenia.android.utils.TimeUtility;

abstract class RouteItemTile {

    private LinearLayout view;

    private SearchRouteActivity owner;

    private int index;

    /**
     * The row is wrapped in a vertical LinearLayout, and getView returns that wrapper rather than
     * the inflated item.
     */
    public RouteItemTile(EntityOptimalRoute eor, SearchRouteActivity parent, int index) {
        this.owner = parent;
        this.index = index;
        view = new LinearLayout(this.owner);
        view.setOrientation(LinearLayout.VERTICAL);
        if (eor.isByWalk()) {
            view.addView(getJustWalkSearchItem(eor));
        } else {
            view.addView(getMoveSearchItem(eor));
        }
    }

    private View getMoveSearchItem(EntityOptimalRoute eor) {
        View v = owner.getLayoutInflater().inflate(R.layout.item_search_route, null);
        LinearLayout llMovesContainer = (LinearLayout) v.findViewById(R.id.llMovesContainer);

        TextView tvStartFrom = (TextView) v.findViewById(R.id.tvStartsFrom);
        TextView tvTimeForMoving = (TextView) v.findViewById(R.id.tvTimeForMoving);


        tvTimeForMoving.setText(TimeUtility.getTimeInString(eor.getTime(), owner));

        buildMoveSubView(llMovesContainer, eor);

        // Reads the first stop of the first segment, so a non-walk route needs at least one
        // segment with at least one stop.
        tvStartFrom.setText(owner.getString(R.string.through) + " " +
                eor.getSegments().get(0).getStops().get(0).getName());

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClick(index);
            }
        });

        return v;
    }

    abstract public void onViewClick(int index);

    /**
     * Each view is added only while the strip holds fewer than 9, so a segment can appear
     * partially. One leading walk icon plus three views per segment gives 4 after one segment and
     * 7 after two. A third segment gets its arrow (8) and icon (9) but no name. Any segments after
     * that add nothing.
     */
    private void buildMoveSubView(LinearLayout llMovesContainer, EntityOptimalRoute eor) {
        llMovesContainer.addView(getTransportDrawById(Constants.TransportTypes.WALK, 0));
        for (int i = 0; i < eor.getSegments().size(); i++) {
            //поместили стрелку (вправо)
            if (llMovesContainer.getChildCount() < 9) llMovesContainer.addView(getArrowView());
            //поместили иконку транспорта
            if (llMovesContainer.getChildCount() < 9)
                llMovesContainer.addView(getTransportDrawById(eor.getSegments().get(i).getRoute().getTypeId(), 0));
            //поместили название транспорта (длинные названия обрезаются)
            if (llMovesContainer.getChildCount() < 9)
                llMovesContainer.addView(getTransportName(eor.getSegments().get(i).getRoute().getName()));
        }

        //в конце, если еще хватило места, то
        //добавляем стрелку с иконкой ходьбы (чтоб показать, что последнюю остановку он шел пешком),
        //иначе - многоточие
        if (llMovesContainer.getChildCount() < 9) {
            // After the loop the count is 1, 4, 7 or 9. The closing arrow and walk icon are
            // therefore added without a further check, which brings the largest count to 9.
            llMovesContainer.addView(getArrowView());
            // The closing walk icon gets 4 pixels of left padding instead of 0, to separate it
            // from the preceding arrow.
            llMovesContainer.addView(getTransportDrawById(Constants.TransportTypes.WALK, 4));
        } else llMovesContainer.addView(getEllipsisTextView());
    }

    private View getJustWalkSearchItem(EntityOptimalRoute eor) {
        View v = owner.getLayoutInflater().inflate(R.layout.item_search_route, null);
        LinearLayout llMovesContainer = (LinearLayout) v.findViewById(R.id.llMovesContainer);

        TextView tvStartFrom = (TextView) v.findViewById(R.id.tvStartsFrom);
        TextView tvTimeForMoving = (TextView) v.findViewById(R.id.tvTimeForMoving);

        tvTimeForMoving.setText(TimeUtility.getTimeInString(eor.getTime(), owner));

        // A walk-only route shows just one walk icon, with no arrows and no start-stop text.
        llMovesContainer.addView(getTransportDrawById(Constants.TransportTypes.WALK, 0));

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClick(index);
            }
        });
        return v;
    }

    public View getView() {
        return view;
    }

    /**
     * The left padding comes from the caller. The right padding is fixed at 4 so neighbouring
     * views do not touch.
     */
    private ImageView getTransportDrawById(int id, int left) {
        ImageView iv = new ImageView(owner);
        iv.setPadding(left, 0, 4, 0);

        iv.setImageDrawable(owner.getResources().getDrawable(AppResources.getTransportTypeIconResourceId(id, owner)));
        return iv;
    }

    private ImageView getArrowView() {
        ImageView iv = new ImageView(owner);
        iv.setImageDrawable(owner.getResources().getDrawable(R.drawable.ic_search_arrow));
        iv.setPadding(4, 0, 4, 0);
        return iv;
    }

    private TextView getTransportName(String name) {
        String res;
        // Names longer than 4 characters keep their first 3 plus an ellipsis: "12345" becomes
        // "123...", while "1234" stays whole.
        if (name.length() > 4) res = name.substring(0, Math.min(name.length(), 3)) + "...";
        else res = name;
        RobotoTextView tv = new RobotoTextView(owner);
        tv.setPadding(4, 0, 4, 0);
        tv.setText(res);
        return tv;
    }

    /**
     * Zero padding keeps this overflow marker tight against the last icon in the strip.
     */
    private TextView getEllipsisTextView() {
        RobotoTextView tv = new RobotoTextView(owner);
        tv.setPadding(0, 0, 0, 0);
        tv.setText("...");
        return tv;
    }
}
