package info.talbenia.android.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import info.talbenia.android.AppResources;
import info.talbenia.android.Constants;

/**
 * Static helpers for screen sizes, units, connectivity and the keyboard.
 */
public class CommonUtils {

    /**
     * The root-view height stored by the splash screen, or the display height until it is stored.
     */
    public static int getScreenHeight(Activity activity) {
        int height = Settings.getScreenHeight();
        return height > 0 ? height : getScreenSize(activity).y;
    }

    /**
     * Size of the default display in pixels.
     */
    public static Point getScreenSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    public static float dpToPixels(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static float pixelsToDp(float px, Context context) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /**
     * Localized transport name from the transport_type_N strings, e.g. "Bus". Never null: an
     * unknown type gives "".
     */
    public static String getTitleTransportType(int transportType, Context context) {
        int resId = AppResources.getTransportNameForCatalog(transportType, context);
        return resId != 0 ? context.getString(resId) : "";
    }

    public static boolean hasInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean phoneMenuButton(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_MENU;
    }

    /**
     * Hides the keyboard using the focused view's window, or the decor view's when nothing has
     * focus.
     */
    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Stop type ids: 1 is a road stop, 2 a railway stop. MarkersUtils.simpleStopOptions picks the
     * icon by the same ids.
     */
    public static int getStopTypeByTransportType(int transportType) {
        return Constants.TransportTypes.isRailway(transportType) ? 2 : 1;
    }
}
