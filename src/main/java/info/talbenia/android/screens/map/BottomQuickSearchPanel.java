/*
 * Drives the panel that slides up from the bottom of the map for a tapped point, first with a
 * progress bar and then with the point's address and the quickest route to it from pointA.
 * showWithLoadingIndicator resets the panel and starts a chain: the geocoder resolves the address,
 * only then ServerApi is asked for optimal routes, and either outcome reaches showFullResult. The
 * point, pointA, the route data and the address name are kept in fields so onClick can later hand
 * them to the subclass hooks addToFavouriteClicked and goToSearchRouteScreen. The handler holds
 * the delayed step of hideIfShown, which a new show cancels.
 */
package info.talbenia.android.screens.map;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.maps.model.LatLng;

import info.talbenia.android.AppSettings;
import info.talbenia.android.R;
import info.talbenia.android.screens.findroute.objects.QuickOptimalData;
import info.talbenia.android.server.OnServerApiResponseListener;
import info.talbenia.android.server.ServerApi;
import info.talbenia.android.server.ServerApiRequest;
import info.talbenia.android.server.entity.EntityCoordinate;
import info.talbenia.android.server.entity.EntityOptimalData;
import info.talbenia.android.server.entity.EntityOptimalRoute;
import info.talbenia.android.utils.MapUtils;
import info.talbenia.android.utils.TimeUtility;

import java.util.Locale;

public abstract class BottomQuickSearchPanel implements View.OnClickListener {
    private MapActivity owner;
    private View container;
    /**
     * Stays true through the 150 ms slide-out and turns false only when the delayed step of
     * hideIfShown runs.
     */
    private boolean shown;
    private LatLng coordinate;
    private LatLng pointA;
    private Handler handler = new Handler();
    private EntityOptimalData data;
    private String addressName;
    /**
     * Taken from the layout parameters in the constructor, so it is known before the panel is
     * measured; for match_parent or wrap_content it holds that negative constant, not pixels.
     */
    private int bottomPanelHeight;

    public BottomQuickSearchPanel(MapActivity owner) {
        this.owner = owner;
        container = this.owner.findViewById(R.id.bottomQuickSearchPanel);
        this.owner.findViewById(R.id.addToPlace).setOnClickListener(this);
        this.owner.findViewById(R.id.toRoutes).setOnClickListener(this);
        this.owner.findViewById(R.id.placePanel).setOnClickListener(this);
        bottomPanelHeight = container.getLayoutParams().height;
    }

    public boolean isShown() {
        return shown;
    }

    public void showWithLoadingIndicator(LatLng coordinate, LatLng pointA) {
        this.coordinate = coordinate;
        this.pointA = pointA;
        // A hide still pending from the previous point would hide this one.
        handler.removeCallbacksAndMessages(null);

        ((ImageView) owner.findViewById(R.id.addToPlace)).setImageResource(R.drawable.s_ic_star);
        // Together with the icon reset above, this undoes markPlaceAddedToFavourites from the
        // previous point, so each new point starts with an enabled plain star.
        owner.findViewById(R.id.addToPlace).setEnabled(true);

        shown = true;
        container.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the place panel's space in the layout while the
        // progress bar shows during the wait.
        owner.findViewById(R.id.placePanel).setVisibility(View.INVISIBLE);
        owner.findViewById(R.id.bottomQuickSearchProgressBarPanel).setVisibility(View.VISIBLE);
        YoYo.with(Techniques.SlideInUp).duration(500).playOn(container);

        getAddressAndOptimalRoutesToBottomPanel(this.coordinate, pointA);
    }

    private void getAddressAndOptimalRoutesToBottomPanel(final LatLng lng, final LatLng userLocation) {
        // Made visible again each time because showOnlyAddress may have hidden it for the previous
        // point.
        owner.findViewById(R.id.toRoutes).setVisibility(View.VISIBLE);
        MapUtils.geocoder(owner, Locale.getDefault(), lng, new MapUtils.GeocoderCallback() {
            @Override
            public void onResult(final String nameAddress, final String fullAddress) {
                // Routes are requested only after the address is known, so both address strings
                // can be passed on together with the route data.
                ServerApi.getOptimalRoutes(userLocation, lng, new OnServerApiResponseListener<EntityOptimalData>(owner) {
                    @Override
                    public void onResponse(EntityOptimalData data) {
                        showFullResult(nameAddress, fullAddress, data, lng);
                    }

                    @Override
                    public void onInternalError(ServerApiRequest.Exceptions exception, String message) {
                        // Without routes the panel shows the address alone: the result is shown
                        // with no routes, and the routes button is hidden.
                        showFullResult(nameAddress, fullAddress, new EntityOptimalData(), lng);
                        showOnlyAddress();
                    }

                    @Override
                    public void onServerErrorMessage(String errorMessage) {
                        // Server error texts get the same address-only fallback as internal
                        // errors; the exception is passed as null here.
                        onInternalError(null, errorMessage);
                    }
                });
            }
        });
    }

