/*
 * Shows short grey Crouton messages inside the given layout: missing internet, GPS or API, the
 * location search, and the user's own position. Each show method calls clear first, so a new
 * message replaces the one on screen instead of queuing behind it.
 */
package info.talbenia.android.screens.map;

import android.app.Activity;
import android.widget.LinearLayout;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import info.talbenia.android.R;

public class ErrorMessagesPanel {
    private Activity owner;
    private LinearLayout layout;

    public ErrorMessagesPanel(Activity owner, LinearLayout layout) {
        this.layout = layout;
        this.owner = owner;
    }

    public void showNoInternet() {
        clear();
        Crouton.makeText(owner, R.string.err_no_internet, Style.GREY, layout).show();
    }

    public void showNoGps() {
        clear();
        Crouton.makeText(owner, R.string.err_no_gps, Style.GREY, layout).show();
    }

    public void searchYourPosition() {
        clear();
        Crouton.makeText(owner, R.string.msg_search_your_current_location, Style.GREY, layout).show();
    }

    public void showNoApi() {
        clear();
        Crouton.makeText(owner, R.string.err_no_api, Style.GREY, layout).show();
    }

    /**
     * Removes every Crouton of the owner activity, not only those placed in this panel's layout.
     */
    public void clear() {
        Crouton.clearCroutonsForActivity(owner);
    }

    public void showNoGpsForBottomPanel() {
        clear();
        Crouton.makeText(owner, R.string.err_no_gps_for_bottom_panel, Style.GREY, layout).show();
    }

    public void itsYou() {
        clear();
        Crouton.makeText(owner, R.string.itsyou, Style.GREY, layout).show();
    }
}
