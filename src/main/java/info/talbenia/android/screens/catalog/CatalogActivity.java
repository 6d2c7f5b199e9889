/*
 * Shows the route catalog of the user's stored city in an expandable list, with a search box and a
 * city picker. loadCity first refreshes the stored city from the server by its coordinates and
 * saves it; update() then loads the catalog by city id and fills the list. With no stored city,
 * update() opens the city dialog, whose apply action runs update() again. A failure while the
 * phone is offline schedules update() on the shared handler after DEFAULT_CONNECT_DELAY, and
 * onDestroy clears these retries. Typing in search mode expands or hides list groups, and tapping
 * a route opens RouteActivity.
 */
package info.talbenia.android.screens.catalog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import info.talbenia.android.AppAnalytics;
import info.talbenia.android.AppLog;
import info.talbenia.android.BaseActivity;
import info.talbenia.android.Constants;
import info.talbenia.android.R;
import info.talbenia.android.commons.activity.ListExpanderAndHider;
import info.talbenia.android.commons.fragments.DialogSelectCity;
import info.talbenia.android.screens.LeftMenu;
import info.talbenia.android.screens.findroute.searchaddress.TextChangeListener;
import info.talbenia.android.screens.route.RouteActivity;
import info.talbenia.android.server.OnServerApiResponseListener;
import info.talbenia.android.server.ServerApi;
import info.talbenia.android.server.ServerApiRequest;
import info.talbenia.android.server.entity.EntityCatalogItem;
import info.talbenia.android.server.entity.EntityCity;
import info.talbenia.android.server.entity.EntityRouteMicro;
import info.talbenia.android.utils.CommonUtils;
import info.talbenia.android.utils.PhoneResources;

import java.util.List;

