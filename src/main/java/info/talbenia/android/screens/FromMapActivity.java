/*
 * Lets the user tap a map to drop one navigation marker, styled as point A or point B, and hands
 * the chosen place back through the GlobalAddressPoint singleton when the screen closes. Each tap
 * replaces the previous marker, clears addressPoint and starts a worker thread that
 * reverse-geocodes the spot with Geocoder. The done button publishes the geocoded point if it has
 * arrived, otherwise a point labelled with a generic name at the marker's coordinates, or null
 * when nothing was tapped. The back button publishes null, so the caller can tell a cancel from a
 * choice.
 */
package info.talbenia.android.screens;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import info.talbenia.android.AppAnalytics;
import info.talbenia.android.AppLog;
import info.talbenia.android.BaseActivity;
import info.talbenia.android.R;
import info.talbenia.android.screens.findroute.GlobalAddressPoint;
import info.talbenia.android.screens.findroute.objects.AddressPoint;
import info.talbenia.android.screens.map.MapWidgetSimple;
import info.talbenia.android.server.entity.EntityCity;
import info.talbenia.android.server.entity.EntityCoordinate;
import info.talbenia.android.utils.MarkersUtils;
import info.talbenia.android.utils.PhoneResources;

import java.util.Locale;

public class FromMapActivity extends BaseActivity {
    private MapWidgetSimple map;
    /**
     * The single marker on the map; null until the first tap.
     */
    private Marker point;
    /**
     * True only when the "pointA" extra is exactly the string "true"; a missing extra or any other
     * value selects the B marker.
     */
    private boolean pointA;
    /**
     * Geocoded result for the current marker; null after each tap until that tap's lookup
     * finishes.
     */
    private AddressPoint addressPoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_from_map);

        ImageButton ibLocateCity=(ImageButton)findViewById(R.id.ibLocateCity);
        // The city is read again when the button is clicked, so a city saved later in the session
        // is the one centred on.
        if (PhoneResources.getCity(this) == null) {
            ibLocateCity.setVisibility(View.GONE);
        } else {
            ibLocateCity.setVisibility(View.VISIBLE);
            ibLocateCity.setOnClickListener(v->{
                EntityCity city = PhoneResources.getCity(this);
                map.setCenter(city.getCenter(), city.getZoom(), true);
            });
        }

        pointA = "true".equals(getIntent().getStringExtra("pointA"));

        map = new MapWidgetSimple(this, PhoneResources.getMapPosition(this)) {
            @Override
            public void onClick(EntityCoordinate coordinate) {
                // Cleared first so the done button cannot publish the name found for the previous
                // tap.
                addressPoint = null;


                // Only one marker is kept on the map.
                if (point != null) {
                    point.remove();
                }
                MarkerOptions m = pointA ? MarkersUtils.getNavigationMarkerA(coordinate) : MarkersUtils.getNavigationMarkerB(coordinate);
                point = map.addMarker(m);
                // The address is looked up on a worker thread; the answer is kept on the main thread
                // only while this tap's marker is still the current one.
                final Marker tapped = point;
                // The position is copied on the main thread before the worker starts, and the
                // worker uses only this copy.
                final EntityCoordinate coord = new EntityCoordinate(point.getPosition());
                new Thread(() -> {
                    String name = getName(coord);
                    new Handler(getMainLooper()).post(() -> {
                        if (point == tapped)
                            addressPoint = new AddressPoint(coord, name);
                    });
                }).start();

                AppAnalytics.trackEvent("Экран 3 - Указать на карте", "Клик по карте");

            }
        };


        findViewById(R.id.btnBack).setOnClickListener(view -> {
            AppAnalytics.trackEvent("Экран 3 - Указать на карте", "Клик Назад");
            GlobalAddressPoint.get().setAddressPoint(null);
            finish();
        });
        findViewById(R.id.itTitle).setOnClickListener(view -> {
            AppAnalytics.trackEvent("Экран 3 - Указать на карте", "Клик Готово");
            // The three outcomes are: no marker gives null; a marker with its lookup still pending
            // gives the generic label; a finished lookup gives the geocoded address.
            if (point != null) {
                if (addressPoint != null) {
                    GlobalAddressPoint.get().setAddressPoint(addressPoint);
                } else {
                    GlobalAddressPoint.get().setAddressPoint(new AddressPoint(new EntityCoordinate(point.getPosition()), "Точка на карте"));
                }
            } else {
                GlobalAddressPoint.get().setAddressPoint(null);
            }
            finish();
        });


        AppAnalytics.trackScreenView("Экран 3 - Указать на карте");
    }

    /**
     * Runs on the worker thread because Geocoder lookups block. It asks for at most one result and
     * returns its first address line. Any exception, including an empty result list that makes
     * get(0) throw, is logged, and the method returns "lat, lon" instead. For example, 55.75 and
     * 37.62 give "55.75, 37.62".
     */
    private String getName(EntityCoordinate coord) {
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        try {
            Address addr =
                    geocoder.getFromLocation(coord.getLat(), coord.getLon(), 1).get(0);
            return addr.getAddressLine(0);
        } catch (Exception e) {
            AppLog.error(e);
            return coord.getLat() + ", " + coord.getLon();
        }
    }
}
