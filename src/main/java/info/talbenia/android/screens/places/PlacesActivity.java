/*
 * Lists the places saved in PlacesDatabase. In normal mode, tapping a row opens route search
 * starting from that place, and a long tap opens the rename/delete dialog. The pen button switches
 * to edit mode, which shows checkboxes, a selected-count label and a bottom panel with Cancel and
 * Remove. Checkbox changes are counted only while isonchecked is true, and the count enables
 * Remove. Every change reloads the list from the database through loadFavoritePlacesFromDB, which
 * builds a fresh adapter.
 */
package info.talbenia.android.screens.places;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import info.talbenia.android.AppAnalytics;
import info.talbenia.android.AppLog;
import info.talbenia.android.BaseActivity;
import info.talbenia.android.R;
import info.talbenia.android.commons.views.ViewHolderPlace;
import info.talbenia.android.database.PlacesDatabase;
import info.talbenia.android.database.entity.DatabaseEntityPlace;
import info.talbenia.android.screens.LeftMenu;
import info.talbenia.android.screens.findroute.SearchRouteActivity;
import info.talbenia.android.screens.findroute.objects.SearchOptimalFromFavouritePlace;
import info.talbenia.android.server.entity.EntityCoordinate;
import info.talbenia.android.utils.CommonUtils;

import java.util.List;

