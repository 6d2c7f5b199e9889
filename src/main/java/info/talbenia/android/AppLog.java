/*
 * Thin wrappers over android.util.Log with fixed tags; "" + o turns null into "null".
 */
package info.talbenia.android;

import android.util.Log;

public class AppLog {
    public static void debug(Object o) {
        Log.d("talbenia.debug", "" + o);
    }

    public static void info(Object o) {
        Log.i("talbenia.trace", "" + o);
    }

    public static void error(Object o) {
        Log.e("talbenia.trace", "" + o);
    }

    /**
     * Chosen over error(Object) when the argument's static type is an Exception; logs the stack
     * trace and also reports it to analytics.
     */
    public static void error(Exception o) {
        Log.e("talbenia.trace", "error", o);
        AppAnalytics.sendException(o);
    }

    public static void temp(Object o) {
        Log.d("talbenia.temp", "" + o);
    }
}
