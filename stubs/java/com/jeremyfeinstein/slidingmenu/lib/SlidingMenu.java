// Stand-in for SlidingMenu (a side-menu layout not served by the package registries): a small
// replacement. attachToActivity moves the activity's content into this layout, and setMenu puts the
// menu view before the content (child 0), so Activity.findViewById finds the menu's views first.
// The menu is hidden until toggle() shows it at the left, behindWidth wide, with the content
// shifted right by that width; toggle() again hides it. There is no swiping and no animation.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int SLIDING_CONTENT = 1;
    public static final int LEFT = 0;
    public static final int TOUCHMODE_MARGIN = 0;

    private View menu;
    private int behindWidth;
    private boolean menuShowing;

    public SlidingMenu(Context context) {
        super(context);
    }

    /** Swiping is not supported, so there is nothing to switch. */
    public void setSlidingEnabled(boolean enabled) {
    }

    /** Only the left menu is supported. */
    public void setMode(int mode) {
    }

    /** Swiping is not supported, so there is nothing to set. */
    public void setTouchModeAbove(int touchMode) {
    }

    public void setBehindWidth(int width) {
        behindWidth = width;
        if (menu != null) {
            menu.getLayoutParams().width = width;
            menu.requestLayout();
        }
        updateContentOffset();
    }

    public void setMenu(int layoutRes) {
        if (menu != null) {
            removeView(menu);
        }
        menu = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        menu.setVisibility(menuShowing ? VISIBLE : GONE);
        addView(menu, 0, new LayoutParams(behindWidth, LayoutParams.MATCH_PARENT));
    }

    public View getMenu() {
        return menu;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void toggle() {
        toggle(true);
    }

    /** Shows or hides the menu at once, animated or not. */
    public void toggle(boolean animated) {
        menuShowing = !menuShowing;
        if (menu != null) {
            menu.setVisibility(menuShowing ? VISIBLE : GONE);
        }
        updateContentOffset();
    }

    /** Puts this layout in place of the activity's content, which becomes its child. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup contentParent = activity.findViewById(android.R.id.content);
        while (contentParent.getChildCount() > 0) {
            View content = contentParent.getChildAt(0);
            contentParent.removeViewAt(0);
            addView(content);
        }
        contentParent.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void updateContentOffset() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != menu) {
                child.setTranslationX(menuShowing ? behindWidth : 0);
            }
        }
    }
}
