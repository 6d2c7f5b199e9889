package info.talbenia.android;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import info.talbenia.android.utils.LatLonUtility;
import info.talbenia.android.utils.Settings;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This geocoordinates will be used and should be the same for all activities.
 * Singleton
 */
public class AppGeoUserLocation {

    /**
     * One instance per process; the first Activity passed to get is kept and later ones are
     * ignored.
     */
    private static AppGeoUserLocation ins;
    private AppGeoUserLocationListener listener = null;
    private Activity activity = null;
    private LocationManager lm;
    private Timer timerNetwork = null;
    private Timer moreTimePassedTimer = null;
    private Timer nothingFoundTimer = null;
    private boolean isGpsEnabled = false;
    private boolean isNetworkEnabled = false;
    /**
     * Default is so large the nothing-found timer effectively never fires; times 1000 it still
     * fits in a long.
     */
    private long secondsForNothingFoundEvent = 4611686018427387L;
    /**
     * Static, so it is shared by the instance path and the static finding/stopping path.
     */
    private static Location lastBestLocation;
    private int updateIntervalForNetwork;
    /**
     * Time in ms of the last fix that passed the one-second throttle in returnBestLocation.
     */
    private long lastTimeReturning = 0;

    public final static int REQUEST_PERMISSION_FINE_LOCATION_API_23 = 1;
    private static final int TWO_MINUTES = 1000 * 60 * 2;

