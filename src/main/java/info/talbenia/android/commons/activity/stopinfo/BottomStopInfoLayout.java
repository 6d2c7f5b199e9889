/*
 * Provides a bottom sheet holding stop details that slides over the screen, driven by drag
 * gestures on a handle. Its first child is the moving panel. The panel has three rest positions,
 * measured from the top of a client height passed to init: hidden at clientHeight, at the 0.3
 * line, or full at 0. A touch listener tracks drags and snaps the panel on release. The panel
 * height is kept so that its bottom edge reaches clientHeight. Callers must call init before any
 * other method, since the panel fields are null until then.
 */
package info.talbenia.android.commons.activity.stopinfo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import info.talbenia.android.R;

public class BottomStopInfoLayout extends RelativeLayout {

    /**
     * Fraction of the height where the half-open panel top rests; with clientHeight 1000 the line
     * is at y 300.
     */
    private final float PANEL_LINE = 0.3f;

    private View visiblePanel, titlePanel;

    private int clientHeight;

    private BottomStopInfoLayoutListener listener;

    public BottomStopInfoLayout(Context context) {
        super(context);
    }

    public BottomStopInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomStopInfoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Places the panel just below the visible area with 30% height, so nothing shows until an
     * expand call.
     */
    public void init(int height) {
        visiblePanel = this.getChildAt(0);
        titlePanel = findViewById(R.id.handler);
        clientHeight = height;

        visiblePanel.setY(clientHeight);
        visiblePanel.getLayoutParams().height = (int) (clientHeight * PANEL_LINE);

        titlePanel.setOnTouchListener(new TitleListener());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While the panel rests on the line, a touch in the uncovered top area collapses it and is
        // consumed, so views underneath never get it.
        if (expandedToFixedLine() && clickedOverFixedLine(event)) {
            collapse();
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    private boolean clickedOverFixedLine(MotionEvent event) {
        return (int) event.getY() < clientHeight * PANEL_LINE;
    }

    private boolean expandedToFixedLine() {
        // Exact float comparison, so this is false mid-animation or after a drag that stopped off
        // the line.
        return visiblePanel.getY() == clientHeight * PANEL_LINE;
    }

    private void animateY(float y, AnimatorListenerAdapter listener) {
        // setListener replaces the listener kept by the view's shared animator, so each call
        // passes its own adapter, even an empty one, to stop an earlier callback from firing
        // again.
        visiblePanel.animate()
                .y(y)
                .setDuration(200)
                .setListener(listener);
    }


    public void expandToLineUp(AnimatorListenerAdapter listener) {
        // The height grows to 70% before the slide, so the panel already reaches the bottom while
        // it moves up; with 1000 it is 700 tall at y 300.
        visiblePanel.getLayoutParams().height = (int) (clientHeight * 0.7f);
        visiblePanel.requestLayout();
        animateY(clientHeight * PANEL_LINE, listener);
    }

    public void expandToLineUpWithCallback() {
        if (this.listener != null)
            listener.startExpandingUp();
        // Listeners hear the start at once and get the new height, 70% of clientHeight, only when
        // the animation ends.
        expandToLineUp(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null)
                    listener.expandingToLineFinished((int) (clientHeight * 0.7f));
            }
        });
    }

    private void expandToLineDown() {
        // Sliding down from above the line, the panel is taller than 70%; shrinking it only after
        // the animation avoids a gap at the bottom during the slide.
        AnimatorListenerAdapter animatorListenerAdapter = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                visiblePanel.getLayoutParams().height = (int) (clientHeight * 0.7f);
                visiblePanel.requestLayout();
            }
        };
        animateY(clientHeight * PANEL_LINE, animatorListenerAdapter);
    }

    public void collapse() {
        animateY(clientHeight, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null)
                    listener.onPanelCollapsed();
            }
        });
        // Height is reset right away, because the panel is heading off-screen and the next expand
        // expects 70%.
        visiblePanel.getLayoutParams().height = (int) (clientHeight * 0.7f);
        visiblePanel.requestLayout();
    }

    public void expandFull() {
        visiblePanel.getLayoutParams().height = clientHeight;
        visiblePanel.requestLayout();
        animateY(0, new AnimatorListenerAdapter() {
        });
    }

    enum LastMove {
        UP,
        DOWN
    }


    /**
     * Handle touch listener; it uses raw screen Y because the handle moves with the finger, which
     * would distort view-relative coordinates.
     */
    class TitleListener implements OnTouchListener {

        private int yPositionBeforeMoving;
        private LastMove lastMove;
        private int lastY;
        private float visiblePanelLastPosition;

        @Override
        public boolean onTouch(final View view, MotionEvent motionEvent) {

            int y = (int) motionEvent.getRawY();

            switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN:
                    // New pressed down state
                    visiblePanelLastPosition = visiblePanel.getY();
                    lastY = yPositionBeforeMoving = y;
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Moving over the screen
                    lastMove = y - lastY > 0 ? LastMove.DOWN : LastMove.UP;
                    // Offset is measured from where the drag began and is applied to the panel
                    // position saved on ACTION_DOWN.
                    setHeight(y - yPositionBeforeMoving);
                    lastY = y;
                    break;

                case MotionEvent.ACTION_UP:
                    // Release at the press point counts as a tap and collapses the panel.
                    if (yPositionBeforeMoving - y == 0) {
                        collapse();
                    } else {
                        tryAnimate();
                    }
                    break;

            }
            return true;
        }

        private void tryAnimate() {
            float currentYPanelPosition = visiblePanel.getY();
            float LINE_POSITION = clientHeight * PANEL_LINE;

            // A release with no move event leaves lastMove null, which falls to the downward
            // branch.
            if (lastMove == LastMove.UP) {
                if (currentYPanelPosition < LINE_POSITION)
                    expandFull();
                else
                    expandToLineUp(new AnimatorListenerAdapter() {
                    });
            } else {
                if (currentYPanelPosition > LINE_POSITION)
                    collapse();
                else
                    expandToLineDown();
            }
        }

        private void setHeight(int deltaViewHeight) {
            float y = visiblePanelLastPosition + deltaViewHeight;
            // Clamped so the panel top never goes above the layout; no lower bound is applied.
            if (y < 0)
                y = 0;
            visiblePanel.setY(y);

            // Keeps the bottom edge at clientHeight: dragging to y 200 with clientHeight 1000
            // gives height 800.
            visiblePanel.getLayoutParams().height = (int) (clientHeight - y);
            visiblePanel.requestLayout();
        }

    }

    public void addListener(BottomStopInfoLayoutListener listener) {
        this.listener = listener;
    }

    /**
     * Resets the content for a new stop. Text views become INVISIBLE and keep their space, while
     * the routes block becomes GONE and its rows are removed.
     */
    public void goneAllElements() {
        ((ScrollView) findViewById(R.id.scroller)).fullScroll(ScrollView.FOCUS_UP);
        findViewById(R.id.tvAdressPanel).setVisibility(View.INVISIBLE);
        findViewById(R.id.tvName).setVisibility(View.INVISIBLE);
        findViewById(R.id.llHaveStops).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.llPlaceHaveStops)).removeAllViews();
    }

    public void showProgressBar() {
        findViewById(R.id.pb).setVisibility(View.VISIBLE);
    }


    public void setAddress(String address) {
        ((TextView) findViewById(R.id.tvAdressPanel))
                .setText(address);

        findViewById(R.id.tvAdressPanel).setVisibility(View.VISIBLE);
    }

    public void setName(String name) {
        ((TextView) findViewById(R.id.tvName)).setText(name);

        findViewById(R.id.tvName).setVisibility(View.VISIBLE);
    }

    /**
     * True at the line or higher, including fully expanded.
     */
    public boolean isExpanded() {
        return visiblePanel.getY() <= clientHeight * PANEL_LINE;
    }

    public void showRealTimeMsg() {
        findViewById(R.id.msgRealTime).setVisibility(View.VISIBLE);
        findViewById(R.id.extraBottomPaddingForRealtime).setVisibility(View.VISIBLE);
    }

    public void hideRealTimeMsg() {
        findViewById(R.id.msgRealTime).setVisibility(View.GONE);
        findViewById(R.id.extraBottomPaddingForRealtime).setVisibility(View.GONE);
    }
}
