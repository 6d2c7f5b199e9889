/*
 * Lets the user pick a city from a server-supplied list of countries and cities, filter it by
 * typed text, and continue to the map with the choice saved. onCreate finds the views in init
 * before loadCities runs, because the request calls showProgress synchronously and that method
 * touches the list. A reply fills the adapter and shows the search bar. A failure without a
 * network connection shows a notice and retries after a fixed delay until a reply arrives. A child
 * click stores the selection in the adapter and enables Next, whose click saves that city, opens
 * the map and finishes this screen.
 */
package info.talbenia.android.screens.splash;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import info.talbenia.android.AppAnalytics;
import info.talbenia.android.BaseActivity;
import info.talbenia.android.Constants;
import info.talbenia.android.R;
import info.talbenia.android.commons.activity.ListExpanderAndHider;
import info.talbenia.android.commons.fragments.CityExpandableAdapter;
import info.talbenia.android.commons.views.ViewHolderChild;
import info.talbenia.android.screens.map.ErrorMessagesPanel;
import info.talbenia.android.screens.map.MapActivity;
import info.talbenia.android.server.OnServerApiResponseListener;
import info.talbenia.android.server.ServerApi;
import info.talbenia.android.server.ServerApiRequest;
import info.talbenia.android.server.entity.EntityCountry;
import info.talbenia.android.utils.CommonUtils;
import info.talbenia.android.utils.PhoneResources;

import java.util.List;

public class CityListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Null until the first successful reply; the child-click handler and the Next button both read
     * the selection from it.
     */
    private CityExpandableAdapter adapter;
    private LayoutInflater layoutInflater;
    private ExpandableListView list;
    private EditText etSearch;

    private ErrorMessagesPanel errorMessagesPanel;

    /**
     * Applies the search text to the list by expanding or hiding groups; the empty string is
     * passed when the search is cleared.
     */
    private ListExpanderAndHider listExpanderAndHider = new ListExpanderAndHider();
    /**
     * Created on the main thread in onCreate, so posted retries run on that thread; onDestroy
     * removes any that are still pending.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_city_list);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        AppAnalytics.trackScreenView(getString(R.string.city_list_screen));

        errorMessagesPanel = new ErrorMessagesPanel(this, (LinearLayout) findViewById(R.id.croutonPlace));
        // Kept for the adapter built in onResponse, which runs later on the UI thread.
        this.layoutInflater = getLayoutInflater();

        handler = new Handler();
        init();
        loadCities();
    }

    private void loadCities() {
        ServerApi.getCities(new OnServerApiResponseListener<List<EntityCountry>>(this) {
            @Override
            public void onStartRequest() {
                showProgress();
            }

            @Override
            public void onEndRequest() {
                hideProgress();
            }

            @Override
            public void onResponse(List<EntityCountry> data) {
                // Each reply builds a fresh adapter, so a selection made earlier is dropped.
                adapter = new CityExpandableAdapter(data, layoutInflater, false, CityListActivity.this);
                list.setAdapter(adapter);
                // Only a successful reply shows the search bar; hideProgress restores the list but
                // leaves the search bar hidden.
                findViewById(R.id.rlSearch).setVisibility(View.VISIBLE);
            }

            @Override
            public void onInternalError(ServerApiRequest.Exceptions e,
                                        String errorMessage) {
                findViewById(R.id.rlSearch).setVisibility(View.GONE);
                // With a connection, the server is treated as unreachable and no retry is
                // scheduled. Without one, the load repeats every DEFAULT_CONNECT_DELAY ms until it
                // succeeds or the screen is destroyed.
                if (CommonUtils.hasInternet(CityListActivity.this)) {
                    errorMessagesPanel.showNoApi();
                } else {
                    errorMessagesPanel.showNoInternet();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadCities();
                        }
                    }, Constants.DEFAULT_CONNECT_DELAY);
                }
            }
        });
    }

    private void init() {
        list = (ExpandableListView) findViewById(R.id.list);
        etSearch = (EditText) findViewById(R.id.etSearch);

        findViewById(R.id.ivClearSearchButton).setOnClickListener(this);
        findViewById(R.id.abNext).setOnClickListener(this);
        etSearch.addTextChangedListener(searchListener);

        list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The row's tag holds its ViewHolderChild. Returning true below marks the click as
                // handled.
                adapter.setSelected((ViewHolderChild) v.getTag());
                adapter.setChildAndGroupForCheckBoxHolder(adapter.getSelectedItem().data.getId());
                findViewById(R.id.abNext).setEnabled(true);
                return true;
            }
        });

        list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyBoard(etSearch); //hide the keyboard as soon as the list is touched
                // Returning the list's own onTouchEvent result keeps scrolling and item clicks
                // working after the keyboard is hidden.
                return list.onTouchEvent(event);
            }
        });
    }

    private void showProgress() {
        // The search bar stays hidden for the whole load and is shown again only by onResponse.
        findViewById(R.id.rlSearch).setVisibility(View.GONE);

        list.setVisibility(View.GONE);
        findViewById(R.id.pb).setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        list.setVisibility(View.VISIBLE);
        findViewById(R.id.pb).setVisibility(View.GONE);
    }


    public void hideKeyBoard(View view) {
        InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.abNext:
                // adapter.getSelectedItem() must be non-null here; it is set by a child click,
                // which is also the step that enables this button.
                PhoneResources.setCity(this, adapter.getSelectedItem().data);
                startActivity(new Intent(this, MapActivity.class));
                finish();
                break;
            case R.id.ivClearSearchButton:
                // Detaching the watcher means clearing the text does not fire onTextChanged, so
                // the filter runs only once, through the explicit call below.
                etSearch.removeTextChangedListener(searchListener);
                etSearch.setText("");
                etSearch.addTextChangedListener(searchListener);
                listExpanderAndHider.expandOrHideListGroupsInCities("", list);
                break;
        }
    }

    /**
     * Initialised with the instance, before onCreate, so init can attach it. The same object is
     * detached and reattached when the search is cleared.
     */
    TextWatcher searchListener = new TextWatcher() {
        @SuppressLint("DefaultLocale")
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Filters on every change using the whole current text, not only the changed part.
            listExpanderAndHider.expandOrHideListGroupsInCities(s.toString(), list);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected void onDestroy() {
        errorMessagesPanel.clear();
        // A retry still pending would reload the cities for the destroyed screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
