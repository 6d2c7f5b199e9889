/*
 * Shows a route on the map, optionally focused on one stop. onCreate reads the entityRoute and
 * optional entityStop extras, then creates the RouteMap, the RouteMapHandler that draws the route
 * and reacts to stop taps, and the StopInformationSlidePanel whose callbacks move the camera and
 * switch between the route and live vehicles. centeringMap keeps retrying until the map is ready,
 * then places the camera, creates the TransportRealTimeHandler and, 200 ms later, starts the route
 * handler. Back closes an open panel before leaving, and the panel is paused and resumed with the
 * activity.
 */
package info.talbenia.android.screens.route;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import info.talbenia.android.App;
import info.talbenia.android.AppAnalytics;
import info.talbenia.android.BaseActivity;
import info.talbenia.android.R;
import info.talbenia.android.commons.TransportRealTimeHandler;
import info.talbenia.android.commons.activity.stopinfo.StopInformationSlidePanel;
import info.talbenia.android.screens.map.ErrorMessagesPanel;
import info.talbenia.android.server.entity.EntityCity;
import info.talbenia.android.server.entity.EntityCoordinate;
import info.talbenia.android.server.entity.EntityLine;
import info.talbenia.android.server.entity.EntityRealtimeStopSimple;
import info.talbenia.android.server.entity.EntityRoute;
import info.talbenia.android.server.entity.EntityStop;
import info.talbenia.android.server.entity.EntityStopInfo;
import info.talbenia.android.utils.CommonUtils;
import info.talbenia.android.utils.PhoneResources;

import java.util.List;

