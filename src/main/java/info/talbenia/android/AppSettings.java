package info.talbenia.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Application settings.
 */
public class AppSettings {

    private static final String MAP_TYPE = "mapType";
    private static final String PREFERENCE_FILE = "option";
    /**
     * In-memory copy; it holds the default 1 until init reads the stored value.
     */
    private int mapType;
    /**
     * Created eagerly, so get never returns null, but mapType is only current after init.
     */
    private final static AppSettings INSTANCE = new AppSettings();

    private static SharedPreferences settingsFile(Context context) {
        return context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor settingsEdit(Context context) {
        // Each call opens a new editor, so every setter commits its own change.
        return context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE).edit();
    }

    private AppSettings() {
        mapType = 1;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int mapType, Context context) {
        this.mapType = mapType;
        // commit writes synchronously on the calling thread before returning.
        settingsEdit(context).putInt(MAP_TYPE, mapType).commit();
    }

    public void init(Context context) {
        // Map type.
        mapType = settingsFile(context).getInt(MAP_TYPE, 1);
    }

    public static AppSettings get() {
        return INSTANCE;
    }

    public boolean hintQuickSearchNotShown(Context context) {
        // Defaults to true, meaning the hint has not been shown yet on a fresh install.
        return settingsFile(context).getBoolean("hintQuickSearchNotShown", true);
    }

    public void setHintQuickSearchNotShown(Context context, boolean value) {
        settingsEdit(context).putBoolean("hintQuickSearchNotShown", value).commit();
    }

    public boolean hintQuickSearchResultGotNotShown(Context context) {
        return settingsFile(context).getBoolean("hintQuickSearchResultGotNotShown", true);
    }

    public void setHintQuickSearchResultGotNotShown(Context context, boolean value) {
        settingsEdit(context).putBoolean("hintQuickSearchResultGotNotShown", value).commit();
    }

    public boolean hintOptimalResultSlideNotShown(Context context) {
        return settingsFile(context).getBoolean("hintOptimalResultSlideNotShown", true);
    }

    public void setHintOptimalResultSlideNotShown(Context context, boolean value) {
        settingsEdit(context).putBoolean("hintOptimalResultSlideNotShown", value).commit();
    }

    public void setNewsShown(Context context) {
        // Only ever set to true; nothing here clears it.
        settingsEdit(context).putBoolean("newsShown", true).commit();
    }

    public boolean getNewsShown(Context context) {
        return settingsFile(context).getBoolean("newsShown", false);
    }

    public void increaseOpenApp(Context context) {
        int current = settingsFile(context).getInt("openCount", 0);
        // Read and write are separate calls; the first call stores 1, from the default 0.
        settingsEdit(context).putInt("openCount", ++current).commit();
    }
}
