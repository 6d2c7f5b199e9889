/*
 * Lets the user pick an address and hands it back through GlobalAddressPoint: each way out stores
 * an AddressPoint, or null for no choice, and then finishes the screen. Typing drives
 * loadPlaces(), which shows favourites below three characters and Google Places predictions from
 * three up. A chosen prediction is resolved to a coordinate by place id, while "Ready" geocodes
 * the typed text on a worker thread. The user's last known location and a map screen started for
 * result are the other routes, and location tracking runs only between onResume and onPause.
 */
package info.talbenia.android.screens.findroute.searchaddress;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.common.data.DataBufferUtils;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBufferResponse;
import com.google.android.gms.location.places.GeoDataClient;
import com.google.android.gms.location.places.PlaceBufferResponse;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;

import info.talbenia.android.AppAnalytics;
import info.talbenia.android.AppGeoUserLocation;
import info.talbenia.android.AppLog;
import info.talbenia.android.R;
import info.talbenia.android.commons.activity.CommonAnnotationFragmentActivity;
import info.talbenia.android.commons.activity.LayoutClickListener;
import info.talbenia.android.commons.activity.LayoutField;
import info.talbenia.android.commons.dialogs.MessageDialogOneButton;
import info.talbenia.android.screens.FromMapActivity;
import info.talbenia.android.screens.findroute.GlobalAddressPoint;
import info.talbenia.android.screens.findroute.objects.AddressPoint;
import info.talbenia.android.screens.map.ErrorMessagesPanel;
import info.talbenia.android.server.entity.EntityCoordinate;

import java.util.ArrayList;
import java.util.List;

public class SearchAddressActivity extends CommonAnnotationFragmentActivity {
    /**
     * Request code for the map screen; onActivityResult matches it to finish this screen.
     */
    private static final int CHOOSE_FROM_MAP = 1;
    @LayoutField
    private Button fromMap;
    @LayoutField
    private EditText textBox;
    @LayoutField
    private ScrollView scrollContainer;
    @LayoutField
    private TextView ready;
    @LayoutField
    private Button myGeopositionButton;
    @LayoutField
    private LinearLayout loadingIndicator;
    private ErrorMessagesPanel errorMessagesPanel;

    /*
    Панель избранных адресов
     */
    private FavouritePlacesPanel favouritePlacesPanel;

    /**
     * Taken from the "pointA" string extra and only passed on to the map screen in the same string
     * form.
     */
    private boolean pointA = false;

    /*
    Панель Google Places
     */
    private GooglePlacesPanel googlePlacesPanel;
    /**
     * Created in onCreate and used both for autocomplete queries and for place lookups by id.
     */
    private GeoDataClient mGeoDataClient;

    /**
     * The layout goes to the parent's two-argument onCreate instead of the one-argument super
     * call, and the annotation below silences the lint check that would flag this.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_search_address);
        /*
        Сразу оборвем анимацию
         */
        overridePendingTransition(0, 0);

        mGeoDataClient = Places.getGeoDataClient(this);
        // The extra is a string, so only exactly "true" sets the flag; a missing extra leaves it
        // false.
        pointA = "true".equals(getIntent().getStringExtra("pointA"));
        errorMessagesPanel = new ErrorMessagesPanel(this, ll(R.id.errorMessagesPanel));

        /*
        Панель избранных адресов
         */
        favouritePlacesPanel = new FavouritePlacesPanel(this) {
            @Override
            public void onSelect(EntityCoordinate coordinate, String name) {
                AppAnalytics.trackEvent("Screen-SearchAddress", "favouritePlacesItemClicked");
                // Favourite rows already carry a coordinate, so no lookup is needed before storing
                // the point.
                AddressPoint addressPoint = new AddressPoint(coordinate, name);
                GlobalAddressPoint.get().setAddressPoint(addressPoint);
                finish();
            }
        };
        favouritePlacesPanel.reload();