    private AppGeoUserLocation(Activity activity) {
        this.activity = activity;
        lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Value is in seconds and is multiplied by 1000 when the timer is scheduled.
     */
    public AppGeoUserLocation setSecondsForNothingFoundEvent(int value) {
        secondsForNothingFoundEvent = value;
        return this;
    }

    public static AppGeoUserLocation get(Activity activity) {
        if (ins == null) {
            ins = new AppGeoUserLocation(activity);
        }

        return ins;
    }

    /**
     * Seconds between network requests; must be above 0 before start when the network provider is
     * on, since Timer rejects a period of 0.
     */
    public AppGeoUserLocation setUpdateInterval(int seconds) {
        updateIntervalForNetwork = seconds;
        return ins;
    }

    /**
     * Only one listener is kept; a new call replaces the previous one.
     */
    public AppGeoUserLocation addListener(AppGeoUserLocationListener listener) {
        this.listener = listener;
        return ins;
    }

    /**
     * Stops location timers and listeners streams.
     */
    public void stop() {
        // Removes only the adapter listener; the static locationListener from finding is removed
        // by stopping.
        lm.removeUpdates(listenerAdapterGpsLocation);

        if (timerNetwork != null) {
            timerNetwork.cancel();
            timerNetwork = null;
        }

        if (moreTimePassedTimer != null) {
            moreTimePassedTimer.cancel();
            moreTimePassedTimer = null;
        }

        if (nothingFoundTimer != null) {
            nothingFoundTimer.cancel();
            nothingFoundTimer = null;
        }
    }

    /**
     * Starting location listening.
     */
    public void start() {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

        // Information about whether or not the GPS is enabled.
        isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // Information about whether or not the user's network is enabled.
        isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // If the listener does not exist, then there is no need in updates in general.
        if (listener == null) {
            // The provider flags are refreshed even when there is no listener to notify.
            return;
        }

        // Immediately give the listener the last known location, if one exists.
        if (lastBestLocation != null) {
            // The cached fix is delivered first, even when no provider turns out to be enabled.
            listener.onLocationUpdate(lastBestLocation);
        }

        // No location providers are available.
        if (!isGpsEnabled && !isNetworkEnabled) {
            listener.providersNotFound();
        } else {
            // Stop old timers.
            stop();

            // Fires once if nothing was found after 'secondsForNothingFoundEvent' seconds.
            nothingFoundTimer = new Timer();
            // Runs on a Timer thread, so the callback is posted to the UI thread; lastBestLocation
            // is checked when the timer fires, not at scheduling.
            nothingFoundTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (lastBestLocation == null) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                listener.nothingFoundInSeconds();
                            }
                        });
                    }
                }
            }, secondsForNothingFoundEvent * 1000);

            // Fires if only GPS is available and still nothing was found.
            moreTimePassedTimer = new Timer();
            // After 15 s; uses the provider flags captured at start, not their current state.
            moreTimePassedTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (isGpsEnabled && !isNetworkEnabled && lastBestLocation == null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.moreTimePassedOnlyForGps();
                            }
                        });
                    }
                }
            }, 15000);

            if (isNetworkEnabled) {
                // Begin creation of the timer network location of the user.
                timerNetwork = new Timer("Getting geoposition network timer");
                // First request goes out at once (delay 0), then every updateIntervalForNetwork *
                // 1000 ms, e.g. 30 s gives 30000 ms.
                timerNetwork.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        // Asking for a single network position update
                        lm.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, listenerAdapterGpsLocation, activity.getMainLooper());
                    }
                }, 0, updateIntervalForNetwork * 1000);
            }

            // If GPS is active.
            if (isGpsEnabled) {
                // Watching GPS.
                returnBestLocation(lm.getLastKnownLocation(LocationManager.GPS_PROVIDER), Provider.GPS);

                // Subscribe to real-time updates of GPS data.
                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, Constants.MIN_TIME, 0, listenerAdapterGpsLocation, activity.getMainLooper());
            }
        }
    }

    /**
     * Returning best location with less events for duplicating events.
     *
     * @param gpsLocation
     */
    private synchronized void returnBestLocation(Location gpsLocation, Provider provider) {

        // At most one fix is evaluated per second; fixes arriving sooner are dropped, not queued.
        // abs keeps the check working if the clock moves backwards.
        if (Math.abs(lastTimeReturning - System.currentTimeMillis()) > 1000) {
            lastTimeReturning = System.currentTimeMillis();

            if (isBetterLocation(gpsLocation, lastBestLocation, provider)) {
                // Change listener only if coordinates really differ from last best one.
                if (lastBestLocation != null) {
                    double km = LatLonUtility.distanceBetweenLocations(gpsLocation, lastBestLocation);

                    // A fix judged better but within 1 of the previous best (unit of
                    // distanceBetweenLocations) is neither stored nor reported.
                    if (km > 1) {
                        lastBestLocation = gpsLocation;
                        listener.onLocationUpdate(gpsLocation);
                    }
                } else {
                    // Sets new best location.
                    lastBestLocation = gpsLocation;
                    // And notify the listener.
                    listener.onLocationUpdate(gpsLocation);
                }
            } else {
                // Location are not good so we continue only waiting.
                if (lastBestLocation == null) {
                    // inProcessing is reported only while no fix is known yet.
                    listener.inProcessing();
                }
            }
        }
    }

    /**
     * Removes only the static locationListener that finding registers.
     */
    public static void stopping(Activity activity) {
        AppLog.debug("stopping...");
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        lm.removeUpdates(locationListener);
    }

    /**
     * Find and set lastBestLocation
     */
    public static void finding(Activity activity) {
        AppLog.debug("finding...");
        // Removes any earlier registration so repeated calls do not stack listeners.
        stopping(activity);

        // check permissions
        if (hasPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Acquire a reference to the system Location Manager
            LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            // getLastKnownLocation may return null; isBetterLocation then returns false and the
            // cache is kept.
            Location gpsLoc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (isBetterLocation(gpsLoc, lastBestLocation)) {
                lastBestLocation = gpsLoc;
            }

            Location networkLoc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (isBetterLocation(networkLoc, lastBestLocation)) {
                lastBestLocation = networkLoc;
            }

            // Checks only that the provider exists on the device, not that it is enabled.
            if (lm.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                        0, 0, locationListener, activity.getMainLooper());
            }

            if (lm.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        0, 0, locationListener, activity.getMainLooper());
            }

        } else {
            // If the user chose never to be asked again, no dialog is shown; otherwise the result
            // comes back to the Activity with request code 1.
            if (!Settings.isPermissionLocationNeverAskAgain()) {
                ActivityCompat.requestPermissions(
                        activity,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        AppGeoUserLocation.REQUEST_PERMISSION_FINE_LOCATION_API_23);
            }
        }
    }

    /**
     * Queries the LocationManager on each call and refreshes the cached flag as a side effect.
     */
    public boolean isGpsEnabled() {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        isGpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return isGpsEnabled;
    }

    private static boolean hasPermission(Activity activity, String permission) {
        // Below API 23 permissions are granted at install time, so the check is skipped.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
                : true;
    }

    // 2 listeners are needed.
    private static LocationListener locationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onLocationChanged(Location location) {
            // Only updates the shared cache; no AppGeoUserLocationListener is notified.
            if (isBetterLocation(location, lastBestLocation)) {
                lastBestLocation = location;
            }
        }
    };

    /**
     * Determines whether one Location reading is better than the current Location fix
     *
     * @param location            The new Location that you want to evaluate
     * @param currentBestLocation The current Location fix, to which you want to compare the new one
     * @return static boolean
     */
    protected static boolean isBetterLocation(Location location, Location currentBestLocation) {
        // Compares by age first (two-minute window), then by accuracy and provider.
        if (location == null) {
            // Without a new location there is nothing to compare.
            return false;
        }

        // Any location is better than none.
        if (currentBestLocation == null) {
            return true;
        }

        // Check whether the new location is significantly newer or older.
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        boolean isNewer = timeDelta > 0;

        // A significantly newer location is taken, a significantly older one is rejected.
        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Evaluate the accuracy.
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        // Worse by more than 200 accuracy units, e.g. 250 vs 40.
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Locations are from one and the same provider.
        boolean isFromSameProvider = isSameProvider(location.getProvider(),
                currentBestLocation.getProvider());

        // Determine whether the new location is better.
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }

    /**
     * Instance state, so the result of isBetterLocation depends on earlier calls, not just its
     * arguments.
     */
    private boolean previousAccuracy = false;    // Whether the previous accepted fix was more accurate.

    /**
     * Determines whether one Location reading is better than the current Location fix
     *
     * @param newLocation            The new Location that you want to evaluate
     * @param currentBestLocation    The current Location fix, to which you want to compare the new one
     * @param newLocationProviderApp
     * @return True if the new Location is better than the current Location fix, otherwise False
     */
    public boolean isBetterLocation(Location newLocation, Location currentBestLocation, Provider newLocationProviderApp) {
        if (newLocation == null) {
            // Without a new location there is nothing to compare.
            return false;
        }

        if (currentBestLocation == null) {
            // Any location is better than none.
            return true;
        }

        // E.g. a fix 5000 ms newer with accuracy 8 against 20 gives timeDelta 5000 and
        // accuracyDelta -12, accepted by the first branch.
        long timeDelta = newLocation.getTime() - currentBestLocation.getTime();        // The difference in time in ms between the fixes.
        float accuracyDelta = newLocation.getAccuracy() - currentBestLocation.getAccuracy(); // If less than zero then more accurate, otherwise less accurate
        double distance = LatLonUtility.distance(newLocation, currentBestLocation);

        boolean isNewer = timeDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isFromSameProvider = isSameProvider(newLocation.getProvider(), currentBestLocation.getProvider());

        if (isNewer && isMoreAccurate) {
            previousAccuracy = isMoreAccurate;
            return true;
        } else if (isNewer && isFromSameProvider) {
            previousAccuracy = isMoreAccurate;
            return true;
        } else if (!isNewer && timeDelta > -10000 && !isFromSameProvider && isMoreAccurate) {
            previousAccuracy = isMoreAccurate;
            return true;
        } else if (isNewer && !isGpsEnabled()) {
            // If GPS is not active, then a newer location is taken anyway.
            previousAccuracy = isMoreAccurate;
            return true;
        }
        // A newer location from another provider is taken if the previous one was not more accurate.
        else if (isNewer && previousAccuracy == false && !isFromSameProvider) {
            previousAccuracy = isMoreAccurate;
            return true;
        } else if (!isFromSameProvider && timeDelta < 3000 && distance > 20) {
            previousAccuracy = isMoreAccurate;
            return false;
        }

        previousAccuracy = isMoreAccurate;
        return false;
    }

    /**
     * Checks whether two providers are the same
     */
    public static boolean isSameProvider(String provider1, String provider2) {
        // Null-safe equality: two null providers count as the same.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    /**
     * Returning location.
     */
    public Location getLocation() {
        return lastBestLocation;
    }

    private enum Provider {
        GPS,
        NETWORK
    }

    /**
     * Listener on location changing.
     */
    public interface AppGeoUserLocationListener {
        /**
         * There are not location providers are available.
         */
        void providersNotFound();

        /**
         * Updating location.
         */
        void onLocationUpdate(Location location);

        /**
         * Nothing was found.
         */
        void nothingFoundInSeconds();

        /**
         * Processing.
         */
        void inProcessing();

        /**
         * More time passed only for GPS.
         */
        void moreTimePassedOnlyForGps();
    }

    /**
     * Listener of the coordinates of the user.
     */
    private LocationListenerAdapter listenerAdapterGpsLocation = new LocationListenerAdapter() {

        /**
         * Handling location update.
         */
        @Override
        public void onLocationChanged(final Location gpsLocation) {
            // Posted to the UI thread; returnBestLocation is also synchronized.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Anything whose provider is not "gps", ignoring case, is treated as NETWORK.
                    Provider provider = "gps".equals(gpsLocation.getProvider().toLowerCase()) ? Provider.GPS : Provider.NETWORK;
                    returnBestLocation(gpsLocation, provider);
                }
            });
        }
    };

    /**
     * The listener adapter for simplify realization.
     */
    private abstract class LocationListenerAdapter implements LocationListener {

        /**
         * Logging only; subclasses supply just onLocationChanged.
         */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            AppLog.info("-- " + provider + ", " + status + ", " + extras);
        }

        @Override
        public void onProviderEnabled(String provider) {
            AppLog.info("onProviderEnabled " + provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            AppLog.info("onProviderDisabled " + provider);
        }
    }

    /**
     * Returning last known user's location.
     */
    public static Location getLastKnownLocation() {
        return lastBestLocation;
    }

    /**
     * Setter for last best location.
     *
     * @param location
     */
    public static void setLocation(Location location) {
        // Replaces the shared cache without comparison; later isBetterLocation calls compare
        // against this value.
        lastBestLocation = location;
    }

    /**
     * Adapter for pointed listener.
     */
    public static abstract class AppGeoUserLocationListenerAdapter implements AppGeoUserLocationListener {
        /**
         * Every method does nothing, so a subclass overrides only the callbacks it needs.
         */
        public void inProcessing() {
        }

        public void moreTimePassedOnlyForGps() {
        }

        public void nothingFoundInSeconds() {
        }

        public void onLocationUpdate(Location location) {
        }

        public void providersNotFound() {
        }
    }
}
