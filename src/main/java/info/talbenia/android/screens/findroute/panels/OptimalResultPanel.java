/*
 * Shows optimal-route results in a scroll view that loads pages on demand. set starts a fresh
 * result list and append adds a page of tiles. Near the bottom of the scroll, scrolledBottom asks
 * the subclass for the next page through onExtraLoad, and the subclass is expected to deliver it
 * through append. The panel keeps its tile indices in step with the shared GlobalOptimalResults
 * list, so clearData and set also empty that list.
 */
package info.talbenia.android.screens.findroute.panels;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import info.talbenia.android.R;
import info.talbenia.android.commons.views.SearchScrollView;
import info.talbenia.android.screens.findroute.GlobalOptimalResults;
import info.talbenia.android.screens.findroute.SearchRouteActivity;
import info.talbenia.android.server.entity.EntityOptimalData;
import info.talbenia.android.server.entity.EntityOptimalRoute;

public abstract class OptimalResultPanel {

    private SearchRouteActivity owner;

    private ProgressBar loadingIndicator;

    private TextView notFoundMessage;

    private SearchScrollView panel;

    private LinearLayout content;

    /**
     * Total result count reported by the server, not the number of tiles already shown.
     */
    private int resultsCount = 0;

    /**
     * Guards against asking for the same page twice while one is loading. Only append and
     * clearData release it.
     */
    private boolean scrollLoadingNow = false;

    /**
     * Offset of the last page received, so the next request uses one more than this value.
     */
    private int offset = 0;

    public OptimalResultPanel(SearchRouteActivity parent) {
        this.owner = parent;
        panel = (SearchScrollView) parent.findViewById(R.id.optimalResultPanel);
        loadingIndicator = (ProgressBar) panel.findViewById(R.id.loadingIndicator);
        notFoundMessage = (TextView) panel.findViewById(R.id.notFoundMessage);
        content = (LinearLayout) panel.findViewById(R.id.content);
        panel.setScrollViewListener(new SearchScrollView.ResultScrollListener() {
            @Override
            public void onScrollChanged(int leftBottom) {
                scrolledBottom(leftBottom);
            }

            @Override
            public void onHeightChanged(int currentHeight) {
                scrolledBottom(currentHeight);
            }
        });

        hideLoading();
        notFoundMessage.setVisibility(View.GONE);
    }

    // Requests the next page once the scroll nears the bottom and more results remain
    private void scrolledBottom(int leftPart) {
        // The listener passes either the remaining scroll distance or the new height, and both go
        // through the same 300 threshold. For example, with 20 tiles, resultsCount 50, offset 1
        // and leftPart 120, this shows the spinner and requests offset 2.
        if (leftPart < 300)
            if (content.getChildCount() < resultsCount)
                if (!scrollLoadingNow) {
                    this.scrollLoadingNow = true;
                    showLoading();
                    onExtraLoad(offset + 1);
                }
    }

    abstract public void onExtraLoad(int offset);

    /**
     * Starting a new search wipes old tiles and shared results, then treats the data as the first
     * page, at offset 0.
     */
    public void set(EntityOptimalData data) {
        clearData();
        append(data, 0);
    }

    public void append(EntityOptimalData data, int offset) {
        resultsCount = data.getResultCount();
        this.offset = offset;
        // The not-found message depends only on the server's total, not on how many routes this
        // page holds.
        if (resultsCount == 0) notFoundMessage.setVisibility(View.VISIBLE);
        else notFoundMessage.setVisibility(View.GONE);
        for(int i = 0; i < data.getOptimalRoutes().size(); i++) {
            final EntityOptimalRoute eor = data.getOptimalRoutes().get(i);
            // The tile's index is taken before GlobalOptimalResults.append runs below, so
            // numbering continues across pages. With 10 stored results, this page's third route
            // gets index 12. Moving that append above the loop would shift every index.
            RouteItemTile routeItem = new RouteItemTile(eor, owner, GlobalOptimalResults.getListSize() + i) {
                @Override
                public void onViewClick(int index) {
                    GlobalOptimalResults.setSelectedIndex(index);
                    onRouteClicked();
                }
            };
            content.addView(routeItem.getView());
        }
        scrollLoadingNow = false;
        GlobalOptimalResults.append(data);
    }

    abstract public void onRouteClicked();

    public void hide() {
        panel.setVisibility(View.GONE);
    }

    /**
     * Showing the spinner also makes the panel visible. hideLoading only hides the spinner.
     */
    public void showLoading() {
        show();
        loadingIndicator.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingIndicator.setVisibility(View.GONE);
    }

    /**
     * Resetting resultsCount to 0 stops scrolledBottom from requesting pages until the next set or
     * append.
     */
    public void clearData() {
        GlobalOptimalResults.clear();
        content.removeAllViews();
        resultsCount = 0;
        scrollLoadingNow = false;
        offset = 0;
        notFoundMessage.setVisibility(View.GONE);
    }

    public void show() {
        panel.setVisibility(View.VISIBLE);
    }
}
