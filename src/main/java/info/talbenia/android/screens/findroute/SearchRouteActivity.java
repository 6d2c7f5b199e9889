/*
 * Screen where the user picks a start point A and an end point B and sees optimal routes between
 * them. Each point panel opens SearchAddressActivity, passing the current point in the intent and
 * also through the GlobalAddressPoint singleton, and onActivityResult reads the choice back from
 * that singleton, not from the returned Intent. Every change to a point goes through
 * trySearchOptimalRoutes, which searches only when both points have coordinates and records the
 * pair in history. loadOptimalRoutes then asks ServerApi for one page at a given offset and
 * appends it to the results panel.
 */
package info.talbenia.android.screens.findroute;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import info.talbenia.android.AppAnalytics;
import info.talbenia.android.AppGeoUserLocation;
import info.talbenia.android.R;
import info.talbenia.android.commons.activity.CommonAnnotationActivity;
import info.talbenia.android.commons.activity.LayoutClickListener;
import info.talbenia.android.screens.LeftMenu;
import info.talbenia.android.screens.findroute.objects.AddressPoint;
import info.talbenia.android.screens.findroute.objects.QuickOptimalData;
import info.talbenia.android.screens.findroute.objects.SearchOptimalFromFavouritePlace;
import info.talbenia.android.screens.findroute.panels.HistoryPanel;
import info.talbenia.android.screens.findroute.panels.OptimalResultPanel;
import info.talbenia.android.screens.findroute.panels.PointLocationPanel;
import info.talbenia.android.screens.findroute.searchaddress.SearchAddressActivity;
import info.talbenia.android.screens.map.ErrorMessagesPanel;
import info.talbenia.android.screens.map.MapActivity;
import info.talbenia.android.server.OnServerApiResponseListener;
import info.talbenia.android.server.ServerApi;
import info.talbenia.android.server.ServerApiRequest;
import info.talbenia.android.server.entity.EntityCoordinate;
import info.talbenia.android.server.entity.EntityOptimalData;

public class SearchRouteActivity extends CommonAnnotationActivity {

    /**
     * Request codes tell onActivityResult whether point A, point B or the transport filter screen
     * has returned.
     */
    public static final int REQUEST_CODE_FIND_ADDRESS_A = 1;
    public static final int REQUEST_CODE_FIND_ADDRESS_B = 2;
    public static final int REQUEST_CODE_FILTER = 3;

    private LeftMenu leftMenu;
    private ErrorMessagesPanel errorMessagesPanel;
    private PointLocationPanel pointLocationA;
    private PointLocationPanel pointLocationB;
    private HistoryPanel historyPanel;
    private OptimalResultPanel optimalResultPanel;
    private QuickOptimalData quickOptimalData;
    private SearchOptimalFromFavouritePlace quickSearchFromPlace;

