package info.talbenia.android.screens.map.navigation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Toggles a view by animating its height. A view that is not VISIBLE is shown and grows from 0 to
 * its measured height; a visible one shrinks to 0 and ends GONE. Either way the height goes back
 * to wrap_content at the end.
 */
public class ExpandAnimation extends Animation {
    private final View view;
    private final boolean expand;
    private final int fullHeight;

    public ExpandAnimation(View view, int durationMs) {
        this.view = view;
        setDuration(durationMs);
        expand = view.getVisibility() != View.VISIBLE;
        if (expand) {
            // A GONE view has never been measured at its full size, so it is measured against the
            // parent's width.
            int width = ((View) view.getParent()).getWidth();
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            fullHeight = view.getMeasuredHeight();
            view.getLayoutParams().height = 0;
            view.setVisibility(View.VISIBLE);
        } else {
            fullHeight = view.getHeight();
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (interpolatedTime < 1) {
            params.height = (int) (fullHeight * (expand ? interpolatedTime : 1 - interpolatedTime));
        } else {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (!expand) {
                view.setVisibility(View.GONE);
            }
        }
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