public class CatalogActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    /**
     * Created on the main thread, so delayed retries posted here run on the main thread.
     */
    private Handler handler=new Handler();
    private LeftMenu leftMenu;
    private ExpandableListView list;
    private LinearLayout msgPlace;

    /**
     * Applies the search text to the list by expanding matching groups and hiding the others.
     */
    private ListExpanderAndHider listExpanderAndHider;
    private EditText etSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_catalog);


        AppAnalytics.trackScreenView(getString(R.string.catalog_screen));

        leftMenu = new LeftMenu(this, LeftMenu.MenuItem.CATALOG);

        listExpanderAndHider = new ListExpanderAndHider();
        list = (ExpandableListView) findViewById(R.id.exroutesList);
        msgPlace = (LinearLayout)findViewById(R.id.croutonPlace_catalog);
        etSearch = (EditText)findViewById(R.id.etSearch);

        initListeners();
        loadCity();
    }
    /**
     * The city last read from storage or returned by the server; update() re-reads it from storage
     * each time.
     */
    private EntityCity currentCity;

    /**
     * Refreshes the stored city before the catalog is loaded. With no stored city it goes straight
     * to update(), which opens the city dialog.
     */
    private void loadCity() {
        currentCity = PhoneResources.getCity(this);
        if (currentCity != null) {
            ServerApi.getCity(
                    currentCity.getLat(),
                    currentCity.getLon(),
                    new OnServerApiResponseListener<EntityCity>(this) {
                        @Override
                        public void onStartRequest() {
                            showProgress();
                        }

                        // Progress is left showing because update() follows and manages it; a failure
                        // hides it.
                        @Override
                        public void onEndRequest() {
                        }

                        @Override
                        public void onResponse(EntityCity result) {
                            // Saved before update() runs because update() reads the city from
                            // storage, so it uses the server's fresh id.
                            currentCity = result;
                            PhoneResources.setCity(CatalogActivity.this, result);
                            update();
                        }

                        @Override
                        public void onInternalError(ServerApiRequest.Exceptions exception, String message) {
                            hideResults();
                            hideProgress();
                            // With internet the request is treated as an API error and is not
                            // retried. Offline, it retries update() rather than loadCity, so the
                            // city refresh is not repeated.
                            if (CommonUtils.hasInternet(CatalogActivity.this))
                                Crouton.makeText(CatalogActivity.this, R.string.err_no_api, Style.GREY, msgPlace).show();
                            else {
                                Crouton.makeText(CatalogActivity.this, R.string.err_no_internet, Style.GREY, msgPlace).show();
                                handler.postDelayed(CatalogActivity.this::update, Constants.DEFAULT_CONNECT_DELAY);
                            }
                        }
                    });
        } else update();

    }

    @Override
    protected void onResume() {
        leftMenu.close(false);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // A retry still pending would run update() on the destroyed screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (CommonUtils.phoneMenuButton(keyCode)) leftMenu.showOrHide();
        return super.onKeyDown(keyCode, event);
    }
    private  void initListeners(){
        findViewById(R.id.btnMenu).setOnClickListener(this);
        findViewById(R.id.ivClearSearchButton).setOnClickListener(this);
        findViewById(R.id.tvCity).setOnClickListener(this);
        findViewById(R.id.abSearch).setOnClickListener(this);
        // Search stays disabled until a catalog load succeeds and showResults enables it.
        findViewById(R.id.abSearch).setEnabled(false);
        etSearch.addTextChangedListener(new TextChangeListener() {
            @Override
            public void afterTextChanged(Editable s) {
                // Filters only after the adapter is set. The cast expects a
                // RoutesExpandableAdapter, the only kind this class sets. The text is trimmed, so
                // "  12 " filters by "12".
                if (list != null && list.getExpandableListAdapter()!=null && ((RoutesExpandableAdapter)list.getExpandableListAdapter()).getFilter()!=null) {
                    String expr = etSearch.getText().toString().trim();
                    listExpanderAndHider.expandOrHideListGroupsInRoutes(expr, list);
                }
            }
        });
        etSearch.setOnTouchListener(this);
        list.setOnTouchListener(this);
        list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Expects each child row's tag to hold an EntityRouteMicro; its id is passed as
                // the "id" extra.
                startActivity(new Intent(CatalogActivity.this, RouteActivity.class).putExtra("id", ((EntityRouteMicro) v.getTag()).getId()));
                return true;
            }
        });
    }

    private void update(){
        // Re-reads storage so a city just picked in the dialog is used.
        currentCity = PhoneResources.getCity(this);

        if (currentCity != null) {
            ((TextView) findViewById(R.id.tvCity)).setText(currentCity.getName());
            ServerApi.getCatalog(currentCity.getId(), new OnServerApiResponseListener<List<EntityCatalogItem>>(this) {
                @Override
                public void onStartRequest() {
                    showProgress();
                }

                @Override
                public void onEndRequest() {
                    hideProgress();
                }

                @Override
                public void onResponse(List<EntityCatalogItem> data) {
                    // Each successful load replaces the adapter with a new one built from the
                    // returned data.
                    RoutesExpandableAdapter adapter = new RoutesExpandableAdapter(data, getLayoutInflater(), CatalogActivity.this);
                    list.setAdapter(adapter);
                    showResults();

                }

                @Override
                public void onInternalError(ServerApiRequest.Exceptions exception, String message) {
                    hideResults();
                    if (CommonUtils.hasInternet(CatalogActivity.this))
                        Crouton.makeText(CatalogActivity.this, R.string.err_no_api, Style.GREY, msgPlace).show();
                    else {
                        Crouton.makeText(CatalogActivity.this, R.string.err_no_internet, Style.GREY, msgPlace).show();
                        handler.postDelayed(CatalogActivity.this::update, Constants.DEFAULT_CONNECT_DELAY);
                    }
                }
            });

        } else {
            // Without a city, the spinner is hidden, the label asks for a city, and the dialog
            // opens.
            hideProgress();
            ((TextView) findViewById(R.id.tvCity)).setText(R.string.select_city);
            showSelectCityDialog();
        }
    }
    /**
     * Applying runs update(), which reads whatever city is stored by then. Cancelling resets the
     * label only when no city is known; otherwise the current label and list stay.
     */
    private void showSelectCityDialog(){
        DialogSelectCity dialogCity = new DialogSelectCity();
        dialogCity.show(getSupportFragmentManager(), "SelectCity");
        dialogCity.setApplyVoid(this::update);
        dialogCity.setCancelClicked(()->{
            if (currentCity == null) {
                ((TextView) findViewById(R.id.tvCity)).setText(R.string.select_city);
            }
        });
    }

    /**
     * Focus is requested in both modes. Leaving search mode clears the text, which fires
     * afterTextChanged with an empty expression and runs the filter again on that empty text.
     */
    private void searchMode(boolean active){
        etSearch.setFocusable(true);
        etSearch.setFocusableInTouchMode(true);
        etSearch.requestFocus();
        if(active){
            showOrHideKeyBoard(false);
            findViewById(R.id.llTitle).setVisibility(View.GONE);
            findViewById(R.id.rlSearch).setVisibility(View.VISIBLE);

        } else {
            showOrHideKeyBoard(true);
            etSearch.setText("");
            findViewById(R.id.llTitle).setVisibility(View.VISIBLE);
            findViewById(R.id.rlSearch).setVisibility(View.GONE);
        }

    }

    /**
     * True hides the keyboard, false shows it.
     */
    public void showOrHideKeyBoard(boolean hide){
        // The keyboard is shown for, and hidden from, the search field whatever view has focus.
        InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (hide){
            imm.hideSoftInputFromWindow(this.findViewById(R.id.etSearch).getWindowToken(), 0);
        } else {
            imm.showSoftInput(this.findViewById(R.id.etSearch), InputMethodManager.SHOW_IMPLICIT);

        }
    }

    private void hideProgress(){
        findViewById(R.id.loading).setVisibility(View.GONE);
    }

    /**
     * The list is hidden here but not restored by hideProgress; it comes back only through
     * showResults.
     */
    private void showProgress() {
        findViewById(R.id.exroutesList).setVisibility(View.GONE);
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
    }

    /**
     * Hides the search button and the city label together with the list, so a failed load leaves
     * only the error message.
     */
    private void hideResults(){
        findViewById(R.id.abSearch).setVisibility(View.GONE);
        findViewById(R.id.exroutesList).setVisibility(View.GONE);
        findViewById(R.id.tvCity).setVisibility(View.GONE);
        list.setVisibility(View.GONE);
    }

    private void showResults(){
        findViewById(R.id.abSearch).setEnabled(true);
        findViewById(R.id.exroutesList).setVisibility(View.VISIBLE);
        findViewById(R.id.tvCity).setVisibility(View.VISIBLE);
        list.setVisibility(View.VISIBLE);
        findViewById(R.id.abSearch).setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Opening the menu also hides the keyboard so it does not stay over the drawer.
        switch (v.getId()) {
            case R.id.btnMenu:
                leftMenu.open();
                showOrHideKeyBoard(true);
                break;
            case R.id.ivClearSearchButton:
                searchMode(false);
                break;
            case R.id.abSearch:
                searchMode(true);
                AppAnalytics.trackEvent("Screen-Catalog", "searchClicked");
                break;
            case R.id.tvCity:
                showSelectCityDialog();
                break;
            default: return;
        }
    }

    /**
     * Returns false so the touch still reaches the view's own handling, such as typing or
     * scrolling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.etSearch:
                etSearch.setCursorVisible(true);
                etSearch.requestFocus();
                break;
            case R.id.exroutesList:
                showOrHideKeyBoard(true);
                list.requestFocus();
                try {
                    etSearch.setCursorVisible(false);
                } catch (Exception e) {
                    AppLog.error(e);
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Finishes without calling the superclass. The closing animation is skipped only when the
     * launch flags equal exactly FLAG_ACTIVITY_NO_ANIMATION; any other flag combined with it keeps
     * the animation.
     */
    @Override
    public void onBackPressed() {
        finish();
            if (getIntent().getFlags() == Intent.FLAG_ACTIVITY_NO_ANIMATION) {
                overridePendingTransition(0, 0);
            }
    }
}