    private void showOnlyAddress() {
        owner.findViewById(R.id.toRoutes).setVisibility(View.GONE);
    }

    public void hideIfShown() {
        if (shown) {
            // The slide lasts 150 ms and the delay below is also 150 ms, so the container goes
            // GONE just as the animation ends.
            YoYo.with(Techniques.SlideOutDown).duration(150).playOn(container);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    owner.findViewById(R.id.bottomQuickSearchProgressBarPanel).setVisibility(View.GONE);
                    container.setVisibility(View.GONE);
                    shown = false;
                }
            }, 150);
        }
    }

    public void showFullResult(String nameAddress, String address, EntityOptimalData data, LatLng lng) {
        addressName = nameAddress;
        this.data = data;
        owner.findViewById(R.id.placePanel).setVisibility(View.VISIBLE);
        // Swaps the progress bar for the results; an empty nameAddress is shown as the
        // err_no_address text instead.
        owner.findViewById(R.id.bottomQuickSearchProgressBarPanel).setVisibility(View.GONE);

        ((TextView) owner.findViewById(R.id.textNameAddress)).setText("".equals(nameAddress) ? owner.getText(R.string.err_no_address) : nameAddress);
        ((TextView) owner.findViewById(R.id.textFullAdress)).setText(address);

        // With routes, only the first entry of getOptimalRoutes is shown: a walk or bus icon
        // chosen by isByWalk, and its time as text.
        if (this.data.hasResult()) {
            EntityOptimalRoute firstRoute = this.data.getOptimalRoutes().get(0);
            ImageView routeTypeImage = (ImageView) owner.findViewById(R.id.ivRouteType);
            routeTypeImage.setVisibility(View.VISIBLE);
            routeTypeImage.setImageResource(firstRoute.isByWalk() ? R.drawable.ic_walk : R.drawable.ic_bus);
            TextView time = (TextView) owner.findViewById(R.id.tvTime);
            time.setText(TimeUtility.getTimeInString(firstRoute.getTime(), owner));
            // View.setPadding takes pixels; the wider 25 px sides suit the time text, against 5 px
            // in the no-route branch.
            int paddingTop = 4;
            int paddingBottom = 6;
            int paddingSide = 25;
            time.setPadding(paddingSide, paddingTop, paddingSide, paddingBottom);

            // The hint dialog appears only while AppSettings reports that it has not been shown
            // yet.
            if (AppSettings.get().hintQuickSearchResultGotNotShown(owner))
                MapDialogs.showHintQuickSearchResultGot(owner);
        } else {
            owner.findViewById(R.id.ivRouteType).setVisibility(View.GONE);
            ((TextView) owner.findViewById(R.id.tvTime)).setText(owner.getText(R.string.err_no_routes));
            owner.findViewById(R.id.tvTime).setPadding(5, 4, 5, 6);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.addToPlace:
                addToFavouriteClicked(coordinate, addressName);
                break;
            case R.id.toRoutes:
                // The routes screen opens only when at least one route came back; with an empty
                // EntityOptimalData the click does nothing.
                if (this.data.getOptimalRoutes().size() > 0) {
                    QuickOptimalData quickOptimalData = new QuickOptimalData();
                    quickOptimalData.setOptimalData(this.data);
                    // Point B is passed as an EntityCoordinate built from the tapped point, while
                    // point A goes over as the LatLng it was given.
                    EntityCoordinate endCoordinate = new EntityCoordinate(coordinate.latitude, coordinate.longitude);
                    quickOptimalData.setPointB(endCoordinate);
                    quickOptimalData.setAddress(addressName);
                    quickOptimalData.setPointA(pointA);
                    goToSearchRouteScreen(quickOptimalData);
                }
                break;
        }
    }

    /**
     * Shows the filled star and disables the button so the same place is not offered again;
     * showWithLoadingIndicator undoes both for the next point.
     */
    public void markPlaceAddedToFavourites() {
        ((ImageView) owner.findViewById(R.id.addToPlace)).setImageResource(R.drawable.ic_star_added);
        owner.findViewById(R.id.addToPlace).setEnabled(false);
    }

    public abstract void addToFavouriteClicked(LatLng hit, String placeName);

    public abstract void goToSearchRouteScreen(QuickOptimalData quickOptimalData);

    /**
     * Returns the height captured from the layout parameters in the constructor, not a measured
     * value.
     */
    public int getHeight() {
        return bottomPanelHeight;
    }
}
