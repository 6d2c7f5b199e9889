/*
 * Gives every subclass the app's chosen language by wrapping the base context with a locale before
 * any resources load. It switches between Russian and English by storing the new code through
 * Settings and restarting the whole app process. It also records, through Settings, when a
 * fine-location request is denied and Android would no longer show a rationale. The language check
 * reads the "lang" key in the private "config" preferences, while the locale and the switch itself
 * go through Settings.
 */
package info.talbenia.android;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import info.talbenia.android.utils.LangContextWrapper;
import info.talbenia.android.utils.Settings;

import java.util.Locale;

@SuppressLint("Registered")
public class BaseActivity extends FragmentActivity{

    //region Override methods
    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so the locale from getLanguageCode is in place
        // before any view or string is inflated.
        super.attachBaseContext(LangContextWrapper.wrap(newBase, new Locale(getLanguageCode())));
    }

    @Override
    protected void onStart(){
        super.onStart();
    }
    //endregion

    //region warning methods
    private void startThisActivity(final Activity activity){
        Toast.makeText(getApplicationContext(), R.string.language_changed, Toast.LENGTH_LONG).show();

        // Relaunch the app after a short delay so the new language is applied
        final Handler handler = new Handler();
        // After 1500 ms the launch intent is started in a new task and System.exit(0) ends the
        // process, so the next start rebuilds every activity through attachBaseContext with the
        // new locale.
        handler.postDelayed(() -> {
            Intent mStartActivity = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(mStartActivity);
            System.exit(0);
        }, 1500);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first entry is examined, and only when it is fine location; an empty
        // grantResults array, as on a cancelled request, is ignored.
        if(grantResults.length > 0 && permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {

            if(grantResults[0] != PackageManager.PERMISSION_GRANTED){
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // A denial for which no rationale should be shown is stored as
                    // never-ask-again.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        Settings.setPermissionLocationNeverAskAgain();
                    }
                }
            }

        }
    }


    public void ru(){
        // The switch and restart happen only when the stored value differs, so choosing the
        // current language does nothing.
        if (!getLanguage(this).equals("ru_RU")) {
            Settings.setCurrentLanguage("ru_RU");
            startThisActivity(this);
        }
    }

    public void eng(){
        if (!getLanguage(this).equals("en_US")) {
            Settings.setCurrentLanguage("en_US");
            startThisActivity(this);
        }
    }

    /**
     * Falls back to "en_US" when the "config" preferences have no "lang" entry.
     */
    public static String getLanguage(Context context) {
        SharedPreferences sp = context.getSharedPreferences("config", MODE_PRIVATE);
        return sp.getString( "lang", "en_US");
    }


    public static String getLanguageCode(){
        // Any value other than "en_US" maps to "ru"; for example, "ru_RU" gives "ru".
        return Settings.getCurrentLanguage().equals("en_US") ? "en": "ru";
    }

    //endregion
}
