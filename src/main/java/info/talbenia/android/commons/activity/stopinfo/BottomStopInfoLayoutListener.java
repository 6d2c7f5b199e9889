/*
 * Callbacks for the start and end of an upward expansion and the end of a collapse.
 */
package info.talbenia.android.commons.activity.stopinfo;

public interface BottomStopInfoLayoutListener {

    void startExpandingUp();

    void expandingToLineFinished(int newHeight);

    void onPanelCollapsed();

}