public class RouteMapActivity extends BaseActivity {
    /**
     * Its inner GoogleMap is null until ready, so camera calls made too early throw.
     */
    private RouteMap map;
    private Handler handler;
    private EntityStop clickedStop;
    private ErrorMessagesPanel errorMessagesPanel;
    private RouteMapHandler routeMapHandler;
    private StopInformationSlidePanel stopInformationSlidePanel;
    private EntityRoute route;
    /**
     * Null until centeringMap succeeds; the panel callbacks use it.
     */
    private TransportRealTimeHandler transportRealTimeHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_route_map);

        final ImageButton ibCity = (ImageButton) findViewById(R.id.ibLocateCity);

        // The city button's visibility is decided once at creation; each click reads the city
        // again.
        if (PhoneResources.getCity(RouteMapActivity.this) == null) {
            ibCity.setVisibility(View.GONE);
        } else {
            ibCity.setVisibility(View.VISIBLE);
            ibCity.setOnClickListener(v -> {
                EntityCity city = PhoneResources.getCity(RouteMapActivity.this);
                map.setCenter(city.getCenter(), city.getZoom(), true);
            });
        }

        handler = new Handler();

        AppAnalytics.trackScreenView(getString(R.string.route_map_screen));

        errorMessagesPanel = new ErrorMessagesPanel(RouteMapActivity.this, (LinearLayout) findViewById(R.id.CroutonPlaceRoute));
        // Null when the intent carries only the route, as from the map button of the route screen;
        // then the camera fits the whole route.
        clickedStop = (EntityStop) getIntent().getExtras().get("entityStop");
        route = (EntityRoute) getIntent().getExtras().get("entityRoute");
        initHeader(route);

        routeMapHandler = new RouteMapHandler() {
            @Override
            public void onStopClicked(EntityStop stop) {
                AppAnalytics.trackScreenView(getString(R.string.route_map_panel_screen));
                stopInformationSlidePanel.initAndLoadStopInfo(stop, map.getCameraPosition());

            }
        };


        map = new RouteMap(RouteMapActivity.this) {

            @Override
            public void onMyPositionNotFound() {
                if (App.isGPSOn(RouteMapActivity.this)) {
                    errorMessagesPanel.searchYourPosition();
                } else {
                    errorMessagesPanel.showNoGps();
                }
            }
        };

        // The listener reads the panel only when clicked, so it can be set before the panel is
        // created.
        findViewById(R.id.btnBack).setOnClickListener(v -> {
            if (stopInformationSlidePanel.isExpanded()) {
                stopInformationSlidePanel.collapse();
            }
            onBackPressed();
        });


        stopInformationSlidePanel = new StopInformationSlidePanel(this) {
            @Override
            public void expandingToLineFinished(EntityCoordinate coordinate, int slidingPanelHeight) {
                map.setBoundsByStopInfoPanelExpanded(coordinate, slidingPanelHeight);
            }

            @Override
            public void onCollapsed(CameraPosition cameraPosition) {
                // On collapse the map restores its padding and camera, the route is shown again
                // without a highlighted stop, the panel's updates stop and the live vehicle layer
                // is given the same camera position.
                map.setBoundByStopInfoCollapsed(cameraPosition);
                routeMapHandler.unGlowClickedStop();
                routeMapHandler.showRoute();
                stopInformationSlidePanel.stop();
                transportRealTimeHandler.setBoundByStopInfoCollapsed(cameraPosition);
            }

            @Override
            public void updateMapBounds(List<EntityRealtimeStopSimple> transportList,
                                        EntityStopInfo stopInfo,
                                        final CameraPosition cameraPosition) {
                transportRealTimeHandler.update(transportList, stopInfo, cameraPosition);
            }

            @Override
            public void onStartExpandingUp() {
            }

        };

        // Runs last because centeringMap reads stopInformationSlidePanel, which must already
        // exist.
        initBoundsAndData();
    }

    /**
     * Every stop of every line goes into one bounding box; LatLngBounds.Builder.build throws
     * IllegalStateException when no point was included, so the route needs at least one stop.
     */
    private void initBoundsAndData() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (EntityLine line : route.getLines()) {
            for (EntityStop stop : line.getStops()) {
                builder.include(new LatLng(stop.getLat(), stop.getLon()));
            }
        }

        centeringMap(builder.build(), 0);
    }

    // retries until the map is ready, up to 30 times
    private void centeringMap(final LatLngBounds latLngBounds, int count) {


        // Any exception, such as the NullPointerException from the map before onMapReady, lands in
        // the catch and schedules another try.
        try {
            if (clickedStop != null) {
                // A stop from the intent is shown close up at zoom 16 without animation; otherwise
                // the camera fits the bounds of the route.
                map.setCenter(clickedStop.getCoordinate(), 16, false);

            } else {
                map.setBounds(latLngBounds, stopInformationSlidePanel.isExpanded(), false);
            }

            transportRealTimeHandler = new TransportRealTimeHandler(RouteMapActivity.this, map.getMap()) {
                @Override
                public void onDataSet() {
                }

                @Override
                public void onDataSetStarted() {
                    // While live vehicles are being drawn the route and its stops are hidden;
                    // onEmptyData brings the route back when there is nothing to show.
                    routeMapHandler.hideStops();
                    routeMapHandler.hideRoute();
                }

                @Override
                public void onEmptyData() {
                    routeMapHandler.unGlowClickedStop();
                    routeMapHandler.showRoute();
                }
            };

            // The route handler is started 200 ms after the camera is placed.
            handler.postDelayed(() -> {
                routeMapHandler.init(map, RouteMapActivity.this, clickedStop, route);
            }, 200);

        } catch (Exception e) {
            // Attempts run with count 0 to 30, 100 ms apart, about 3 seconds in all; after the
            // last one nothing more is scheduled and transportRealTimeHandler stays null.
            if (count < 30) {
                handler.postDelayed(() -> {
                    centeringMap(latLngBounds, count + 1);
                }, 100);
            }
        }


    }


    private void initHeader(EntityRoute route) {
        ((TextView) findViewById(R.id.header)).setText(CommonUtils.getTitleTransportType(route.getTypeId(), RouteMapActivity.this) + ", " + route.getName());
    }

    @Override
    public void onBackPressed() {
        // An open panel is collapsed first, so leaving the screen then takes another press.
        if (stopInformationSlidePanel.isExpanded()) {
            stopInformationSlidePanel.collapse();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    protected void onResume() {
        // The panel is resumed before the base activity's onResume runs.
        stopInformationSlidePanel.resume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The panel is paused before the base activity's onPause runs.
        stopInformationSlidePanel.pause();
        super.onPause();
    }
}
