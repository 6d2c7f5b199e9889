/*
 * Reports to one ResultScrollListener how far the viewport's bottom lies above the bottom of the
 * last child. It reports this on every scroll through onScrollChanged and after each global layout
 * pass through onHeightChanged. setScrollViewListener registers the layout callback when a
 * listener replaces null. The callback reads the field on each pass, so a listener set later also
 * receives it.
 */
package info.talbenia.android.commons.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

public class SearchScrollView extends ScrollView {

    /**
     * Both callbacks receive the same distance from getDiff, which is 0 when the content is
     * scrolled to its end.
     */
    public interface ResultScrollListener {

        public void onScrollChanged(int diffY);

        public void onHeightChanged(int heightScroll);
    }

    private ResultScrollListener resultScrollListener = null;

    public SearchScrollView(Context context) {
        super(context);
    }

    public SearchScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Вызываем методы слушателя, передавая значение высоты скролла.
    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {

        super.onScrollChanged(x, y, oldX, oldY);

        if (resultScrollListener != null) {
            resultScrollListener.onScrollChanged(getDiff());
        }
    }

    // Ссылка на переданный слушатель.
    public void setScrollViewListener(
            ResultScrollListener scrollViewListener) {
        boolean observed = this.resultScrollListener != null;
        this.resultScrollListener = scrollViewListener;

        // The global layout listener reads the current listener, so it is registered only once.
        if (!observed)
            addGlobalTreeObserver();
    }

    // Вычисление высоты скролла.
    private int getDiff() {
        // Needs at least one child, since getChildAt(-1) returns null. Example: a child bottom of
        // 2000, a viewport height of 800 and a scrollY of 1000 give 2000 - 1800 = 200 pixels still
        // below the viewport.
        View view = getChildAt(getChildCount() - 1);
        return view.getBottom() - (getHeight() + getScrollY());
    }

    // Установка ViewTreeObserver.
    private void addGlobalTreeObserver() {
        this.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The field is read on each layout pass, so a cleared listener stops
                        // receiving calls even though the callback stays registered.
                        if (resultScrollListener != null) {
                            resultScrollListener.onHeightChanged(getDiff());
                        }
                    }
                });
    }
}
