/*
 * Keeps the map type and the user's profile in one singleton, mirrored in the private preferences
 * file "option". init loads both from that file into memory; each setter changes the in-memory
 * value and commits the same value back, so getMapType and getUser stay in step with storage. Hint
 * flags, the news flag and the open counter are not cached and go to the file on every call.
 */
package info.talbenia.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.GoogleMap;

import info.talbenia.android.server.entity.EntityUserInfo;

/**
 * Application settings.
 */
public class AppSettings {

    private static final String MAP_TYPE = "mapType";
    private static final String PREFERENCE_FILE = "option";
    /**
     * Normal map until init or setMapType replaces it.
     */
    private int mapType;
    /**
     * Never null: a blank user until init reads the stored one.
     */
    private EntityUserInfo user = new EntityUserInfo();
    /**
     * Created eagerly when the class loads, so get never returns null.
     */
    private final static AppSettings INSTANCE = new AppSettings();

    private static SharedPreferences settingsFile(Context context) {
        return context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Each call opens a fresh editor, so every setter commits only its own keys.
     */
    private static SharedPreferences.Editor settingsEdit(Context context) {
        return context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE).edit();
    }

    private AppSettings() {
        mapType = GoogleMap.MAP_TYPE_NORMAL;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int mapType, Context context) {
        this.mapType = mapType;
        // commit writes synchronously on the calling thread.
        settingsEdit(context).putInt(MAP_TYPE, mapType).commit();
    }

    public void init(Context context) {
        // Map type.
        mapType = settingsFile(context).getInt(MAP_TYPE, GoogleMap.MAP_TYPE_NORMAL);
        // User profile.
        SharedPreferences file = settingsFile(context);
        // A new object replaces the old one, so a reference taken earlier from getUser no longer
        // tracks the settings. Missing keys load as empty strings and avatar 0.
        user = new EntityUserInfo();
        user.setName(file.getString("userName", ""));
        user.setAvatarId(file.getInt("userAvatarId", 0));
        user.setFbId(file.getString("userFbId", ""));
        user.setFbName(file.getString("userFbName", ""));
        user.setVkId(file.getString("userVkId", ""));
        user.setVkName(file.getString("userVkName", ""));
    }

    public static AppSettings get() {
        return INSTANCE;
    }

    public boolean hintQuickSearchNotShown(Context context) {
        // Defaults to true: a hint counts as not yet shown until its setter stores false.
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
        settingsEdit(context).putBoolean("newsShown", true).commit();
    }

    public boolean getNewsShown(Context context) {
        return settingsFile(context).getBoolean("newsShown", false);
    }

    public void increaseOpenApp(Context context) {
        // Read-modify-write: a stored 4 becomes 5, and an absent key starts from 0 and stores 1.
        int current = settingsFile(context).getInt("openCount", 0);
        settingsEdit(context).putInt("openCount", ++current).commit();
    }

    public EntityUserInfo getUser() {
        // Returns the live object; changes made directly to it are not saved until one of the
        // update methods calls saveUser.
        return user;
    }

    /**
     * The user's own name, else the name of a connected social account, else defaultName.
     */
    public String getUserName(String defaultName) {
        if (!user.getName().isEmpty()) return user.getName();
        // With no own name and both accounts named, the Facebook name wins over the VK one.
        if (!user.getFbName().isEmpty()) return user.getFbName();
        if (!user.getVkName().isEmpty()) return user.getVkName();
        return defaultName;
    }

    public boolean isConnectedToFacebook() {
        // Connected means a non-empty id; disconnecting stores "", which turns this false.
        return !user.getFbId().isEmpty();
    }

    public boolean isConnectedToVk() {
        return !user.getVkId().isEmpty();
    }

    public void updateFacebook(Context context, String name, String fbId) {
        user.setFbName(name);
        user.setFbId(fbId);
        saveUser(context);
    }

    public void updateVk(Context context, String name, int vkId) {
        user.setVkName(name);
        // Stored as text, e.g. 12345 becomes "12345", matching the string key init reads.
        user.setVkId(String.valueOf(vkId));
        saveUser(context);
    }

    public void facebookDisconnected(Context context) {
        // Clears both fields and saves through the same path as connecting.
        updateFacebook(context, "", "");
    }

    public void vkDisconnected(Context context) {
        user.setVkName("");
        user.setVkId("");
        saveUser(context);
    }

    public void updateUserNameAndAvatar(Context context, String name, int avatarId) {
        user.setName(name);
        user.setAvatarId(avatarId);
        saveUser(context);
    }

    private void saveUser(Context context) {
        // Writes all six profile keys in one commit, the same keys init reads back.
        settingsEdit(context)
                .putString("userName", user.getName())
                .putInt("userAvatarId", user.getAvatarId())
                .putString("userFbId", user.getFbId())
                .putString("userFbName", user.getFbName())
                .putString("userVkId", user.getVkId())
                .putString("userVkName", user.getVkName())
                .commit();
    }
}
