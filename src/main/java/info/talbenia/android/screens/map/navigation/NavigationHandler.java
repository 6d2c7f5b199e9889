/*
 * Runs the A-to-B navigation screen. It fills in and shows the A/B header, then builds slide
 * panels whose callbacks redraw the route on the map or open a stop's info window. Last, it
 * creates the map drawer for the route currently selected in GlobalOptimalResults. The header's
 * close button clears the map drawing and the panels, then calls onClosed. Tapping either point
 * name calls onClickedOnAddressBar. Subclasses supply these two reactions.
 */
package info.talbenia.android.screens.map.navigation;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.talbenia.android.AppAnalytics;
import info.talbenia.android.R;
import info.talbenia.android.screens.findroute.GlobalOptimalResults;
import info.talbenia.android.screens.findroute.objects.AddressPoint;
import info.talbenia.android.screens.map.MapActivity;
import info.talbenia.android.screens.map.MapWidget;
import info.talbenia.android.server.entity.EntityOptimalRoute;
import info.talbenia.android.server.entity.EntityStop;

public abstract class NavigationHandler {

    private MapActivity owner;
    private MapWidget map;
    private NavigationMapDrawer mapDrawer;
    private NavigationSlidePanels navigationSlidePanels;

    private AddressPoint pointA;
    private AddressPoint pointB;

    private LinearLayout pointsContainer;

    public NavigationHandler(AddressPoint pointA, AddressPoint pointB, MapWidget map, MapActivity owner) {
        this.owner = owner;
        this.map = map;
        this.pointA = pointA;
        this.pointB = pointB;

        // This must run before waitForHeaderShow, because that method and getHeightOfTopBar read
        // the pointsContainer assigned here.
        initAndAddListeners();

        // These callbacks read mapDrawer, which is only assigned at the end of this constructor.
        navigationSlidePanels = new NavigationSlidePanels(pointA, pointB, owner) {
            @Override public void onRouteChanged(@Nullable EntityOptimalRoute route) {
                AppAnalytics.trackEvent(
                        "\u042d\u043a\u0440\u0430\u043d \u041d\u0430\u0432\u0438\u0433\u0430\u0446\u0438\u044f",
                        "\u0421\u0434\u0432\u0438\u043d\u0443\u043b\u0438 \u043d\u0430 \u0441\u043b\u0435\u0434. \u0432\u0430\u0440\u0438\u0430\u043d\u0442");

                // A null route removes everything the drawer tracks, the A and B markers included.
                // A non-null route is redrawn and the camera is refit to it.
                if (route == null) {
                    mapDrawer.clear();
                } else {
                    mapDrawer.redraw(route);
                    mapDrawer.fitBounds();
                }
            }

            @Override public void onStopClicked(EntityStop stop) {
                AppAnalytics.trackEvent(
                        "\u042d\u043a\u0440\u0430\u043d \u041d\u0430\u0432\u0438\u0433\u0430\u0446\u0438\u044f",
                        "\u041a\u043b\u0438\u043a\u043d\u0443\u043b\u0438 \u043d\u0430 \u043e\u0441\u0442\u0430\u043d\u043e\u0432\u043a\u0443");

                mapDrawer.showStopInfoWindow(stop);
                navigationSlidePanels.collapse();
            }
        };
        // The expanded panel stops below the A/B header, whose height is known once it is laid out.
        waitForHeaderShow(() -> navigationSlidePanels.setABHeaderHeight(getHeightOfTopBar()));

        // The drawer draws right away, and its constructor also fits the camera to the route.
        mapDrawer = new NavigationMapDrawer(this.map,
                pointA.getCoordinate(),
                pointB.getCoordinate(),
                GlobalOptimalResults.getSelectedRoute(), owner);
    }

    private void initAndAddListeners() {
        // The header view belongs to the activity's layout. It is made visible here and hidden
        // again by the close button.
        pointsContainer = (LinearLayout) owner.findViewById(R.id.pointsContainer);
        pointsContainer.setVisibility(View.VISIBLE);

        ((TextView) pointsContainer.findViewById(R.id.tvPointA)).setText(pointA.getName());
        ((TextView) pointsContainer.findViewById(R.id.tvPointB)).setText(pointB.getName());

        pointsContainer.findViewById(R.id.closeABLabels).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The map is cleared, the header hidden and the panels cleared before the subclass
                // is told through onClosed.
                mapDrawer.clear();
                pointsContainer.setVisibility(View.GONE);
                navigationSlidePanels.hideAndClear();
                onClosed();
            }
        });

        pointsContainer.findViewById(R.id.tvPointA).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { onClickedOnAddressBar(); }
        });
        pointsContainer.findViewById(R.id.tvPointB).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { onClickedOnAddressBar(); }
        });
    }

    /**
     * Returns 0 until the header has been laid out, which is why callers wait through
     * waitForHeaderShow.
     */
    public int getHeightOfTopBar() {
        return pointsContainer.getHeight();
    }

    /**
     * Runs the runnable once, after the header's next global layout pass. The listener removes
     * itself before running, so later layouts do not run the runnable again. API 16 and newer use
     * the current removal method, and older versions use the deprecated name.
     */
    public void waitForHeaderShow(@NonNull Runnable runnable) {
        pointsContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    pointsContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    // noinspection deprecation
                    pointsContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                runnable.run();
            }
        });
    }

    /**
     * Subclasses decide what happens after the screen is closed and when a point name in the
     * header is tapped.
     */
    public abstract void onClosed();
    public abstract void onClickedOnAddressBar();
}
