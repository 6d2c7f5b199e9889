/*
 * Shows a small dialog for a saved place with two actions, rename and delete. Rename opens a
 * second dialog whose field is prefilled with the current name. Confirming it saves the trimmed
 * text through PlacesDatabase, using the no_name string when the text is blank, and then calls
 * renamePlace. Delete removes the place through PlacesDatabase and then calls deletePlace.
 * Subclasses react in these two callbacks, for example by reloading their list.
 */
package info.talbenia.android.screens.places;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import info.talbenia.android.R;
import info.talbenia.android.commons.views.ViewHolderPlace;
import info.talbenia.android.database.PlacesDatabase;

public abstract class ActionsWithFavoriteObjectsDialog {

    private Activity owner;

    public ActionsWithFavoriteObjectsDialog(Activity owner) {
        this.owner = owner;
    }

    public void createDialogWithObjectActions(final ViewHolderPlace holder){
        final Dialog dialog = new Dialog(owner);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_actions_with_favorite_places);
        dialog.setCancelable(true);
        dialog.findViewById(R.id.llRenameFav).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The rename dialog is opened before this action dialog is cancelled.
                createDialogForRename(holder);
                dialog.cancel();
            }
        });

        dialog.findViewById(R.id.llDeleteFav).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                delete(holder);
                dialog.cancel();
            }
        });
        dialog.show();
    }

    private void createDialogForRename(final ViewHolderPlace holder) {
        final Dialog dialog = new Dialog(owner);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rename_place);
        dialog.setCancelable(true);
        ((EditText) dialog.findViewById(R.id.editTextRenamePlace)).setText(holder.data.getName());
        ((EditText) dialog.findViewById(R.id.editTextRenamePlace)).setSelection(holder.data.getName().length());
        dialog.findViewById(R.id.editTextRenamePlace).requestFocus();

        dialog.findViewById(R.id.btnOkay).setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
            // rename reads the text from this dialog's field, so it has to run before the dialog
            // is cancelled.
            rename(holder, dialog);
            dialog.cancel();
        }});

        dialog.findViewById(R.id.btnCancelRename).setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
            dialog.cancel();
        }});
        dialog.show();
    }

    private void rename(ViewHolderPlace holder, Dialog dialog) {
        String newName = ((EditText) dialog.findViewById(R.id.editTextRenamePlace)).getText().toString().trim();
        // Input of only spaces trims to empty and is saved as the no_name string instead.
        if (TextUtils.isEmpty(newName)) newName = owner.getResources().getString(R.string.no_name);
        PlacesDatabase.rename(owner, holder.data, newName);
        renamePlace();
    }

    private void delete(ViewHolderPlace holder) {
        PlacesDatabase.delete(owner, holder);
        deletePlace();
    }

    /**
     * Called after the database rename and delete respectively.
     */
    public abstract void renamePlace();

    public abstract void deletePlace();
}
