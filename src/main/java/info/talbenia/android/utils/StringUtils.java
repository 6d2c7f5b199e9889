/*
 * String helpers: an emptiness check, a summary of a line's stops by name, and a comma-joined list
 * of integer ids.
 */
package info.talbenia.android.utils;

import info.talbenia.android.AppLog;
import info.talbenia.android.server.entity.EntityLine;
import info.talbenia.android.server.entity.EntityStop;

import java.util.List;
import java.util.Set;

public class StringUtils {

    public static boolean isNotEmpty(String str) {
        return str != null && !"".equals(str);
    }

    /**
     * directionId is used as an index into lines, and every stop name is logged first. With a
     * single line and more than four stops, the stops at indexes 2*(n/4) and 3*(n/4) are added in
     * the middle: for 10 stops that is indexes 4 and 6, giving first - s4 - s6 - last.
     */
    public static String getTerminalStopsStringFromStops(List<EntityLine> lines, int directionId) {

        for (EntityStop entityStop : lines.get(directionId).getStops()){
            AppLog.debug(entityStop.getName());
        }
        String routeContinue = " - ";
        List<EntityStop> stops = lines.get(directionId).getStops();
        if(lines.size() == 1 && stops.size() > 4) {
            routeContinue += stops.get((stops.size() / 4 + stops.size() / 4)).getName() + " - "
                    + stops.get((stops.size() / 4 + stops.size() / 4  +  stops.size() / 4)).getName()
                    + " - ";
        }
        return stops.get(0).getName() + routeContinue + stops.get(stops.size() - 1).getName();
    }

    /**
     * Returns String with values from collection split by comma without space
     *
     * @param values Values for stringify
     */
    public static String toCSV(Set<Integer> values) {
        // An empty set returns here, because the trim below would otherwise take a substring
        // ending at -1.
        if (values.size() == 0)
            return "";

        StringBuilder sb = new StringBuilder();
        for (Integer id : values) {
            sb.append(id).append(",");
        }
        // Drops the trailing comma, so {1, 2, 3} becomes "1,2,3" in the set's iteration order.
        return sb.substring(0, sb.length() - 1);
    }
}
