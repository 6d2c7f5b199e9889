/*
 * Builds the list of routes serving a stop and attaches it to the owner activity's stop panel.
 * Route rows are inflated into a detached vertical container in doInBackground, one row per route
 * across every transport group. onPostExecute, on the UI thread, adds the container only if it has
 * rows, hides the progress bar in every case and then calls the subclass's onComplete.
 */
package info.talbenia.android.commons.activity.stopinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.talbenia.android.R;
import info.talbenia.android.screens.route.RouteActivity;
import info.talbenia.android.server.entity.EntityRouteSimple;
import info.talbenia.android.server.entity.EntityStopInfo;
import info.talbenia.android.server.entity.EntityStopInfoRoute;
import info.talbenia.android.utils.CommonUtils;

public abstract class BottomStopInfoLayoutRoutesViewSetter extends AsyncTask<Void, Void, Void> {

    private EntityStopInfo data;

    private Activity owner;

    private LinearLayout llRoutesTemp;

    public BottomStopInfoLayoutRoutesViewSetter(EntityStopInfo data, Activity owner) {
        this.data = data;
        this.owner = owner;
    }

    @Override
    protected Void doInBackground(Void... voids) {

        llRoutesTemp = new LinearLayout(owner);
        llRoutesTemp.setOrientation(LinearLayout.VERTICAL);

        // An empty route list leaves the container childless, so onPostExecute attaches nothing
        // and keeps the routes block hidden.
        if (data.getRoutes().size() > 0) {

            for (EntityStopInfoRoute stopMode : data.getRoutes()) {

                for (EntityRouteSimple route : stopMode.getItems()) {
                    View routeItem = createRouteElement(stopMode.getTransportTypeId(), route);
                    llRoutesTemp.addView(routeItem);
                }
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {

        // The container is attached whole, under llPlaceHaveStops, which goneAllElements empties
        // before the next stop.
        if (llRoutesTemp.getChildCount() > 0) {
            owner.findViewById(R.id.llHaveStops).setVisibility(View.VISIBLE);
            ((LinearLayout) owner.findViewById(R.id.llPlaceHaveStops)).addView(llRoutesTemp);
        }

        // Hidden even when no routes were found, so loading always ends visibly.
        owner.findViewById(R.id.pb).setVisibility(View.GONE);

        onComplete();

    }

    /**
     * Called on the UI thread after the views are placed, so subclasses can rely on them existing.
     */
    protected abstract void onComplete();

    private View createRouteElement(int transportType, final EntityRouteSimple route) {
        View routeElement = owner.getLayoutInflater().inflate(R.layout.item_route_has_stop, null);

        // Row title joins the transport type name and the route name, as in "Bus, 12".
        String transportTitleType = CommonUtils.getTitleTransportType(transportType, owner);
        String routeName = route.getName();

        ((TextView) routeElement.findViewById(R.id.tvName)).setText(transportTitleType + ", " + routeName);
        ((TextView) routeElement.findViewById(R.id.tvDirection)).setText(route.getDirection());

        // Tapping a row opens RouteActivity with the route id in the "id" extra.
        routeElement.setOnClickListener((v) -> owner.startActivity(new Intent(owner, RouteActivity.class).putExtra("id", route.getId())));

        routeElement.findViewById(R.id.llWillBe).setTag(route.getName());
        // The view is given the route's line id, so later lookups can find this row's element by
        // line id; the route name is kept in the tag.
        routeElement.findViewById(R.id.llWillBe).setId(route.getLineId());

        return routeElement;
    }
}
