// Stand-in for Crouton (an in-layout message library): the served 1.8.5 has no Style.GREY, so this
// small replacement is used instead. show() adds the message (white text on the style's colour) to
// the given layout and removes it after 3 seconds.
package de.keyboardsurfer.android.widget.crouton;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Crouton {
    private static final long DURATION_MS = 3000;
    private static final List<Crouton> SHOWN = new ArrayList<>();

    private final Activity activity;
    private final TextView view;
    private final ViewGroup parent;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideAction = this::hide;

    private Crouton(Activity activity, CharSequence text, Style style, ViewGroup parent) {
        this.activity = activity;
        this.parent = parent;
        view = new TextView(activity);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(style.backgroundColor);
        view.setGravity(Gravity.CENTER);
        int padding = (int) (10 * activity.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
    }

    public static Crouton makeText(Activity activity, int textResourceId, Style style, ViewGroup viewGroup) {
        return new Crouton(activity, activity.getText(textResourceId), style, viewGroup);
    }

    public static void clearCroutonsForActivity(Activity activity) {
        for (Iterator<Crouton> it = SHOWN.iterator(); it.hasNext(); ) {
            Crouton crouton = it.next();
            if (crouton.activity == activity) {
                it.remove();
                crouton.handler.removeCallbacks(crouton.hideAction);
                crouton.parent.removeView(crouton.view);
            }
        }
    }

    /**
     * Each call adds its view at once with no animation, so several croutons can be on screen
     * together; the Crouton library instead queues them and shows them one at a time, animated in
     * and out.
     */
    public void show() {
        parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        SHOWN.add(this);
        handler.postDelayed(hideAction, DURATION_MS);
    }

    private void hide() {
        SHOWN.remove(this);
        parent.removeView(view);
    }
}
