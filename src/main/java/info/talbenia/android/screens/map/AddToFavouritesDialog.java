/*
 * Asks the user for a name for a map place and saves it to PlacesDatabase off the UI thread.
 * show() keeps the position and address, inflates the dialog layout and sends both buttons to
 * onClick. Cancel just closes the dialog. Add snapshots the typed name, address and position into
 * a BackgroundTask, starts it on a new thread, calls the subclass hook onAddedToFavourites and
 * closes the dialog. show() has to run before any click, since it creates the dialog and the name
 * box that onClick and the task read.
 */
package info.talbenia.android.screens.map;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.maps.model.LatLng;

import info.talbenia.android.R;
import info.talbenia.android.database.PlacesDatabase;

public abstract class AddToFavouritesDialog implements View.OnClickListener {
    private MapActivity owner;
    private View view;
    private AlertDialog dialog;
    private EditText nameTextBox;
    private String address;
    private LatLng position;


    public AddToFavouritesDialog(MapActivity owner) {
        this.owner = owner;
    }

    public void show(LatLng position, String address) {
        this.address = address;
        this.position = position;

        view = owner.getLayoutInflater().inflate(R.layout.dialog_add_to_place, null);
        view.findViewById(R.id.btnCancel).setOnClickListener(this);
        view.findViewById(R.id.btnAdd).setOnClickListener(this);

        nameTextBox = (EditText) view.findViewById(R.id.etNmae);
        AlertDialog.Builder builder = new AlertDialog.Builder(owner);

        nameTextBox.setCursorVisible(true);

        builder.setView(view);
        dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCancel:
                dialog.cancel();
                break;
            case R.id.btnAdd:
                // The task is built here on the UI thread, so its field initializers read the name
                // box before the dialog is cancelled two lines below.
                new Thread(new BackgroundTask()).start();
                onAddedToFavourites();
                dialog.cancel();
                break;
        }
    }

    public abstract void onAddedToFavourites();

    private class BackgroundTask implements Runnable {
        // Read on the UI thread when the task is built, so a later show() cannot change them.
        private final String typedName = nameTextBox.getText().toString();
        private final String placeAddress = address;
        private final LatLng placePosition = position;

        @Override
        public void run() {
            String placeName = typedName.trim();

            // Blank names fall back to the no_name resource: a name of "   " trims to "" and is
            // saved under that text.
            if (TextUtils.isEmpty(placeName)) {
                placeName = owner.getResources().getString(R.string.no_name);
            }

            PlacesDatabase.add(owner, placeName, placeAddress, placePosition);
        }
    }
}
