/*
 * Lets the user pick a city from a country-grouped list loaded from the server, then stores the
 * choice. onAttach keeps the host activity, and onCreateView wires the views and starts
 * ServerApi.getCities; the response creates a CityExpandableAdapter in dialog mode. A child tap
 * marks the city in the adapter and enables Apply. Apply saves the city through PhoneResources and
 * runs the apply callback, while Cancel runs the cancel callback. Typing in the search box hands
 * the text and the list to ListExpanderAndHider rather than to the adapter's filter.
 */
package info.talbenia.android.commons.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import info.talbenia.android.AppLog;
import info.talbenia.android.R;
import info.talbenia.android.commons.activity.ListExpanderAndHider;
import info.talbenia.android.commons.views.ViewHolderChild;
import info.talbenia.android.server.OnServerApiResponseListener;
import info.talbenia.android.server.ServerApi;
import info.talbenia.android.server.ServerApiRequest;
import info.talbenia.android.server.entity.EntityCity;
import info.talbenia.android.server.entity.EntityCountry;
import info.talbenia.android.utils.CommonUtils;
import info.talbenia.android.utils.PhoneResources;

import java.util.List;

public class DialogSelectCity extends DialogFragment implements View.OnClickListener, ExpandableListView.OnChildClickListener {
    private ExpandableListView list;
    private LayoutInflater layoutInflater;
    private EditText searchBox;
    private CityExpandableAdapter adapter;
    private View loading, search;
    private Activity owner;
    /**
     * Callbacks supplied by the host. cancel runs on every Cancel click and apply runs when a city
     * is applied, so both are to be set before the dialog is shown.
     */
    private Runnable apply, cancel;
    private TextView tvMsg;
    private Handler handler;
    private View rootView;
    private ListExpanderAndHider listExpanderAndHider = new ListExpanderAndHider();


    public void setCancelClicked(Runnable cancel) {
        this.cancel = cancel;
    }

    public void setApplyVoid(Runnable apply) {
        this.apply = apply;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the input method service, the adapter's context, connectivity checks and saving
        // the city.
        owner = activity;

    }

    void showList() {
        loading.setVisibility(View.GONE);
        list.setVisibility(View.VISIBLE);
        search.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the loading indicator, list and search bar with the no-internet text.
     */
    void showMsg() {
        loading.setVisibility(View.GONE);
        list.setVisibility(View.GONE);
        search.setVisibility(View.GONE);
        tvMsg.setText(R.string.err_no_internet);
        tvMsg.setVisibility(View.VISIBLE);
    }

    public void hideKeyBoard(View view) {

        InputMethodManager imm = (InputMethodManager) owner.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        handler = new Handler();
        rootView = inflater.inflate(R.layout.dialog_select_city, null);

        getDialog().setCancelable(false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        rootView.findViewById(R.id.btnCancel).setOnClickListener(this);
        rootView.findViewById(R.id.btnApply).setOnClickListener(this);
        rootView.findViewById(R.id.ivClearSearchButton).setOnClickListener(this);
        list = (ExpandableListView) rootView.findViewById(R.id.dList);
        searchBox = (EditText) rootView.findViewById(R.id.etSearch);
        tvMsg = (TextView) rootView.findViewById(R.id.dtvMsg);
        loading = rootView.findViewById(R.id.loading_dialog);
        searchBox.addTextChangedListener(searchListener);
        search = rootView.findViewById(R.id.rlSearch);
        // The cursor stays hidden until the box is touched, so the field does not look active
        // while the list is in use.
        searchBox.setCursorVisible(false);
        searchBox.setFocusable(true);
        searchBox.setFocusableInTouchMode(true);
        searchBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                searchBox.setCursorVisible(true);
                searchBox.requestFocus();
                // Returning false lets the EditText handle the touch normally as well.
                return false;
            }
        });


        list.setOnChildClickListener(this);
        // Touching the list hides the keyboard and moves focus away from the search box. Returning
        // false keeps scrolling and clicks working.
        list.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                hideKeyBoard(searchBox);
                list.requestFocus();
                try {
                    searchBox.setCursorVisible(false);
                } catch (Exception e) {
                    AppLog.error(e);
                }
                return false;
            }
        });
        // The request is asynchronous: the loading view stays up until onResponse swaps in the
        // list, and adapter stays null until then.
        ServerApi.getCities(new OnServerApiResponseListener<List<EntityCountry>>(getActivity()) {
            @Override
            public void onResponse(List<EntityCountry> result) {
                showList();
                adapter = new CityExpandableAdapter(result, layoutInflater, true, owner);
                list.setAdapter(adapter);
            }

            @Override
            public void onInternalError(ServerApiRequest.Exceptions error, String exceptionName) {
                // An error changes the screen only when the device has no connection; other errors
                // leave the loading view in place.
                if (!CommonUtils.hasInternet(owner))
                    showMsg();
            }
        });
        return rootView;
    }

    @SuppressLint("DefaultLocale")
    TextWatcher searchListener = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void afterTextChanged(Editable s) {
        }

        public void onTextChanged(CharSequence text, int start, int before,
                                  int count) {

            // Called on every change, including when the clear button empties the box.
            listExpanderAndHider.expandOrHideListGroupsInCities(text.toString(), list);


        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCancel:
                cancel.run();
                getDialog().dismiss();
                getDialog().cancel();
                break;
            case R.id.btnApply:
                // The city comes from the holder most recently passed to adapter.setSelected.
                EntityCity city = adapter.getSelectedItem().data;
                if (city != null) {
                    PhoneResources.setCity(owner, city);
                    apply.run();
                    getDialog().dismiss();
                    getDialog().cancel();
                }

                break;
            case R.id.ivClearSearchButton:
                // Setting empty text fires onTextChanged, so the list is processed again for an
                // empty query.
                searchBox.setText("");
                break;
        }
    }


    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {

        // The row's tag is the holder created in CityExpandableAdapter.getChildView.
        ViewHolderChild mItem = (ViewHolderChild) v.getTag();
        adapter.setSelected(mItem);
        // Setting the id as well keeps the checkmark on this city when rows are rebound.
        adapter.setChildAndGroupForCheckBoxHolder(adapter.getSelectedItem().data.getId());
        rootView.findViewById(R.id.btnApply).setEnabled(true);
        // Returning true reports the click as handled.
        return true;
    }
}
