/*
 * Holds app-wide constants: a debug flag, the API base URL, a palette of route colours, timing and
 * distance thresholds, the text of a share message, and integer codes for transport types.
 * TransportTypes also offers helpers that return the set of vehicle codes and classify a code as
 * railway.
 */
package info.talbenia.android;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class Constants {

    public static final boolean DEBUG = true;
    /**
     * The system property "talbenia.api.url" overrides the default URL; it is read once, when the
     * class is initialised.
     */
    public static final String SERVER_API_URL = System.getProperty("talbenia.api.url", "https://api.citytransit.example/api/mobapp/android/");

    /**
     * Ten hex colour strings in "#RRGGBB" form.
     */
    public static final String[] ROUTE_COLORS = new String[] {
        "#E30000",
        "#33B519",
        "#F26500",
        "#00B9E3",
        "#137A91",
        "#CA6EFF",
        "#FFBE57",
        "#57FFF7",
        "#BD0D0D",
        "#089E26"
    };

    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    public static final int GPS_ACCURACY = 200; //meters

    /**
     * Long values here are written as a count times 1000, so this is 10000 and
     * REAL_TIME_REQUEST_FREQUENCY is 20000.
     */
    public static final long DEFAULT_CONNECT_DELAY = 10 * 1000;

    public static final long MIN_TIME = 1000;
    public static final float MIN_DISTANCE = 1f;

    public static final long REAL_TIME_REQUEST_FREQUENCY = 20 * 1000;

    public static final int SPLASH_SCREEN_MIN_DELAY = 3000;

    public static final Integer MAX_OPTIMAL_SEARCH_HISTORY_ITEMS = 5;

    // Sender id from Google API console - cloud message
    public static final String GOOGLE_CONSOLE_PROJECT_NUMBER = "YOUR_SENDER_ID";

    public static final String HTTPS_CLIENT_CERTIFICATE_PASSWORD = "YOUR_CERTIFICATE_PASSWORD";

    // Application link to aplications
    public static final String APPLICATION_LINK = "http://links.citytransit.example/android_app";
    /**
     * These are fixed Russian string constants rather than resources, so they do not follow the
     * language chosen in BaseActivity.
     */
    public static final String MESSAGE_TITLE_TEXT = "Вы уже пробовали приложение CityTransit?";
    public static final String MESSAGE_BODY_TEXT = "Скачать CityTransit бесплатно в Google Play. Справочник маршрутов городского транспорта в 1000 городах из 20 стран!";

    /**
     * Codes run from 0 to 9 with no gaps.
     */
    public static class TransportTypes {
        public static final int WALK = 0;
        public static final int BUS = 1;
        public static final int BUSTAXI = 2;
        public static final int METRO = 3;
        public static final int TROLLEYBUS = 4;
        public static final int TRAMWAY = 5;
        public static final int MONORELS = 6;
        public static final int WATER_TRANSPORT = 7;
        public static final int ELECTRIC_TRAIN = 8;
        public static final int FUNICULER = 9;

        /**
         * Returns a new mutable set of the nine vehicle codes, leaving out WALK; callers can
         * change it without affecting other callers.
         */
        public static Set<Integer> getAll() {
            return new HashSet<>(Arrays.asList(BUS, BUSTAXI, METRO, TROLLEYBUS,
                    TRAMWAY, MONORELS, WATER_TRANSPORT, ELECTRIC_TRAIN, FUNICULER));
        }

        /**
         * True for exactly five codes, METRO, TRAMWAY, ELECTRIC_TRAIN, WATER_TRANSPORT and
         * MONORELS; every other code, including FUNICULER and WALK, gives false.
         */
        public static boolean isRailway(int transport) {
            return transport == METRO
                    || transport == TRAMWAY
                    || transport == ELECTRIC_TRAIN
                    || transport == WATER_TRANSPORT
                    || transport == MONORELS;
        }
    }
}
