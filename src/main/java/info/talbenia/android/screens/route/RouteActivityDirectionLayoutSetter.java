/*
 * Builds the stop list of each route direction off the UI thread and then attaches it to the route
 * screen. doInBackground fills two vertical LinearLayouts, one per line of the route, with a start
 * row, middle rows and an end row for that line's stops; onPostExecute adds the first to
 * directionBlock0 and, when there are two lines, the second to directionBlock1, then shows the
 * content and hides the progress bar. Each stop row opens RouteMapActivity focused on that stop.
 */
package info.talbenia.android.screens.route;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.talbenia.android.R;
import info.talbenia.android.server.entity.EntityLine;
import info.talbenia.android.server.entity.EntityRoute;
import info.talbenia.android.server.entity.EntityStop;

import java.util.LinkedList;
import java.util.List;

public class RouteActivityDirectionLayoutSetter extends AsyncTask<Void, Void, LinkedList<LinearLayout>> {
    private Activity owner;
    /**
     * Set in doInBackground and read again in onPostExecute, which AsyncTask runs after it.
     */
    private List<EntityLine> lines;
    private EntityRoute route;

    public RouteActivityDirectionLayoutSetter(Activity owner, EntityRoute route) {
        this.owner = owner;
        this.route = route;
    }

    @Override
    protected LinkedList<LinearLayout> doInBackground(Void... params) {
        lines = route.getLines();
        LinkedList<LinearLayout> layouts = new LinkedList<>();
        // Only two layouts are made, so a route may have at most two lines; a third index would
        // throw IndexOutOfBoundsException.
        layouts.add(createTemporaryLayout());
        layouts.add(createTemporaryLayout());

        // Each line needs at least one stop. Example: with 5 stops, stop 0 uses the start layout,
        // stops 1 to 3 the plain one and stop 4 the end layout; with a single stop, that stop
        // appears as both start and end.
        for (int i = 0; i < lines.size(); i++) {
            //add first stop
            layouts.get(i).addView(createElement(R.layout.item_stop_start, lines.get(i).getStops().get(0)));

            for (int j = 1; j < lines.get(i).getStops().size() - 1; j++) {
                layouts.get(i).addView(createElement(R.layout.item_stop, lines.get(i).getStops().get(j)));
            }

            layouts.get(i).addView(createElement(R.layout.item_stop_end, lines.get(i).getStops().get(lines.get(i).getStops().size() - 1)));
        }
        return layouts;
    }

    @Override
    protected void onPostExecute(LinkedList<LinearLayout> layouts) {
        // An empty line list leaves both blocks hidden but still reveals the content and ends the
        // loading state.
        if (lines.size() >= 1) {
            ((LinearLayout) owner.findViewById(R.id.directionBlock0)).addView(layouts.get(0));
            owner.findViewById(R.id.directionBlock0).setVisibility(View.VISIBLE);
        }
        if (lines.size() == 2) {
            ((LinearLayout) owner.findViewById(R.id.directionBlock1)).addView(layouts.get(1));
            owner.findViewById(R.id.directionBlock1).setVisibility(View.VISIBLE);
        }
        owner.findViewById(R.id.innerContent).setVisibility(View.VISIBLE);
        owner.findViewById(R.id.pb).setVisibility(View.GONE);
    }

    private View createElement(int resource, final EntityStop stop) {
        View stopElement = owner.getLayoutInflater().inflate(resource, null);
        TextView text = (TextView) stopElement.findViewById(R.id.itText);
        text.setText(stop.getName());
        // The click passes both the stop and the route, so the map screen centers on the stop
        // instead of fitting the whole route.
        stopElement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                owner.startActivity(new Intent(owner, RouteMapActivity.class)
                        .putExtra("entityStop", stop)
                        .putExtra("entityRoute", route));
            }
        });
        return stopElement;
    }

    private LinearLayout createTemporaryLayout() {
        LinearLayout layout = new LinearLayout(owner);
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }
}
