/*
 * Starts the location lookup and the choice of next screen on a worker thread, while the main
 * thread records the root view's height after the first layout. The handler and startTime are set
 * in onCreate before the thread starts. Because of this, openScreen measures elapsed time from
 * creation even though it is called from the worker, and it posts the screen switch to the main
 * thread.
 */
package info.talbenia.android.screens.splash;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.RelativeLayout;

import info.talbenia.android.AppAnalytics;
import info.talbenia.android.AppGeoUserLocation;
import info.talbenia.android.AppSettings;
import info.talbenia.android.BaseActivity;
import info.talbenia.android.Constants;
import info.talbenia.android.R;
import info.talbenia.android.screens.map.MapActivity;
import info.talbenia.android.utils.PhoneResources;
import info.talbenia.android.utils.Settings;

/**
 * Shows the splash for at least 3 s while the user's location is looked up on a background thread,
 * then opens the map, or the city list while no city is saved.
 */
public class SplashActivity extends BaseActivity {

    private long startTime;
    private Handler handler;
    private RelativeLayout rlMainView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);

        rlMainView = (RelativeLayout) findViewById(R.id.rlMainView);

        AppAnalytics.trackScreenView("Загрузочный экран");
        // Initialised before the worker starts, since the worker calls increaseOpenApp on it.
        AppSettings.get().init(this);

        startTime = System.currentTimeMillis();
        handler = new Handler();

        detectScreenSize();

        new Thread(new BackgroundTask()).start();
    }

    private void detectScreenSize() {
        rlMainView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // Removing itself on the first callback means the height is stored only once;
                    // the JELLY_BEAN check picks the method name that exists on the running API
                    // level.
                    rlMainView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    rlMainView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                Settings.setScreenHeight(rlMainView.getHeight());
            }
        });
    }

    protected class BackgroundTask implements Runnable {

        @Override
        public void run() {
            AppGeoUserLocation.finding(SplashActivity.this);
            // A saved city skips the city list and goes straight to the map.
            openScreen(PhoneResources.hasCity(SplashActivity.this) ? MapActivity.class : CityListActivity.class);
            // Runs on the worker after openScreen has only posted the switch, so it may finish
            // before or after the new screen starts.
            AppSettings.get().increaseOpenApp(SplashActivity.this);
        }
    }

    void openScreen(final Class klass) {
        long currentTime = System.currentTimeMillis();
        // Remaining time needed to reach the minimum. If the minimum were 3000 ms and 1200 ms had
        // passed, the switch would wait 1800 ms; after 3500 ms, the negative result is clamped to
        // zero.
        long offsetDelay = Constants.SPLASH_SCREEN_MIN_DELAY - (currentTime - startTime);
        if (offsetDelay < 0) { //splash already shown long enough
            offsetDelay = 0; //start immediately
        }

        handler.postDelayed(() -> {
            // Stops the location lookup before leaving the splash.
            AppGeoUserLocation.stopping(this);
            startActivity(new Intent(this, klass));
            finish();
        }, offsetDelay);
    }
}
