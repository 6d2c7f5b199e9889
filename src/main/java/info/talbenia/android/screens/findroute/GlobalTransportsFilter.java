package info.talbenia.android.screens.findroute;

import info.talbenia.android.Constants;
import info.talbenia.android.utils.StringUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Process-wide set of transport types chosen for the route search. The default is every type
 * except walking.
 */
public class GlobalTransportsFilter {

    private static GlobalTransportsFilter ins = new GlobalTransportsFilter();
    public static GlobalTransportsFilter get() {
        return ins;
    }

    private Set<Integer> selected = Constants.TransportTypes.getAll();
    /**
     * The selection when saveState was last called; isStateChanged compares against it.
     */
    private Set<Integer> savedState = new HashSet<>(selected);

    private GlobalTransportsFilter() { }

    public void setDefault() {
        selected = Constants.TransportTypes.getAll();
    }

    /**
     * E.g. "1,3,5". An empty selection gives "", which the server treats as no filter.
     */
    public String getSelectedCSV() {
        return StringUtils.toCSV(selected);
    }

    public boolean isStateChanged() {
        return !selected.equals(savedState);
    }

    public void saveState() {
        savedState = new HashSet<>(selected);
    }

    public Set<Integer> getSelected() {
        return selected;
    }

    public void change(int transportType, boolean on) {
        if (on) {
            selected.add(transportType);
        } else {
            selected.remove(transportType);
        }
    }
}