        /*
        Панель подсказок адресов Google Places
         */
        googlePlacesPanel = new GooglePlacesPanel(this, (placeName, placeId) -> {
            // A prediction only has an id, so the place is fetched to get its coordinate before
            // the point is stored.
            mGeoDataClient.getPlaceById(placeId).addOnCompleteListener(task -> {
                if (!task.isSuccessful()) {
                    // When the lookup fails, the address is kept by name only, without a
                    // coordinate.
                    placeNotFound(placeName);
                } else {
                    PlaceBufferResponse places = task.getResult();
                    AppAnalytics.trackEvent("\u042d\u043a\u0440\u0430\u043d 2 - \u041f\u043e\u0438\u0441\u043a \u0430\u0434\u0440\u0435\u0441\u0430", "\u041a\u043b\u0438\u043a \u0412\u044b\u0431\u0440\u0430\u043d \u0432\u0430\u0440\u0438\u0430\u043d\u0442 \u0430\u0434\u0440\u0435\u0441\u0430");

                    // Only the first place of the response is used, and its LatLng is read before
                    // release() frees the buffer.
                    AddressPoint addressPoint = new AddressPoint(places.get(0).getLatLng(), placeName);
                    places.release();
                    GlobalAddressPoint.get().setAddressPoint(addressPoint);
                    finish();
                }
            }).addOnFailureListener(e -> placeNotFound(placeName));
        });
        // Stays hidden until a query of at least three characters returns predictions.
        googlePlacesPanel.hide();

        initTextBox();