public class PlacesActivity extends BaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private View placesEditPen, bottomButtonsPanel;
    private TextView placesSelectedLabel;
    private ListView list;

    private LeftMenu leftMenu;
    private PlacesAdapter adapter;
    private ActionsWithFavoriteObjectsDialog actionsWithFavoriteObjectsDialog;

    /**
     * Label prefix shown before the count, giving text such as the prefix followed by " 3".
     */
    private String strSelected;
    private int selectedCount = 0;
    /**
     * True only while the bottom panel is shown. Checkbox changes outside that time do not touch
     * selectedCount.
     */
    private boolean isonchecked = false;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_places);

        AppAnalytics.trackScreenView("Экран 7 - Мои места");

        leftMenu = new LeftMenu(this, LeftMenu.MenuItem.PLACES);
        // Both callbacks reload the list after the database has changed.
        actionsWithFavoriteObjectsDialog = new ActionsWithFavoriteObjectsDialog(this) {
            @Override public void renamePlace() {
                loadFavoritePlacesFromDB();
            }

            @Override public void deletePlace() {
                loadFavoritePlacesFromDB();
            }
        };

        // init must run first, because loading uses the list and pen views it looks up.
        init();
        loadFavoritePlacesFromDB();
    }

    @Override protected void onResume() {
        leftMenu.close(false);
        super.onResume();
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key toggles the side menu, and the event is still passed on.
        if (CommonUtils.phoneMenuButton(keyCode)) leftMenu.showOrHide();
        return super.onKeyDown(keyCode, event);
    }

    private void init() {
        strSelected = getResources().getString(R.string.str_selected_count);
        placesEditPen = findViewById(R.id.placesEditPen);
        placesSelectedLabel = (TextView) findViewById(R.id.placesSelectedLabel);
        list = (ListView) findViewById(R.id.list);

        bottomButtonsPanel = findViewById(R.id.bottomButtonsPanel);
        placesEditPen.setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
        findViewById(R.id.btnRemove).setOnClickListener(this);
        findViewById(R.id.btnMenu).setOnClickListener(this);
        list.setOnItemClickListener(this);
        list.setOnItemLongClickListener(this);
    }

    private boolean isFirstLoad = true;

    /**
     * Each call replaces the adapter with a new one built from the database. Edit mode and
     * checkbox state are therefore reset, which is why callers set edit mode only after loading.
     */
    public void loadFavoritePlacesFromDB(){
        List<DatabaseEntityPlace> list = null;
        adapter = null;
        list = PlacesDatabase.getAll(this);
        adapter = new PlacesAdapter(list, getLayoutInflater(), checkedChangeListener);
        this.list.setAdapter(adapter);

        if (isFirstLoad) isFirstLoad = false;
        else {
            adapter.setData(list);
            adapter.notifyDataSetChanged();
        }

        // An empty result hides the list and the pen button and shows the no-places message.
        if (list.size() == 0) {
            this.list.setVisibility(View.GONE);
            placesEditPen.setVisibility(View.GONE);
            findViewById(R.id.msgNoPlaces).setVisibility(View.VISIBLE);
        }
    }

    private void showCancelOrDeleteButtonsPanel(){
        // The count is reset to 0, so Remove starts disabled and the label reads the prefix
        // followed by " 0".
        selectedCount = 0;
        updateCountAndChangeApplyButtonEnabled();
        bottomButtonsPanel.setVisibility(View.VISIBLE);

        YoYo.with(Techniques.SlideInUp)
        .duration(300)
        .playOn(bottomButtonsPanel);

        isonchecked = true;
    }

    private Handler handler = new Handler();

    private void hideCancelOrDeleteButtonsPanel(){
        bottomButtonsPanel.setVisibility(View.GONE);
        // A second hide is posted 300 ms later, the same length as the slide-in animation.
        handler.postDelayed(new Runnable() { @Override public void run() {
            bottomButtonsPanel.setVisibility(View.GONE);
        }}, 300);
        isonchecked = false;
    }

    private void updateCountAndChangeApplyButtonEnabled(){
        // Remove is enabled only while at least one row is checked.
        if (selectedCount > 0) findViewById(R.id.btnRemove).setEnabled(true);
        else findViewById(R.id.btnRemove).setEnabled(false);

        placesSelectedLabel.setText(strSelected + " " + selectedCount);
    }

    private void deletePlacesFromFavorite(){
        // Every holder the adapter returns is handed to the database delete, whether its box is
        // checked or not.
        PlacesDatabase.delete(this, adapter.getAllHolders());
        adapter.setEditMode(false); placesEditPen.setVisibility(View.VISIBLE); placesSelectedLabel.setVisibility(View.GONE);
        // Reloading builds a new adapter, so the list is shown in normal mode afterward.
        loadFavoritePlacesFromDB();
        hideCancelOrDeleteButtonsPanel();
        selectedCount=0;
    }

    private void cancelEditListWithCheckBoxesMode(){
        // The reload replaces the adapter, so edit mode is switched off on the new adapter after
        // it.
        loadFavoritePlacesFromDB();
        selectedCount=0; placesEditPen.setVisibility(View.VISIBLE); placesSelectedLabel.setVisibility(View.GONE);
        adapter.setEditMode(false); adapter.notifyDataSetChanged();
        hideCancelOrDeleteButtonsPanel();
    }

    private void showCheckBoxesInListViewForEdit(){
        // The list is reloaded first so that edit mode is set on the adapter that is actually
        // shown.
        loadFavoritePlacesFromDB();
        placesSelectedLabel.setVisibility(View.VISIBLE); placesEditPen.setVisibility(View.GONE);
        adapter.setEditMode(true); adapter.notifyDataSetChanged();
        showCancelOrDeleteButtonsPanel();
    }

    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
            if (isonchecked == true) {
                // Checking two rows and then unchecking one leaves a count of 1, and Remove stays
                // enabled.
                if (isChecked) selectedCount++;
                else selectedCount -= 1;
                updateCountAndChangeApplyButtonEnabled();
            }
        }
    };

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRemove: deletePlacesFromFavorite(); break;
            case R.id.btnCancel: cancelEditListWithCheckBoxesMode(); break;
            case R.id.placesEditPen: showCheckBoxesInListViewForEdit(); break;
            case R.id.btnMenu: leftMenu.open(); break;
        }
    }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter.isEditMode()) {
            ViewHolderPlace holder = (ViewHolderPlace) view.getTag();
            // Toggling the box fires checkedChangeListener, which updates the count and the label.
            holder.cb.setChecked(holder.cb.isChecked()?false:true);

        } else { // Открываем поиск маршрута от выбранного места.
            ViewHolderPlace holder = (ViewHolderPlace) view.getTag();

            SearchOptimalFromFavouritePlace place =  new SearchOptimalFromFavouritePlace();
            place.setName(holder.data.getName());
            place.setCoordinate(new EntityCoordinate(holder.data.getLat(),holder.data.getLon()));
            Intent intent = new Intent(this, SearchRouteActivity.class);
            // The place is passed as the starting point under the key searchFromFavourites.
            intent.putExtra("searchFromFavourites", place);
            startActivity(intent);
            AppLog.debug(holder.data.getName());
        }
    }

    @Override public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Long taps open the action dialog only outside edit mode. Returning false in edit mode
        // leaves the event unconsumed.
        if (adapter.isEditMode() == false) {
            ViewHolderPlace holder = (ViewHolderPlace) view.getTag();
            actionsWithFavoriteObjectsDialog.createDialogWithObjectActions(holder);
            return true;
        }
        else return false;
    }

    @Override public void onBackPressed() {
        finish();
        // The transition is disabled only when the launch flags equal FLAG_ACTIVITY_NO_ANIMATION
        // exactly, not when that flag is merely among others.
        if (getIntent().getFlags() == Intent.FLAG_ACTIVITY_NO_ANIMATION)
            overridePendingTransition(0, 0);
    }
}
