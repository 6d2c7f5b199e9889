/*
 * Settings screen that shows the user name, app language, selected city and map type. Its rows
 * open the profile screen or the city and map-type dialogs. update refreshes every label from
 * AppSettings, the device locale and PhoneResources. It runs on each resume and, through the apply
 * runnable, after a dialog applies a choice. A LeftMenu built for the SETTINGS item is opened by
 * the menu button and toggled by the phone's menu key.
 */
package info.talbenia.android.screens.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import info.talbenia.android.AppAnalytics;
import info.talbenia.android.AppSettings;
import info.talbenia.android.BaseActivity;
import info.talbenia.android.R;
import info.talbenia.android.commons.fragments.DialogSelectCity;
import info.talbenia.android.commons.fragments.DialogSelectMapType;
import info.talbenia.android.screens.LeftMenu;
import info.talbenia.android.server.entity.EntityCity;
import info.talbenia.android.utils.CommonUtils;
import info.talbenia.android.utils.PhoneResources;

import java.util.Locale;

public class SettingsActivity extends BaseActivity implements OnClickListener {

    private AppSettings        appSettings;
    private TextView           tvCity;
    private TextView           tvLang;
    private TextView           tvMapType;
    private TextView           usernameTextBox;
    private LeftMenu           leftMenu;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_settings);
        AppAnalytics.trackScreenView(getString(R.string.settings_screen));
        leftMenu = new LeftMenu(this, LeftMenu.MenuItem.SETTINGS);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        update();
        // Closes the side menu each time the screen comes back, so it does not stay open over the
        // content.
        leftMenu.close(false);
    }

    private void init() {
        appSettings = AppSettings.get();
        tvCity = (TextView) findViewById(R.id.tvCity);
        tvLang = (TextView) findViewById(R.id.tvLang);
        tvMapType = (TextView) findViewById(R.id.tvMapType);
        usernameTextBox = (TextView) findViewById(R.id.tvUserName);
        findViewById(R.id.llCity).setOnClickListener(this);
        findViewById(R.id.llLang).setOnClickListener(this);
        findViewById(R.id.llMyWiki).setOnClickListener(this);
        findViewById(R.id.llMapType).setOnClickListener(this);
        findViewById(R.id.btnMenu).setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Toggles the menu but still returns the super result, so the key's default handling goes
        // on.
        if ( CommonUtils.phoneMenuButton(keyCode) ) {
            leftMenu.showOrHide();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void update() {
        // Calls appSettings.init(this) before reading, so names or choices stored by other
        // screens, such as the profile editor, appear on return.
        appSettings.init(this);
        usernameTextBox.setText(appSettings.getUserName(getString(R.string.anonim)));
        Locale myLocale = getResources().getConfiguration().locale;
        EntityCity city = PhoneResources.getCity(this);
        // Any locale whose language code starts with "ru" shows the Russian label; every other
        // language shows the English one.
        if (myLocale.getLanguage().startsWith("ru")) {
            tvLang.setText(R.string.settings_lang_ru);
        }
        else
            tvLang.setText(R.string.settings_lang_en);
        tvCity.setText(city.getCountryName() + ", " + city.getName());

        // Only the hybrid, normal and satellite types set a label. Any other value leaves
        // tvMapType's text unchanged.
        switch (appSettings.getMapType()) {
            case GoogleMap.MAP_TYPE_HYBRID:
                tvMapType.setText(R.string.map_type_hybrid);
                break;
            case GoogleMap.MAP_TYPE_NORMAL:
                tvMapType.setText(R.string.map_type_normal);
                break;
            case GoogleMap.MAP_TYPE_SATELLITE:
                tvMapType.setText(R.string.map_type_satelltie);
                break;
        }
    }

    /**
     * Shared apply callback for both dialogs, so the labels are redrawn as soon as a new city or
     * map type is applied.
     */
    Runnable apply = new Runnable() {
        @Override
        public void run() {
            update();
        }
    };
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnMenu:
                leftMenu.open();
                break;
            case R.id.llMyWiki:
                startActivity(new Intent(this, ProfileActivity.class));
                break;
            case R.id.llCity:
                final DialogSelectCity dSelectCity = new DialogSelectCity();
                dSelectCity.show(getSupportFragmentManager(), "SelectCity");
                // The callbacks are attached after show; the dialog can only be used once its
                // fragment transaction has run.
                dSelectCity.setApplyVoid(apply);
                // Cancelling the city dialog does nothing here, so the labels keep their current
                // values.
                dSelectCity.setCancelClicked(() -> { });
                break;
            case R.id.llMapType:
                final DialogSelectMapType dMapType = new DialogSelectMapType();
                dMapType.show(getSupportFragmentManager(), "SelectMapType");
                dMapType.setApplyVoid(apply);
                break;
        }
    }

}
