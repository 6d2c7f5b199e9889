/*
 * Builds a left sliding drawer attached to an activity and wires its entries: four of them open
 * the map, route search, catalog and places screens, one shares text, one opens an about web page,
 * and two switch the app language through the activity. The MenuItem given to the constructor
 * marks the current screen, and that entry is highlighted. Tapping the current screen's entry
 * closes the drawer instead of starting another copy of the screen. Screens drive the drawer
 * through showOrHide, open and close.
 */
package info.talbenia.android.screens;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import info.talbenia.android.AppAnalytics;
import info.talbenia.android.BaseActivity;
import info.talbenia.android.R;
import info.talbenia.android.screens.catalog.CatalogActivity;
import info.talbenia.android.screens.findroute.SearchRouteActivity;
import info.talbenia.android.screens.map.MapActivity;
import info.talbenia.android.screens.places.PlacesActivity;

public class LeftMenu {
    public enum MenuItem {
        MAP, ROUTE_SEARCH, CATALOG, PLACES, SHARE, SETTINGS, ABOUT
    }

    /**
     * Owned by this object; it is created and attached once in the constructor.
     */
    private final SlidingMenu menu;

    public LeftMenu(final BaseActivity activity, MenuItem item){
        menu = new SlidingMenu(activity);
        // On the map screen the drawer cannot be dragged open. It opens only through the methods
        // below.
        if (item==MenuItem.MAP) menu.setSlidingEnabled(false);
        menu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);
        menu.setMode(SlidingMenu.LEFT);
        // With margin touch mode, a drag starts the drawer only from the edge of the screen.
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        // The drawer covers 86.4% of the display width, truncated to an int. For example, 1080 px
        // gives (int) 933.12 = 933.
        int width = (int) (activity.getWindowManager().getDefaultDisplay().getWidth() * 0.864);
        menu.setBehindWidth(width);
        menu.setMenu(R.layout.menu);

        setEnabledItem(item);


        // Each entry learns whether it is the current screen by comparing its own MenuItem with
        // the one given to the constructor.
        addClickListener(activity, R.id.mMap, MapActivity.class, item == MenuItem.MAP, item);
        addClickListener(activity, R.id.mSearch, SearchRouteActivity.class, item == MenuItem.ROUTE_SEARCH, item);
        addClickListener(activity, R.id.mCatalog, CatalogActivity.class, item == MenuItem.CATALOG, item);
        addClickListener(activity, R.id.mPlaces, PlacesActivity.class, item == MenuItem.PLACES, item);


        activity.findViewById(R.id.mShare).setOnClickListener(v -> {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_text));
            sendIntent.setType("text/plain");
            activity.startActivity(sendIntent);
        });

        activity.findViewById(R.id.mAbout).setOnClickListener(view -> {
            // The about page depends on the language: the code "ru" gets the Russian page and
            // every other code gets the English one.
            String url=BaseActivity.getLanguageCode().equals("ru")?"https://transit-guide.example/manual/about":"https://transit-guide.example/manual/en/about";
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(browserIntent);
        });


        activity.findViewById(R.id.btnLangRu).setOnClickListener(v->activity.ru());
        activity.findViewById(R.id.btnLangENG).setOnClickListener(v->activity.eng());

    }

    /**
     * Every entry logs the same analytics event. For a non-current entry, the listener marks this
     * screen's own item as selected and then starts the target activity.
     */
    private void addClickListener(Activity activity, int viewId, Class<?> classToOpen, boolean isCurrent, MenuItem item){
        activity.findViewById(viewId).setOnClickListener(v->{
            AppAnalytics.trackEvent("Экран Меню", "Клик по элементу");
            if (isCurrent) close(true);
            else {
                setEnabledItem(item);
                activity.startActivity(new Intent(activity, classToOpen));
            }});
    }

    public void showOrHide(){
        menu.toggle();
    }

    public void open(){
        if (!menu.isMenuShowing()) menu.toggle();
    }

    /**
     * Does nothing when the drawer is hidden. Otherwise it closes it with or without animation.
     */
    public void close(boolean animated){
        if (menu.isMenuShowing() && animated) menu.toggle();
        else if (menu.isMenuShowing()) menu.toggle(false);
    }
    /**
     * Only ever sets an entry as selected and never clears one. SETTINGS has no case, so it
     * highlights nothing. The views are looked up inside the drawer's layout.
     */
    private void setEnabledItem(MenuItem item){
        switch (item) {
            case MAP: menu.getMenu().findViewById(R.id.mMap).setSelected(true); break;
            case ROUTE_SEARCH: menu.getMenu().findViewById(R.id.mSearch).setSelected(true); break;
            case CATALOG: menu.getMenu().findViewById(R.id.mCatalog).setSelected(true); break;
            case PLACES:  menu.getMenu().findViewById(R.id.mPlaces).setSelected(true); break;
            case SHARE:   menu.getMenu().findViewById(R.id.mShare).setSelected(true); break;
            case ABOUT: menu.getMenu().findViewById(R.id.mAbout).setSelected(true); break;
        }
    }
}