    /**
     * Calls the base class's onCreate variant that takes a layout id; the annotation silences the
     * lint super-call check for this override.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_search_route);
        errorMessagesPanel = new ErrorMessagesPanel(this, ll(R.id.errorMessagesPanel));
        leftMenu = new LeftMenu(this, LeftMenu.MenuItem.ROUTE_SEARCH);

        historyPanel = new HistoryPanel(this) {
            @Override
            public void onSelect(AddressPoint pA, AddressPoint pB) {
                pointLocationA.set(pA);
                pointLocationB.set(pB);

                trySearchOptimalRoutes();

                AppAnalytics.trackEvent("Экран 4 - Найти маршрут", "Выбрана история");
            }
        };
        historyPanel.reload();

        // The results panel supplies its own offset when it wants another page, and that page is
        // requested and appended at that offset.
        optimalResultPanel = new OptimalResultPanel(this) {
            @Override
            public void onExtraLoad(int offset) {
                loadOptimalRoutes(offset);
                AppAnalytics.trackEvent("Экран 4 - Найти маршрут", "Дозагрузка маршрутов");
            }

            @Override
            public void onRouteClicked() {
                AppAnalytics.trackEvent("Экран 4 - Найти маршрут", "Выбран вариант маршрута");
                // Opens the map with both points and navigationMode set to true.
                startActivity(new Intent(SearchRouteActivity.this, MapActivity.class)
                        .putExtra("a", pointLocationA.getAddressPoint())
                        .putExtra("b", pointLocationB.getAddressPoint())
                        .putExtra("navigationMode", true));
            }
        };
        // Hidden until a search starts or quick results arrive.
        optimalResultPanel.hide();


        // The point panels are created after the history and results panels whose callbacks use
        // them; those callbacks only run later, on user action.
        pointLocationA = new PointLocationPanel(this, R.id.tvPointA, R.string.wherefrom) {
            @Override
            public void click() {

                AppAnalytics.trackEvent("Экран 4 - Найти маршрут", "Клик на А");

                // Seeds the singleton with the current point; onActivityResult later compares what
                // it holds with this panel's point to detect a change.
                GlobalAddressPoint.get().setAddressPoint(pointLocationA.getAddressPoint());

                // Only the request for A carries the pointA extra, as the string "true".
                startActivityForResult(new Intent(SearchRouteActivity.this, SearchAddressActivity.class)
                        .putExtra("placeholder", pointLocationA.getDefaultText())
                        .putExtra("pointA", "true")
                        .putExtra("addressPoint", pointLocationA.getAddressPoint()), REQUEST_CODE_FIND_ADDRESS_A);
            }
        };

        pointLocationB = new PointLocationPanel(this, R.id.tvPointB, R.string.where) {
            @Override
            public void click() {

                AppAnalytics.trackEvent("Экран 4 - Найти маршрут", "Клик на Б");

                GlobalAddressPoint.get().setAddressPoint(pointLocationB.getAddressPoint());

                startActivityForResult(new Intent(SearchRouteActivity.this, SearchAddressActivity.class)
                        .putExtra("placeholder", pointLocationB.getDefaultText())
                        .putExtra("addressPoint", pointLocationB.getAddressPoint()), REQUEST_CODE_FIND_ADDRESS_B);
            }
        };

        // Переход с уже найденными маршрутами
        quickOptimalData = (QuickOptimalData) getIntent().getSerializableExtra("quickOptimalData");
        quickSearchFromPlace = (SearchOptimalFromFavouritePlace) getIntent().getSerializableExtra("searchFromFavourites");
        // Opened with results already computed: they are shown without a server request, A is
        // labelled as the user's location, the transport filter is reset to default for later
        // searches, and history is hidden.
        if (quickOptimalData != null) {
            SearchRouteActivity.this.overridePendingTransition(R.anim.slide_up, android.R.anim.fade_out);

            GlobalTransportsFilter.get().setDefault();

            pointLocationA.set(new AddressPoint(quickOptimalData.getPointA(), true, getResources().getString(R.string.my_location)));
            pointLocationB.set(new AddressPoint(quickOptimalData.getPointB(), false, quickOptimalData.getAddress()));

            optimalResultPanel.set(quickOptimalData.getOptimalData());
            optimalResultPanel.show();
            historyPanel.hide();
        } else {

            // Opened from a favourite place: A becomes the last known user location if there is
            // one, B becomes the place, and the search runs only if both ended up with
            // coordinates.
            if (quickSearchFromPlace != null) {

                overridePendingTransition(0, 0);

                GlobalTransportsFilter.get().setDefault();

                Location userLocation = AppGeoUserLocation.getLastKnownLocation();
                if (userLocation != null) {
                    pointLocationA.set(new EntityCoordinate(userLocation), getResources().getString(R.string.my_location), true);
                }
                pointLocationB.set(quickSearchFromPlace.getCoordinate(), quickSearchFromPlace.getName(), false);

                trySearchOptimalRoutes();
            } else {

                // Если локация пользователя уже получена и ничего не ищем (обычный запуск)
                Location userLocation = AppGeoUserLocation.getLastKnownLocation();
                // Normal launch: only A is prefilled, and only when a location is already known.
                if (userLocation != null) {
                    pointLocationA.set(new EntityCoordinate(userLocation), getResources().getString(R.string.my_location), true);
                }
            }
        }

        AppAnalytics.trackScreenView("Экран 4 - Найти маршрут");
    }

    // Нажатие на кнопку меню
    @LayoutClickListener
    public void btnMenu() {
        AppAnalytics.trackEvent("Экран 4 - Найти маршрут", "Клин на меню");
        leftMenu.open();
    }

    // Смена адресов местами
    @LayoutClickListener
    public void swapAddresses() {
        // A is copied first; reading pointLocationA after the next line would already give B's
        // point.
        AddressPoint pA_cache = pointLocationA.copy();
        pointLocationA.set(pointLocationB.getAddressPoint());
        pointLocationB.set(pA_cache);
        trySearchOptimalRoutes();
        AppAnalytics.trackEvent("Экран 4 - Найти маршрут", "Смена адресов местами");
    }

    // Нажатие на настроечку
    @LayoutClickListener
    public void transportTypesSettings() {
        startActivityForResult(new Intent(this, TransportsFilterActivity.class), REQUEST_CODE_FILTER);
    }

    private void trySearchOptimalRoutes() {
        // Results are cleared even when no search follows, so an incomplete pair never leaves old
        // routes on screen.
        optimalResultPanel.clearData();
        if (pointLocationA.getAddressPoint().getCoordinate() != null && pointLocationB.getAddressPoint().getCoordinate() != null) {
            historyPanel.saveNew(pointLocationA.getAddressPoint(), pointLocationB.getAddressPoint());
            loadOptimalRoutes(0);
        }
    }

    private void loadOptimalRoutes(final int offset) {

        historyPanel.hide();
        optimalResultPanel.showLoading();

        // The selected transport types are sent as a CSV string; offset is 0 for a fresh search
        // and the panel's value for extra pages.
        ServerApi.getOptimalRoutes(pointLocationA.getAddressPoint().getCoordinate(), pointLocationB.getAddressPoint().getCoordinate(), GlobalTransportsFilter.get().getSelectedCSV(), offset,
                new OnServerApiResponseListener<EntityOptimalData>(this) {
                    @Override
                    public void onResponse(EntityOptimalData optimalData) {
                        optimalResultPanel.append(optimalData, offset);
                    }

                    @Override
                    public void onInternalError(ServerApiRequest.Exceptions typeException, String exception) {
                        // Every internal error is shown to the user as a no-internet message.
                        errorMessagesPanel.showNoInternet();
                    }

                    @Override
                    public void onEndRequest() {
                        // The loading indicator is hidden in the request's end callback, not in
                        // onResponse.
                        optimalResultPanel.hideLoading();
                    }
                });
    }

    @Override
    protected void onResume() {
        // Location updates start here and stop in onPause, so they run only while the screen is in
        // the foreground.
        leftMenu.close(false);
        AppGeoUserLocation.finding(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        AppGeoUserLocation.stopping(this);
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // resultCode is not checked; each branch relies on shared state instead of the returned
        // Intent.
        if (requestCode == REQUEST_CODE_FILTER) {

            // The filter screen snapshots its state on open, so a search reruns only if the
            // selection differs from that snapshot.
            if (GlobalTransportsFilter.get().isStateChanged()) {
                trySearchOptimalRoutes();
            }

        } else if (requestCode == REQUEST_CODE_FIND_ADDRESS_A) {

            AddressPoint addressPoint = GlobalAddressPoint.get().getAddressPoint();

            // Nothing happens when the singleton is null or holds the same point, so leaving the
            // search screen unchanged does not trigger a new search.
            if (addressPoint != null && !addressPoint.equals(pointLocationA.getAddressPoint())) {

                pointLocationA.set(addressPoint);

                // если укзыают две мои локации
                if (pointLocationA.getAddressPoint().getUserLocation() && pointLocationB.getAddressPoint().getUserLocation()) {
                    // Both points may not be the user's location at once, so the opposite point is
                    // cleared.
                    pointLocationB.clearPoint();
                }

                trySearchOptimalRoutes();
            }

        } else if (requestCode == REQUEST_CODE_FIND_ADDRESS_B) {

            AddressPoint addressPoint = GlobalAddressPoint.get().getAddressPoint();

            if (addressPoint != null && !addressPoint.equals(pointLocationB.getAddressPoint())) {

                pointLocationB.set(addressPoint);

                // если укзыают две мои локации
                if (pointLocationB.getAddressPoint().getUserLocation() && pointLocationA.getAddressPoint().getUserLocation()) {
                    pointLocationA.clearPoint();
                }

                trySearchOptimalRoutes();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // overridePendingTransition after finish sets the closing animation: slide down when
        // opened with quick results, none when the launch flags equal exactly
        // FLAG_ACTIVITY_NO_ANIMATION.
        finish();
        if (quickOptimalData != null) {
            overridePendingTransition(android.R.anim.fade_in, R.anim.slide_down);
        }else{
            if(getIntent().getFlags() == Intent.FLAG_ACTIVITY_NO_ANIMATION){
                overridePendingTransition(0, 0);
            }
        }
    }
}
