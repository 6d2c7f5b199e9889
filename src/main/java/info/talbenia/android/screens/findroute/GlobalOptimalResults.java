/*
 * Holds, in static fields shared across the app process, the optimal routes gathered over paged
 * responses, along with a page counter, the total reported by the server, and the index of the
 * chosen route. clear resets everything before a fresh search. Each append adds one page's routes,
 * overwrites maxResults with that response's count and increments offset by one, so offset counts
 * pages loaded rather than routes.
 */
package info.talbenia.android.screens.findroute;

import android.support.annotation.Nullable;

import info.talbenia.android.server.entity.EntityOptimalData;
import info.talbenia.android.server.entity.EntityOptimalRoute;

import java.util.ArrayList;
import java.util.List;

public class GlobalOptimalResults {

    private static List<EntityOptimalRoute> optimalRoutes = new ArrayList<>();
    private static int maxResults;
    private static int offset;
    private static int selectedIndex;

    public static void clear() {
        optimalRoutes.clear();
        maxResults = 0;
        offset = 0;
        selectedIndex = 0;
    }

    public static void append(EntityOptimalData optimalData) {
        optimalRoutes.addAll(optimalData.getOptimalRoutes());
        maxResults = optimalData.getResultCount();
        offset++;
    }

    public static void setSelectedIndex(int selectedIndex) {
        GlobalOptimalResults.selectedIndex = selectedIndex;
    }

    public static int getSelectedIndex() {
        return selectedIndex;
    }

    public static List<EntityOptimalRoute> getOptimalRoutes() {
        return optimalRoutes;
    }

    @Nullable
    public static EntityOptimalRoute getSelectedRoute() {

        // Only the upper bound is checked; after clear, index 0 on an empty list returns null.
        if (selectedIndex >= optimalRoutes.size()) {
            return null;
        }

        return optimalRoutes.get(selectedIndex);
    }

    public static int getListSize() {
        return optimalRoutes.size();
    }

    public static int getOffset() {
        return offset;
    }

    public static int getMaxResults() {
        return maxResults;
    }

    @Nullable
    public static EntityOptimalRoute get(int position) {

        if (position >= optimalRoutes.size() || position < 0) {
            return null;
        }
        return optimalRoutes.get(position);
    }


}
