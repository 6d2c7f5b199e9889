/*
 * Manages the map's top bar, which opens the left menu and starts the catalog, places and route
 * search screens, and slides in or out on request. The hidden flag makes repeated calls to show
 * and hide do nothing. The handler holds the delayed GONE step of hide, so a following show can
 * cancel it. The constructor shows the bar at once. waitForMenuDrawn lets callers wait for the
 * first layout before reading getHeight.
 */
package info.talbenia.android.screens.map;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewTreeObserver;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import info.talbenia.android.R;
import info.talbenia.android.screens.LeftMenu;
import info.talbenia.android.screens.catalog.CatalogActivity;
import info.talbenia.android.screens.findroute.SearchRouteActivity;
import info.talbenia.android.screens.places.PlacesActivity;

public class MainTopMenu implements View.OnClickListener {
    private MapActivity owner;
    private LeftMenu leftMenu;
    /**
     * Starts true so the show() call in the constructor passes its guard and runs the slide-in.
     */
    private boolean hidden = true;
    private View topMenu;
    private Handler handler = new Handler();

    public MainTopMenu(MapActivity owner, LeftMenu leftMenu) {
        this.owner = owner;
        this.leftMenu = leftMenu;

        topMenu = this.owner.findViewById(R.id.topMenuContainer);
        show();
        this.owner.findViewById(R.id.btnMenu).setOnClickListener(this);
        this.owner.findViewById(R.id.btnCatalog).setOnClickListener(this);
        this.owner.findViewById(R.id.btnPlaces).setOnClickListener(this);
        this.owner.findViewById(R.id.btnSearch).setOnClickListener(this);
        this.owner.findViewById(R.id.abLabels).setOnClickListener(this);
        this.owner.findViewById(R.id.closeABLabels).setOnClickListener(this);
    }

    public void show() {
        if (!hidden)
            return;

        hidden = false;
        // A hide still pending would set the container GONE after this show.
        handler.removeCallbacksAndMessages(null);
        owner.findViewById(R.id.topMenuContainer).setVisibility(View.VISIBLE);
        YoYo.with(Techniques.SlideInDown).duration(400).playOn(topMenu);
    }

    public void hide() {
        if (hidden)
            return;

        // Set before the animation starts, so isVisible already reports false during the whole 400
        // ms slide-out, unlike BottomQuickSearchPanel.isShown.
        hidden = true;
        YoYo.with(Techniques.SlideOutUp).duration(400).playOn(topMenu);
        // The delay matches the 400 ms animation, so the container leaves the layout only after it
        // has slid out.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                owner.findViewById(R.id.topMenuContainer).setVisibility(View.GONE);
            }
        }, 400);
    }

    public boolean isVisible() {
        return !hidden;
    }

    /**
     * Runs the given Runnable once, on the first global layout after this call, so callers can
     * read real sizes such as getHeight.
     */
    public void waitForMenuDrawn(@NonNull Runnable runnable) {
        topMenu.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs once: the listener removes itself on the first layout pass
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // removeOnGlobalLayoutListener exists only from API 16 (Jelly Bean); older
                    // releases have only removeGlobalOnLayoutListener.
                    topMenu.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    topMenu.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                runnable.run();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnMenu:
                leftMenu.showOrHide();
                break;
            case R.id.btnCatalog:
                // FLAG_ACTIVITY_NO_ANIMATION skips the window transition for each screen opened
                // from the bar.
                owner.startActivity(new Intent(owner, CatalogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                break;
            case R.id.btnPlaces:
                owner.startActivity(new Intent(owner, PlacesActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                break;
            case R.id.btnSearch:
                owner.startActivity(new Intent(owner, SearchRouteActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                break;
        }
    }

    /**
     * This is the measured height of the bar, which is 0 before its first layout pass; use
     * waitForMenuDrawn to read it after that pass.
     */
    public int getHeight() {
        return topMenu.getHeight();
    }
}