        AppAnalytics.trackScreenView("\u042d\u043a\u0440\u0430\u043d 2 - \u041f\u043e\u0438\u0441\u043a \u0430\u0434\u0440\u0435\u0441\u0430");
    }

    private void placeNotFound(String placeName) {
        // The lookup's complete and failure listeners both report a failure; the first one ends it.
        if (isFinishing())
            return;
        AppAnalytics.trackEvent("\u042d\u043a\u0440\u0430\u043d 2 - \u041f\u043e\u0438\u0441\u043a \u0430\u0434\u0440\u0435\u0441\u0430", "\u041a\u043e\u043e\u0440\u0434\u0438\u043d\u0430\u0442\u0430 \u0430\u0434\u0440\u0435\u0441\u0430 \u043d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d \u0438\u0437 Google Places");
        // The point carries only the name, with no coordinate.
        AddressPoint addressPoint = new AddressPoint(placeName);
        GlobalAddressPoint.get().setAddressPoint(addressPoint);
        finish();
    }

    private void initTextBox() {
        // The watcher is attached before the setText call below, so filling in the initial text
        // already runs loadPlaces() once.
        textBox.addTextChangedListener(new TextChangeListener() {
            @Override
            public void afterTextChanged(Editable s) {
                loadPlaces();
            }
        });

        // The "addressPoint" extra must be present. A user-location point leaves the box empty
        // rather than searching for its label.
        AddressPoint addressPoint = (AddressPoint) getIntent().getSerializableExtra("addressPoint");
        textBox.setText(addressPoint.getUserLocation() ? "" : addressPoint.getName());
        textBox.setHint(getIntent().getStringExtra("placeholder"));
        // Puts the cursor after the prefilled text.
        textBox.setSelection(textBox.getText().length());
    }

    @LayoutClickListener
    private void myGeopositionButton() {
        AppAnalytics.trackEvent("\u042d\u043a\u0440\u0430\u043d 2 - \u041f\u043e\u0438\u0441\u043a \u0430\u0434\u0440\u0435\u0441\u0430", "\u041a\u043b\u0438\u043a \u041c\u043e\u0451 \u043c\u0435\u0441\u0442\u043e\u043f\u043e\u043b\u043e\u0436\u0435\u043d\u0438\u0435");
        // Null until a location fix is known; the screen then stays open and reports missing GPS.
        Location lastKnownLocation = AppGeoUserLocation.getLastKnownLocation();
        if (lastKnownLocation != null) {
            GlobalAddressPoint.get().setAddressPoint(new AddressPoint(new EntityCoordinate(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude()), true, getString(R.string.my_location)));
            finish();
        } else {
            errorMessagesPanel.showNoGps();
        }
    }

    @Override
    protected void onResume() {
        // Location searching runs only while the screen is in the foreground and is stopped again
        // in onPause.
        AppGeoUserLocation.finding(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        AppGeoUserLocation.stopping(this);
        super.onPause();
    }

    @LayoutClickListener
    private void fromMap() {
        AppAnalytics.trackEvent("\u042d\u043a\u0440\u0430\u043d 2 - \u041f\u043e\u0438\u0441\u043a \u0430\u0434\u0440\u0435\u0441\u0430", "\u041a\u043b\u0438\u043a \u0423\u043a\u0430\u0437\u0430\u0442\u044c \u043d\u0430 \u043a\u0430\u0440\u0442\u0435");

        /*
        Переходим на экран поиска адреса с карты
         */
        Intent i = new Intent(this, FromMapActivity.class);
        i.putExtra("pointA", pointA + "");
        // Started for result, so onActivityResult runs when the map screen returns.
        startActivityForResult(i, CHOOSE_FROM_MAP);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case AppGeoUserLocation.REQUEST_PERMISSION_FINE_LOCATION_API_23:
                // An empty grantResults means the request was interrupted, and it is treated like
                // a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AppGeoUserLocation.finding(this);
                } else {
                    AppGeoUserLocation.stopping(this);
                }
                break;
        }
    }

    /*
    Клик на Готово
     */
    @LayoutClickListener
    private void ready() {
        AppAnalytics.trackEvent("\u042d\u043a\u0440\u0430\u043d 2 - \u041f\u043e\u0438\u0441\u043a \u0430\u0434\u0440\u0435\u0441\u0430", "\u041a\u043b\u0438\u043a \u0413\u043e\u0442\u043e\u0432\u043e");
        googlePlacesPanel.hide();
        loadingIndicator.setVisibility(View.VISIBLE);
        // Only trimmed text is searched; blank input clears the point instead.
        final String valueToSearch = textBox.getText().toString().trim();
        if (valueToSearch.length() > 0) {
            // The geocoder asks the network, so it runs on a worker thread; the answer is handled
            // on the UI thread.
            new Thread(() -> {
                EntityCoordinate coordinate = getLocationFromAddress(valueToSearch);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (coordinate != null) {
                            // The name is read again from the box on the UI thread, so it is the
                            // text at that moment, not necessarily the one that was geocoded.
                            AddressPoint addressPoint = new AddressPoint(coordinate, textBox.getText().toString().trim());
                            GlobalAddressPoint.get().setAddressPoint(addressPoint);
                            loadingIndicator.setVisibility(View.GONE);
                            finish();
                        } else {
                            // The loading indicator stays up until the dialog is closed.
                            showAddressNotFound(SearchAddressActivity.this);
                        }
                    }
                });
            }).start();
        } else {
            GlobalAddressPoint.get().setAddressPoint(null);
            loadingIndicator.setVisibility(View.GONE);
            finish();
        }
    }

    public void showAddressNotFound(FragmentActivity activity) {
        MessageDialogOneButton messageDialog = new MessageDialogOneButton();
        // The dialog gets its title, message and button text through an arguments bundle built by
        // MessageDialogOneButton.create.
        messageDialog.setArguments(MessageDialogOneButton.create(getString(R.string.error), getString(R.string.address_not_found), getString(android.R.string.ok)));
        messageDialog.show(activity.getSupportFragmentManager(), "showAddressNotFound");
        // Closing the dialog restores the idle state: the loader is hidden and the map button is
        // offered again.
        messageDialog.addCloseListener(() -> {
            loadingIndicator.setVisibility(View.GONE);
            fromMap.setVisibility(View.VISIBLE);
            AppAnalytics.trackEvent("\u042d\u043a\u0440\u0430\u043d 2 - \u041f\u043e\u0438\u0441\u043a \u0430\u0434\u0440\u0435\u0441\u0430", "\u0417\u0430\u043a\u0440\u044b\u0442\u0438\u0435 \u043e\u043a\u043d\u0430 *\u0410\u0434\u0440\u0435\u0441 \u043d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d*");
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result from the map screen, cancel included, ends this screen too; resultCode and
        // data are not read here.
        if (requestCode == CHOOSE_FROM_MAP) {
            finish();
        }
    }

    @LayoutClickListener
    private void btnBack() {
        AppAnalytics.trackEvent("\u042d\u043a\u0440\u0430\u043d 2 - \u041f\u043e\u0438\u0441\u043a \u0430\u0434\u0440\u0435\u0441\u0430", "\u041a\u043b\u0438\u043a \u041d\u0430\u0437\u0430\u0434");
        // Storing null marks that no address was chosen.
        GlobalAddressPoint.get().setAddressPoint(null);
        finish();
    }

    private void loadPlaces() {
        final String query = textBox.getText().toString().trim();

        // For example, "ab " trims to "ab" (2 characters) and shows favourites plus both buttons,
        // while "abc" goes on to an autocomplete query.
        if (query.length() < 3) {
            fromMap.setVisibility(View.VISIBLE);
            myGeopositionButton.setVisibility(View.VISIBLE);
            googlePlacesPanel.hide();
            favouritePlacesPanel.show();
            return;
        } else {
            myGeopositionButton.setVisibility(View.GONE);
        }

        /*
        Google Places
         */
        favouritePlacesPanel.hide();
        fromMap.setVisibility(View.GONE);

        // The filter is built with no options, and null bounds sets no area for the search.
        AutocompleteFilter typeFilter = new AutocompleteFilter.Builder().build();
        final Task<AutocompletePredictionBufferResponse> autocompletePredictions = mGeoDataClient.getAutocompletePredictions(query, null, typeFilter);

        autocompletePredictions
                .addOnSuccessListener(predictionsResponse -> {
                    try {
                        if (!query.equals(textBox.getText().toString().trim())) {
                            // A late reply for a text that has changed since is dropped.
                            predictionsResponse.release();
                        } else if (!autocompletePredictions.isSuccessful()) {
                            // A reply that arrives without success frees its buffer and clears the
                            // predictions panel.
                            predictionsResponse.release();
                            googlePlacesPanel.hide();
                        } else {
                            // freezeAndClose copies each prediction out of the buffer and closes
                            // it, so the list stays usable after the buffer is gone.
                            ArrayList<AutocompletePrediction> items = DataBufferUtils.freezeAndClose(predictionsResponse);
                            if (items.isEmpty()) {
                                googlePlacesPanel.hide();
                            } else {
                                googlePlacesPanel.set(items);
                            }
                        }
                    } catch (RuntimeExecutionException e) {
                        // A RuntimeExecutionException raised while handling the reply is only
                        // printed, and the panels stay as they were.
                        e.printStackTrace();
                    }
                })
                .addOnFailureListener(e -> googlePlacesPanel.hide());

    }

    /**
     * Called from ready() on a worker thread, because Geocoder may block on the network. It asks
     * for up to five matches and uses the first. A null list returns null, and any exception,
     * including one from an empty list, is logged and also gives null.
     */
    public EntityCoordinate getLocationFromAddress(String strAddress) {

        Geocoder coder = new Geocoder(this);
        List<Address> address;
        EntityCoordinate coordinate = null;

        try {
            address = coder.getFromLocationName(strAddress, 5);
            if (address == null) {
                return null;
            }
            Address location = address.get(0);
            location.getLatitude();
            location.getLongitude();

            coordinate = new EntityCoordinate(location.getLatitude(), location.getLongitude());

        } catch (Exception ex) {
            AppLog.error(ex);
        }

        return coordinate;
    }
}
