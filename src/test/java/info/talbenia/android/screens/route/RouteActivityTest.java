/*
 * Tests RouteActivity for route id 1. The route's details load asynchronously from the server, and
 * the checks begin once innerContent is shown. The test checks every detail text, the stop names
 * of both directions, and that the map button and a tapped stop each start RouteMapActivity with
 * the route, and with the stop only in the second case. The helpers read TextViews by id and
 * collect stop names from the first child layout of a direction block.
 */
package info.talbenia.android.screens.route;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import info.talbenia.android.AppHost;
import info.talbenia.android.R;
import info.talbenia.android.server.entity.EntityRoute;
import info.talbenia.android.server.entity.EntityStop;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RouteActivityTest {

    @Before
    public void setUp() {
        AppHost.ensureServer();
        AppHost.freshStart();
    }

    @Test
    public void theRouteShowsItsDetailsAndDirectionsAndOpensTheMapWholeOrAtAStop() {
        RouteActivity screen = AppHost.start(RouteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RouteActivity.class).putExtra("id", 1));
        // The content comes from the server, so the test waits until it is shown rather than using
        // a fixed delay.
        AppHost.waitFor(() -> screen.findViewById(R.id.innerContent).isShown());

        assertEquals("Metro, M1", text(screen, R.id.header));
        // The header and the number field both show the type and name together.
        assertEquals("Metro, M1", text(screen, R.id.numberText));
        assertEquals("50 RUB", text(screen, R.id.routePriceText));
        assertEquals("Mon–Sun", text(screen, R.id.workWeekText));
        assertEquals("05:30–01:00", text(screen, R.id.workTimeText));
        assertEquals("4 min", text(screen, R.id.workIntervalText));
        assertEquals("Riverton", text(screen, R.id.cityText));
        // Only the start of the path text is checked.
        assertTrue(text(screen, R.id.pathText).startsWith("West Gate – Foundry"));
        assertEquals("Riverton Metro", text(screen, R.id.companyText));
        assertEquals("Step-free access at Central Square.", text(screen, R.id.noteText));
        assertEquals("18 Mar 2024", text(screen, R.id.tsText));
        // Each direction block has a title made from its first and last stop.
        assertEquals("West Gate - Harbour", text(screen, R.id.terminalStops0Text));
        assertEquals("Harbour - West Gate", text(screen, R.id.terminalStops1Text));
        List<String> forth = stops(screen, R.id.directionBlock0);
        List<String> back = stops(screen, R.id.directionBlock1);
        // The forward direction lists all seven stops in order.
        assertEquals(Arrays.asList("West Gate", "Foundry", "Museum", "Central Square", "University", "Market Hall", "Harbour"), forth);
        assertEquals("Harbour", back.get(0));
        // The return direction starts at Harbour and has West Gate as its seventh entry, so it is
        // the forward list reversed at both ends.
        assertEquals("West Gate", back.get(6));

        screen.findViewById(R.id.abToMap).performClick();
        // getNextStartedActivity removes the intent it returns, so the later call sees only the
        // one started by the stop tap.
        Intent whole = shadowOf(screen).getNextStartedActivity();
        assertEquals(RouteMapActivity.class.getName(), whole.getComponent().getClassName());
        assertEquals("M1", ((EntityRoute) whole.getSerializableExtra("entityRoute")).getName());
        // Opening the whole route sends no stop, so the map shows the route without selecting one.
        assertNull(whole.getSerializableExtra("entityStop"));

        // Child 3 of the forward rows is Central Square, the fourth stop in the list above.
        rows(screen, R.id.directionBlock0).getChildAt(3).performClick();
        Intent atStop = shadowOf(screen).getNextStartedActivity();
        assertEquals(RouteMapActivity.class.getName(), atStop.getComponent().getClassName());
        assertEquals("Central Square", ((EntityStop) atStop.getSerializableExtra("entityStop")).getName());
        assertEquals("M1", ((EntityRoute) atStop.getSerializableExtra("entityRoute")).getName());
    }

    private static String text(RouteActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static LinearLayout rows(RouteActivity screen, int block) {
        // The stop rows sit inside the block's first child, not directly in the block.
        return (LinearLayout) ((LinearLayout) screen.findViewById(block)).getChildAt(0);
    }

    private static List<String> stops(RouteActivity screen, int block) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows(screen, block).getChildCount(); i++) {
            // Each row shows its stop name in the itText view.
            names.add(((TextView) rows(screen, block).getChildAt(i).findViewById(R.id.itText)).getText().toString());
        }
        return names;
    }
}
