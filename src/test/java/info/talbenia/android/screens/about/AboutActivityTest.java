/*
 * Checks the about screen's links and menu. A tap is sent at the pixel where the middle character
 * of the agreement link is drawn, and the view intent it starts is read. The mail text must hold
 * exactly one mailto link, and the menu button must reveal a hidden menu item.
 */
package info.talbenia.android.screens.about;

import android.content.Intent;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import info.talbenia.android.AppHost;
import info.talbenia.android.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AboutActivityTest {

    @Before
    public void setUp() {
        AppHost.ensureServer();
        AppHost.freshStart();
    }

    @Test
    public void theAgreementLinkOpensTheMailIsLinkedAndTheMenuOpens() {
        AboutActivity about = AppHost.start(AboutActivity.class);

        // A tap on the agreement link opens its address.
        TextView agreement = about.findViewById(R.id.tvAgreement);
        Spanned text = (Spanned) agreement.getText();
        URLSpan link = text.getSpans(0, text.length(), URLSpan.class)[0];
        // The tap aims at the middle of the link's span: for a span from 10 to 20, the offset is
        // 15.
        tap(agreement, (text.getSpanStart(link) + text.getSpanEnd(link)) / 2);
        Intent opened = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://talbenia.example/agreement", opened.getDataString());

        TextView mail = about.findViewById(R.id.tvMail);
        URLSpan[] mailLinks = ((Spanned) mail.getText()).getSpans(0, mail.length(), URLSpan.class);
        assertEquals(1, mailLinks.length);
        assertEquals("mailto:support@talbenia.example", mailLinks[0].getURL());

        View menuItem = about.findViewById(R.id.mMap);
        assertFalse(menuItem.isShown());
        about.findViewById(R.id.btnMenu).performClick();
        assertTrue(menuItem.isShown());
    }

    /** Touches the text view where the given character is drawn (real text measures: native graphics). */
    private static void tap(TextView view, int offset) {
        // Needs a laid-out view; the Layout gives the line that holds the offset and the x where
        // that character starts.
        Layout layout = view.getLayout();
        int line = layout.getLineForOffset(offset);
        float x = view.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset);
        // Padding is added because layout coordinates start inside it; y is the vertical middle of
        // the line.
        float y = view.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up at one spot, 50 ms apart, so that the text view's link handling sees a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
