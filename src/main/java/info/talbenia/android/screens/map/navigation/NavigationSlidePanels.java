/*
 * Builds and drives a bottom sheet of side-by-side route panels on the map screen. Each panel
 * shows one route from GlobalOptimalResults as a header summary plus a stop-by-stop list. The user
 * pages between routes by swiping the header or tapping arrows, and drags the header up or down to
 * expand or collapse the sheet. At most three panels (previous, current, next) live in the
 * container, each a screen width wide and placed by X offset, and the container's left margin
 * decides which one is visible. viewIndex is the shared cursor: navigation changes it before
 * animating, the animation's end rebuilds the neighbours around it and reports the route through
 * onRouteChanged, and a panel whose route isn't loaded yet fetches more results and fills itself
 * when they arrive.
 */
package info.talbenia.android.screens.map.navigation;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import info.talbenia.android.AppAnalytics;
import info.talbenia.android.AppLog;
import info.talbenia.android.AppResources;
import info.talbenia.android.Constants;
import info.talbenia.android.R;
import info.talbenia.android.commons.views.RobotoTextView;
import info.talbenia.android.screens.findroute.GlobalOptimalResults;
import info.talbenia.android.screens.findroute.GlobalTransportsFilter;
import info.talbenia.android.screens.findroute.objects.AddressPoint;
import info.talbenia.android.screens.map.MapActivity;
import info.talbenia.android.server.OnServerApiResponseListener;
import info.talbenia.android.server.ServerApi;
import info.talbenia.android.server.ServerApiRequest;
import info.talbenia.android.server.entity.EntityCoordinate;
import info.talbenia.android.server.entity.EntityOptimalData;
import info.talbenia.android.server.entity.EntityOptimalRoute;
import info.talbenia.android.server.entity.EntityOptimalSegment;
import info.talbenia.android.server.entity.EntityStop;
import info.talbenia.android.utils.CommonUtils;
import info.talbenia.android.utils.LatLonUtility;
import info.talbenia.android.utils.TimeUtility;

import java.util.List;

/**
 * Subclasses supply the route-change and stop-click callbacks; an instance takes over the
 * children, left margin and Y position of the bottomNavigationLayout view until hideAndClear is
 * called.
 */
@SuppressWarnings("ALL")
public abstract class NavigationSlidePanels {
    /**
     * Height in dp of the strip of a panel left visible when the sheet is collapsed; converted to
     * pixels once into headerHeight.
     */
    public static final int HEADER_HEIGHT_DP = 77;
    /**
     * Screen size in pixels, read once; every panel is exactly this size and every horizontal
     * paging step is screenSize.x.
     */
    private Point screenSize;

    /**
     * Route endpoints, used for the walking legs and for the server request that loads routes not
     * yet fetched.
     */
    private EntityCoordinate startCoordinate;
    private EntityCoordinate endCoordinate;

    /**
     * headerHeight is the collapsed header in pixels; abHeaderHeight is the highest position
     * (smallest Y) the sheet may reach and stays 0 until setABHeaderHeight is called.
     */
    private int headerHeight;
    private int abHeaderHeight;

    /**
     * Index into GlobalOptimalResults of the route now shown; the other container children are
     * always its direct neighbours, and async callbacks compare against it to learn whether their
     * panel is still on screen.
     */
    private int viewIndex;

    private final MapActivity owner;
    private RelativeLayout container;

    public NavigationSlidePanels(AddressPoint startPoint, AddressPoint endPoint, MapActivity owner) {
        this.owner = owner;

        this.screenSize = CommonUtils.getScreenSize(owner);
        this.headerHeight = (int) CommonUtils.dpToPixels(HEADER_HEIGHT_DP, owner);

        this.startCoordinate = startPoint.getCoordinate();
        this.endCoordinate = endPoint.getCoordinate();

        // The container is looked up in the owner's layout, so the activity must already have its
        // content view set when this runs.
        this.container = (RelativeLayout) owner.findViewById(R.id.bottomNavigationLayout);
        container.setVisibility(View.VISIBLE);

        // Starts on whichever route the shared results mark as selected.
        viewIndex = GlobalOptimalResults.getSelectedIndex();

        container.addView(generateView(GlobalOptimalResults.get(viewIndex), 0, viewIndex));

        // The left neighbour is added first because it sets the -screenSize.x margin and spaces
        // the children; addViewOnRight then uses the resulting child count to place the right
        // neighbour. E.g. at index 2 of 5 with width w, children end at X 0, w, 2w with margin -w,
        // so the middle panel fills the screen.
        addViewOnLeft();
        addViewOnRight();

        // Parks the sheet so only its header strip shows above the bottom edge; collapse animates
        // back to this same Y.
        container.setY(screenSize.y - headerHeight);
    }

    /**
     * Called when a swipe or arrow tap finishes and when the visible panel's route finishes
     * loading; item is null if the newly shown panel's route has not been fetched yet.
     */
    public abstract void onRouteChanged(@Nullable EntityOptimalRoute item);

    /**
     * Called with the stop behind any tapped stop or transfer row.
     */
    public abstract void onStopClicked(EntityStop stop);

    /**
     * Sets the upper limit used by expand and by drag clamping; until it is called the sheet can
     * be dragged up to Y 0.
     */
    public void setABHeaderHeight(int abHeaderHeight) {
        this.abHeaderHeight = abHeaderHeight;
    }

    /**
     * Resetting the margin to 0 matters because the constructor only sets a margin when there is a
     * left neighbour, so a new instance opened on the first route would otherwise keep a stale
     * offset.
     */
    public void hideAndClear() {
        container.setVisibility(View.GONE);
        container.removeAllViews();
        setViewLeftMargin(0);
    }

    /**
     * Rebalances the strip after moving one route forward; by now viewIndex has been incremented
     * and the margin animated one width further left.
     */
    private void addViewOnRight() {
        // With three panels the strip was [previous, old current, new current] at margin -2w.
        // Dropping the first and moving the rest to X 0 and w, with margin -w, keeps the same
        // panel on screen without a visible jump.
        if(container.getChildCount() == 3) {
            container.removeViewAt(0); // удаляем левый скрытый экран
            container.getChildAt(0).setX(0); // переносим текущий экран на 0 позицию
            container.getChildAt(1).setX(screenSize.x); // переносим скрытый экран справа на видимое место
            setViewLeftMargin(-screenSize.x); //задаем margin для текущего эеркана
        }

        // A right neighbour is added only if a higher index exists; its X is w times the child
        // count, so w when only the current panel exists and 2w when two remain, just past the
        // visible panel.
        if(viewIndex < GlobalOptimalResults.getMaxResults() - 1) {
            // добавляем следующий экран справа за видимой областью
            container.addView(generateView(GlobalOptimalResults.get(viewIndex + 1), screenSize.x * container.getChildCount(), viewIndex + 1));
        }
        //Или в данный момент - последний
    }

    /**
     * Rebalances after moving one route back; viewIndex is already decremented and the margin
     * animated one width right, to 0 from a -w start.
     */
    private void addViewOnLeft() {
        // With three panels the rightmost is now two steps from the shown one and is discarded.
        if(container.getChildCount() == 3)
            container.removeViewAt(2); // удаляем правый скрытый экран

        // The new left neighbour goes in at child index 0 and the margin moves to -w, so the
        // current panel, now child 1, stays on screen; at the first route the margin stays where
        // the animation ended, at 0.
        if(viewIndex > 0) {
            container.addView(generateView(GlobalOptimalResults.get(viewIndex - 1), 0, viewIndex - 1), 0);
            setViewLeftMargin(-screenSize.x);
        }

        // Inserting at index 0 shifted every other child one slot, so each child after the first
        // is placed again at i times the screen width.
        for (int i = 1; i < container.getChildCount(); i++) // отступаем все экраны вправо (их там 2)
            container.getChildAt(i).setX(screenSize.x * i);
    }

    /**
     * Inflates one full-screen panel for the route at currentViewIndex and places it at offsetX in
     * the strip. A loaded route is filled at once; otherwise the panel shows a loading indicator
     * and is filled when the server reply arrives, so the returned view may still be empty.
     */
    private View generateView(final EntityOptimalRoute route, int offsetX, final int currentViewIndex) {
        final View view = owner.getLayoutInflater().inflate(R.layout.navigation_route_view, null);

        // A fixed pixel size lets X positions in multiples of screenSize.x line panels up edge to
        // edge.
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(screenSize.x, screenSize.y); //fixed x and y
        view.setLayoutParams(params);
        view.setX(offsetX);

        final LinearLayout headerContainer = (LinearLayout) view.findViewById(R.id.headerContainer);
        // Each panel's header gets its own HeaderTouch, and any of them moves the whole container.
        headerContainer.setOnTouchListener(new HeaderTouch());

        final LinearLayout scrollContainer = (LinearLayout) view.findViewById(R.id.scrollContainer);
        // The minimum height makes the list area fill the space under the header even for short
        // routes.
        scrollContainer.setMinimumHeight(screenSize.y - headerHeight);

        if(route != null) {
            fillDataToView(view, route, headerContainer, scrollContainer, currentViewIndex);
        } else {
            //route == null (пока загрузка)
            headerContainer.findViewById(R.id.loadingIndicator).setVisibility(View.VISIBLE);

            // Requests the next batch of routes from the shared results' current offset, with the
            // same endpoints and the transport filter selected at this moment.
            ServerApi.getOptimalRoutes(
                    startCoordinate, endCoordinate,
                    GlobalTransportsFilter.get().getSelectedCSV(),
                    GlobalOptimalResults.getOffset(),
                    new OnServerApiResponseListener<EntityOptimalData>(owner) {
                        @Override
                        public void onResponse(EntityOptimalData response) {
                            // The reply is appended to the shared results before this panel reads
                            // its route back by index.
                            GlobalOptimalResults.append(response);

                            fillDataToView(view, GlobalOptimalResults.get(currentViewIndex), headerContainer, scrollContainer, currentViewIndex);

                            //TODO Внимание!!! Возможны нюансы:
                            //Например когда последний - если запрос произошел заочно... То при переходе на предыдущий - пользователь сможет вернуться даже на 1 дальше последнего

                            AppLog.info("currentViewIndex == viewIndex = " + (currentViewIndex == viewIndex));
                            // currentViewIndex was fixed when the panel was built, while viewIndex
                            // may have moved during the request; the callback fires only if this
                            // panel is the one on screen now, so loading an off-screen neighbour
                            // reports nothing.
                            if (currentViewIndex == viewIndex) //equals current!!!
                                onRouteChanged(GlobalOptimalResults.get(currentViewIndex));
                        }

                        @Override
                        public void onInternalError(ServerApiRequest.Exceptions ex, String developerMessage) {

                        }

                        @Override
                        public void onEndRequest() {
                            headerContainer.findViewById(R.id.loadingIndicator).setVisibility(View.GONE);
                        }
                    });

            AppAnalytics.trackEvent("Экран 6 - Навигация", "Дозагрузка оптимальных маршрутов");
        }



        return view;
    }

    /**
     * A walk-only route gets a walk-icon header and one A-to-B row. A transit route gets the mode
     * summary header, then rows in travel order: walk from A, first stop, each segment's middle
     * stops, transfers between segments, the final stop and the walk to B.
     */
    private void fillDataToView(View view, EntityOptimalRoute route, LinearLayout headerContainer, LinearLayout scrollContainer, int currentViewIndex) {

        if(route.isByWalk()) {
            //JUST WALK
            headerContainer.addView(getWalkItem(route));
            scrollContainer.addView(createJustWalkView(startCoordinate, endCoordinate));
        } else {
            headerContainer.addView(getMoveItem(route));

            scrollContainer.addView(createViewFromA(startCoordinate, route));
            // Segment i is tinted ROUTE_COLORS[i] and its transfer row leads into ROUTE_COLORS[i +
            // 1], so the color table needs at least one more entry than the route has segments.
            scrollContainer.addView(createFirstStopView(route.getFirstStop(), Constants.ROUTE_COLORS[0]));

            for (int segment = 0; segment < route.getSegments().size(); segment++) {
                String colorFrom = Constants.ROUTE_COLORS[segment];
                String colorTo = Constants.ROUTE_COLORS[segment + 1];
                EntityOptimalSegment current = route.getSegments().get(segment);

                // Segments with more than three stops fold their middle stops into a collapsible
                // block; shorter ones list them inline.
                if (current.getStops().size() > 3) {
                    View expandableStopsView = createExpandableStopsView(current, colorFrom);
                    LinearLayout expContainer = expandableStopsView.findViewById(R.id.expContainer);

                    // Only stops 1 to size-2 are listed: stop 0 is already shown by the preceding
                    // first-stop or transfer row and the last stop by the following transfer row.
                    // E.g. a 6-stop segment lists stops 1 to 4.
                    for (int k = 1; k < current.getStops().size() - 1; k++)
                        expContainer.addView(createItemForExpandableList(colorFrom, current.getStops().get(k)));
                    //(get(k)ok, get(k + 1) is 'стыковка')

                    scrollContainer.addView(expandableStopsView);

                    // The last segment gets no transfer row here; its end is drawn by
                    // createLastTransferView after the loop.
                    if (segment < route.getSegments().size() - 1) //if current is not last segment
                        scrollContainer.addView(createTransferBetweenStops(current.getLastStop(), colorFrom, colorTo));
                } else {
                    // Same index range, added straight to the list: a 3-stop segment shows only
                    // stop 1, and a 2-stop segment shows none.
                    for (int k = 1; k < current.getStops().size() - 1; k++)
                        scrollContainer.addView(createItemForExpandableList(colorFrom, current.getStops().get(k)));
                    //(get(k)ok, get(k + 1) is 'стыковка')

                    if (segment < route.getSegments().size() - 1) //if current is not last segment
                        scrollContainer.addView(createTransfBetweenShortStops(current.getLastStop(), colorFrom, colorTo));
                }
            }

            // The final stop takes the last segment's color, at index segments.size() - 1.
            scrollContainer.addView(createLastTransferView(route, Constants.ROUTE_COLORS[route.getSegments().size() - 1]));
            scrollContainer.addView(createLastWalkView(route, endCoordinate));
        }

        // Arrow buttons appear only where a neighbouring index exists; each moves the margin one
        // screen width from its current value, the same step a swipe commits.
        if(currentViewIndex > 0) {
            view.findViewById(R.id.previous).setVisibility(View.VISIBLE);

            view.findViewById(R.id.previous).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    animateToPrevious(getMarginLeft() + screenSize.x);
                }
            });
        }

        if(currentViewIndex < GlobalOptimalResults.getMaxResults() - 1) {
            view.findViewById(R.id.next).setVisibility(View.VISIBLE);

            view.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    animateToNext(getMarginLeft() - screenSize.x);
                }
            });
        }
    }

    //-----
    //MOVE - начало
    //-----
    public View getMoveItem(final EntityOptimalRoute route) {
        // Header for a transit route: a row of mode icons and short names, the total time, and the
        // name of the first boarding stop.
        View moveView = owner.getLayoutInflater().inflate(R.layout.item_nav_panel_header, null);
        LinearLayout movesContainer = (LinearLayout) moveView.findViewById(R.id.llMovesContainer);
        TextView tvThroughMove = (TextView) moveView.findViewById(R.id.tvStartsFrom);

        buildMoveSubView(route, movesContainer);
        getAndSetTimeForMove(route, moveView);
        getAndSetThroughMoveText(route, tvThroughMove);

        return moveView;
    }

    //--------
    //Методы
    //--------
    private void buildMoveSubView(EntityOptimalRoute route, LinearLayout container) {
        // The row holds a leading walk icon, then an arrow, transport icon and short name per
        // segment, then an arrow and a trailing walk icon. Additions stop once the row holds 9
        // children, and an ellipsis marks the cut.
        container.addView(getFirstWalkView());

        // Each addition is checked on its own, so the row can stop partway through a segment. E.g.
        // with 3 segments the row holds 7 after two segments; the third adds only its arrow and
        // icon to reach 9, its name is skipped, and the ellipsis makes 10 children.
        for (int i = 0; i < route.getSegments().size(); i++) {
            //Пока в контейнере меньше 9 view, для каждого сегмента(части маршрута) добавляем:
            //вью с треугольником(для разделения между сегментами)
            if (container.getChildCount() < 9)
                container.addView(getArrowView());

            //вью с типом маршрута в виде иконки
            if (container.getChildCount() < 9)
                container.addView(getTransportView(route.getSegments().get(i).getRoute().getTypeId()));
            //вью с названием маршрута
            if (container.getChildCount() < 9)
                container.addView(getTransportName(route.getSegments().get(i).getRoute().getName()));
        }

        //Если можем добавить 2 новых view, добавляем вью с стрелкой и ходьбой пешком
        if (container.getChildCount() < 9) {
            // With one or two segments the row holds 4 or 7 views here, leaving room for both
            // trailing views, so it ends at 6 or 9.
            container.addView(getArrowView());
            container.addView(getWalkView());
        }
        else
            container.addView(getEllipsisTextView());
    }

    private TextView getEllipsisTextView() {
        TextView tvTripEll = new RobotoTextView(owner);
        tvTripEll.setPadding(0, 0, 0, 0);
        tvTripEll.setText("...");

        return tvTripEll;
    }

    private ImageView getWalkView() {
        return AppResources.getTransportImageViewById(owner, Constants.TransportTypes.WALK, 4);
    }

    /**
     * Reads stop 0 of segment 0, so the route needs at least one segment with at least one stop;
     * walk-only routes never reach this and use getWalkItem instead.
     */
    private void getAndSetThroughMoveText(EntityOptimalRoute route, TextView throughMoveText) {
        String firstMoveName = owner.getString(R.string.through) +
                " " + route.getSegments().get(0).getStops().get(0).getName();

        throughMoveText.setText(firstMoveName);
    }

    private ImageView getFirstWalkView() {
        return AppResources.getTransportImageViewById(owner, Constants.TransportTypes.WALK, 0);
    }

    //Получение стрелки от сегмента к сегменту
    private ImageView getArrowView() {
        ImageView ivArrow = new ImageView(owner);
        Drawable arrowDrawable = owner.getResources().getDrawable(R.drawable.ic_search_arrow);
        ivArrow.setImageDrawable(arrowDrawable);
        ivArrow.setPadding(4, 0, 4, 0);

        return ivArrow;
    }

    private ImageView getTransportView(int typeId) {
        return AppResources.getTransportImageViewById(owner, typeId, 0);
    }

    /**
     * Names longer than four characters are cut to their first three plus an ellipsis, e.g. 12345
     * becomes 123...; names of up to four characters are shown whole.
     */
    private TextView getTransportName(String segmentRouteName) {
        String transportName = segmentRouteName;

        if (transportName.length() > 4)
            transportName = transportName.substring(0, Math.min(transportName.length(), 3)) + "...";

        TextView tvTrip = new RobotoTextView(owner);
        tvTrip.setPadding(4, 0, 4, 0);
        tvTrip.setText(transportName);

        return tvTrip;
    }
    //-----
    //MOVE - конец
    //-----
    //WALK - начало
    //-----
    public View getWalkItem(final EntityOptimalRoute route) {
        // Header for a walk-only route: a single walk icon plus the total time.
        View walkView = owner.getLayoutInflater().inflate(R.layout.item_nav_panel_header, null);
        LinearLayout walkContainer = walkView.findViewById(R.id.llMovesContainer);
        TextView tvStartsFrom = (TextView) walkView.findViewById(R.id.tvStartsFrom);

        walkContainer.addView(AppResources.getTransportImageViewById(owner, Constants.TransportTypes.WALK, 0));
        getAndSetTimeForMove(route, walkView);

        return walkView;
    }

    //-----
    //WALK - конец
    //-----
    private void getAndSetTimeForMove(EntityOptimalRoute route, View moveView) {
        // Shows the route's total time, formatted by TimeUtility, in the header's time field.
        TextView tvTimeForMoving = (TextView) moveView.findViewById(R.id.tvTimeForMoving);
        tvTimeForMoving.setText(TimeUtility.getTimeInString(route.getTime(), owner));
    }

    //WALK toPoint toPoint
    public View createJustWalkView(EntityCoordinate point1, EntityCoordinate point2) {
        // Single row for a walk-only route, giving the straight-line distance between the two
        // points, truncated to whole meters, and a time derived from it.
        View justWalkView = owner.getLayoutInflater().inflate(R.layout.item_route_ab_walk, null);
        TextView tvTripItExtraMove2 = (TextView) justWalkView.findViewById(R.id.itTextExtra);
        LinearLayout itemA = (LinearLayout) justWalkView.findViewById(R.id.itemA);
        LinearLayout itemB = (LinearLayout) justWalkView.findViewById(R.id.itemB);

        int distance = (int) LatLonUtility.distance(point1, point2);

        // The value passed on is the distance divided by 0.84, e.g. 840 m gives 1000; the walking
        // legs of transit routes divide by about 1.11 instead, so the same distance gives a
        // different value here.
        String timeString = distance + " " + owner.getString(R.string.meters) + " (" +
                TimeUtility.getTimeInString(((int) (distance / 0.84)), owner) + ")";
        tvTripItExtraMove2.setText(timeString);

        return justWalkView;
    }

    //WALK toPoint oneStop
    public View createViewFromA(EntityCoordinate pointA, EntityOptimalRoute route) {

        // Row for walking from the start point to stop 0 of segment 0; the distance is divided by
        // 1.111..., e.g. 1000 m gives 900.
        int distance = (int) LatLonUtility.distance(pointA, route.getSegments().get(0).getStops().get(0).getCoordinate());
        String timeForFoot = distance + " " + owner.getString(R.string.meters) + " (" +
                TimeUtility.getTimeInString(((int) (distance / 1.111111111111111)), owner) + ")";

        View itemFromA = owner.getLayoutInflater().inflate(R.layout.item_route_point_a, null);
        TextView tvItText = itemFromA.findViewById(R.id.itTextExtra);
        tvItText.setText(timeForFoot);

        return itemFromA;
    }

    //oneStop
    public View createFirstStopView(final EntityStop stop, String color) {
        // Row for the boarding stop: the top line gets the start-of-route drawable and the main
        // line takes the first segment's color.
        View itTrip1 = owner.getLayoutInflater().inflate(R.layout.item_route_transfer, null);
        itTrip1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStopClicked(stop);
            }
        });

        TextView itText = (TextView) itTrip1.findViewById(R.id.itText);
        ImageView itLine = (ImageView) itTrip1.findViewById(R.id.routeLine);
        ImageView itLineTop = (ImageView) itTrip1.findViewById(R.id.routeLineTop);

        itLineTop.setImageResource(R.drawable.ic_transfer_routeline_top);

        itLine.setColorFilter(Color.parseColor(color));
        itText.setText(stop.getName());

        return itTrip1;
    }

    //expandableList
    public View createExpandableStopsView(EntityOptimalSegment segment, String color) {
        // Block for a segment's middle stops; the caller fills expContainer, while this method
        // sets the line color, stop count, transport icon and a name-to-destination label, and
        // makes the title toggle the block.
        View itExpTrip1 = owner.getLayoutInflater().inflate(R.layout.item_segment_expandable_list, null);

        ImageView mRouteLine = (ImageView) itExpTrip1.findViewById(R.id.routeLine);
        final LinearLayout expContainer = (LinearLayout) itExpTrip1.findViewById(R.id.expContainer);

        ImageView ivTransport = (ImageView) itExpTrip1.findViewById(R.id.transport_type);

        final ImageView expCollapse = (ImageView) itExpTrip1.findViewById(R.id.ivExpColl);
        TextView itText = (TextView) itExpTrip1.findViewById(R.id.itText);
        // The stop count shown is the segment's full stop list, including the first and last stops
        // that the block itself doesn't list.
        TextView itTextExtra = (TextView) itExpTrip1.findViewById(R.id.itTextExtra);

        //Set color to line
        mRouteLine.setColorFilter(Color.parseColor(color));

        //Set stops count
        itTextExtra.setText(segment.getStops().size() + " " + owner.getString(R.string.stops_short));

        //Set icon
        ivTransport.setImageResource(AppResources.getTransportTypeIconResourceId(segment.getRoute().getTypeId(), owner));

        //Set text
        itText.setText(segment.getRoute().getName() + " " + owner.getString(R.string.to) + " " + segment.getDestination());

        final View title = itExpTrip1.findViewById(R.id.title);

        // [0] - развернут ли список, [1] - можно ли сейчас переключать (анимация не идет)
        final boolean[] ExpColl = { false, true };

        // The two flags sit in an array because both the click handler and the delayed runnable
        // must change them, and captured locals can't be reassigned.
        title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps while the previous toggle is still running are ignored, so rapid taps can't
                // start a second animation on the same container.
                if (ExpColl[1]) {

                    if (ExpColl[0]) {
                        ExpColl[0] = false;
                        ExpColl[1] = false;
                        expCollapse.setImageDrawable(owner.getResources()
                                .getDrawable(R.drawable.ic_arrow_expand));
                        ExpandAnimation collapseAnimation = new ExpandAnimation(
                                expContainer, 200);
                        expContainer.startAnimation(collapseAnimation);

                    } else {
                        ExpColl[0] = true;
                        ExpColl[1] = false;
                        expCollapse.setImageDrawable(owner.getResources()
                                .getDrawable(R.drawable.ic_arrow_collapse));
                        final ExpandAnimation expandAni = new ExpandAnimation(
                                expContainer, 200);
                        expContainer.startAnimation(expandAni);

                    }
                    // Re-enables toggling after 200 ms, the same duration given to the
                    // ExpandAnimation above; both branches share this unlock.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            ExpColl[1] = true;
                        }
                    }, 200);
                }

            }
        });

        return itExpTrip1;
    }

    //oneStop in expandable list
    public View createItemForExpandableList(String color, final EntityStop stop) {
        // One stop row, used both inside a collapsible block and inline for short segments;
        // tapping it reports its stop.
        final View itemView = owner.getLayoutInflater().inflate(R.layout.item_route_stop, null);
        itemView.setOnClickListener(view -> onStopClicked(stop));

        ImageView routeLine = (ImageView) itemView.findViewById(R.id.routeLine);
        routeLine.setColorFilter(Color.parseColor(color));

        TextView itTrip1 = (TextView) itemView.findViewById(R.id.itText);
        itTrip1.setText(stop.getName());

        return itemView;
    }

    //transfer
    public View createTransfBetweenShortStops(final EntityStop stop, String fromColor, String toColor) {
        // Transfer row at a segment's last stop: the top line takes the finished segment's color
        // and the main line the next segment's.
        View itemView = owner.getLayoutInflater().inflate(R.layout.item_route_transfer, null);
        itemView.setOnClickListener(view -> onStopClicked(stop));

        TextView itText = (TextView) itemView.findViewById(R.id.itText);
        ImageView itLine = (ImageView) itemView.findViewById(R.id.routeLine);
        ImageView itLineTop = (ImageView) itemView.findViewById(R.id.routeLineTop);
        itLine.setColorFilter(Color.parseColor(toColor));
        itLineTop.setColorFilter(Color.parseColor(fromColor));
        itText.setText(stop.getName());

        return itemView;
    }

    //transfer
    public View createTransferBetweenStops(final EntityStop stop, String fromColor, String toColor) {
        // Builds the same row as createTransfBetweenShortStops, used after a collapsible segment.
        View itemView = owner.getLayoutInflater().inflate(R.layout.item_route_transfer, null);
        itemView.setOnClickListener(view -> onStopClicked(stop));

        TextView itText = (TextView) itemView.findViewById(R.id.itText);
        ImageView itLine = (ImageView) itemView.findViewById(R.id.routeLine);
        ImageView itLineTop = (ImageView) itemView.findViewById(R.id.routeLineTop);
        itLine.setColorFilter(Color.parseColor(toColor));
        itLineTop.setColorFilter(Color.parseColor(fromColor));
        itText.setText(stop.getName());

        return itemView;
    }

    //lastTransfer
    public View createLastTransferView(EntityOptimalRoute route, String color) {
        // Row for the last stop of the last segment, with a walking line drawn below it leading to
        // the B row.
        View view = owner.getLayoutInflater().inflate(R.layout.item_route_transfer, null);

        List<EntityOptimalSegment> currentScheduleSegments = route.getSegments();

        view.setTag(currentScheduleSegments
                .get(currentScheduleSegments.size() - 1)
                .getStops()
                .get(currentScheduleSegments
                        .get(currentScheduleSegments.size() - 1)
                        .getStops().size() - 1)
                .getId());

        view.setOnClickListener(view1 -> onStopClicked(route.getLastStop()));

        TextView itText = (TextView) view.findViewById(R.id.itText);
        ImageView itLine = (ImageView) view.findViewById(R.id.routeLine);
        ImageView itLineTop = (ImageView) view.findViewById(R.id.routeLineTop);
        itLine.setImageResource(R.drawable.ic_route_walk_down);
        itLineTop.setColorFilter(Color.parseColor(color));
        itText.setText(currentScheduleSegments.get(currentScheduleSegments.size() - 1).getStops()
                .get(currentScheduleSegments.get(currentScheduleSegments.size() - 1)
                        .getStops().size() - 1).getName());

        return view;
    }

    //WALK lastStop toPoint
    public View createLastWalkView(EntityOptimalRoute route, EntityCoordinate calculationPoint) {
        // Row for walking from the route's last stop to the end point; the distance is divided by
        // 1.11111, e.g. 555 m gives 499 after truncation.
        int distance = (int) LatLonUtility.distance(route.getLastStop().getCoordinate(), calculationPoint);

        View itemWithBPoint = owner.getLayoutInflater().inflate(R.layout.item_route_point_b, null);
        TextView tvTripItExtra = (TextView) itemWithBPoint.findViewById(R.id.itTextExtra);
        String timeForFoot = distance + " " + owner.getString(R.string.meters) + " (" +
                TimeUtility.getTimeInString(((int) (distance / 1.11111)), owner) + ")";

        tvTripItExtra.setText(timeForFoot);

        return itemWithBPoint;
    }

    //--------------------------------------Navigation part--------------------------------------
    private int getMarginLeft() { return ((RelativeLayout.LayoutParams) container.getLayoutParams()).leftMargin; }

    /**
     * viewIndex changes at once, so during the slide the cursor already points at the new route;
     * the neighbours are rebuilt and onRouteChanged fires only when the slide ends.
     */
    private void animateToPrevious(int newLeftMargin) {
        viewIndex--;

        final MarginAnimation animateRight = new MarginAnimation(newLeftMargin, 200);
        animateRight.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation anim) { }
            public void onAnimationRepeat(Animation anim) { }
            public void onAnimationEnd(Animation anim) {
                // The finished animation is cleared before addViewOnLeft rewrites the margin and
                // child positions.
                container.clearAnimation();
                addViewOnLeft();
                onRouteChanged(GlobalOptimalResults.get(viewIndex));
            }
        });
        container.startAnimation(animateRight);
    }

    /**
     * Slides the strip back to a given margin without changing route; used when a drag was too
     * short, went the wrong way or was mainly vertical.
     */
    private void marginReturnAnimate(final int newLeftMargin) {
        final MarginAnimation animateRight = new MarginAnimation(newLeftMargin, 200);
        animateRight.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation anim) { }
            public void onAnimationRepeat(Animation anim) { }
            public void onAnimationEnd(Animation anim) { }
        });
        container.startAnimation(animateRight);
    }

    /**
     * Mirror of animateToPrevious: advances viewIndex, slides one width left, then rebuilds with
     * addViewOnRight and reports the route.
     */
    private void animateToNext(int newLeftMargin) {
        viewIndex++;

        final MarginAnimation animateLeft = new MarginAnimation(newLeftMargin, 200);
        animateLeft.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation anim) { }
            public void onAnimationRepeat(Animation anim) { }
            public void onAnimationEnd(Animation anim) {
                container.clearAnimation();
                addViewOnRight();
                onRouteChanged(GlobalOptimalResults.get(viewIndex));
            }
        });
        container.startAnimation(animateLeft);
    }

    /**
     * The margin changes through the container's layout params, and setting them again makes the
     * next layout pass apply the new offset.
     */
    private void setViewLeftMargin(int leftMargin) {
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) container.getLayoutParams();
        p.leftMargin = leftMargin;
        container.setLayoutParams(p);
    }

    /**
     * expand raises the sheet to abHeaderHeight and yReturnAnimate restores the Y recorded at
     * touch-down; both use the view property animator, separate from the margin animations.
     */
    private void expand() { container.animate().y(abHeaderHeight).setDuration(200); }
    private void yReturnAnimate(float oldY) { container.animate().y(oldY).setDuration(200); }

    /**
     * Lowers the sheet back to the header-only position the constructor set.
     */
    public void collapse() {
        container.animate().y(screenSize.y - headerHeight).setDuration(200);
    }
    //^^^^^^^^^^^^^^^^^^^^^^^^^Navigation misc^^^^^^^^^^^^^^^^^^^^^^^^^^
    class MarginAnimation extends Animation {
        /**
         * Start margin and distance to the target, read when the animation is built, so a strip
         * already offset by a drag animates from where it is. E.g. a target of -2160 from -1080
         * gives delta -1080.
         */
        int previous, delta;
        public MarginAnimation(int newValue, int duration) {
            this.previous = getMarginLeft();
            this.delta = newValue - previous;
            this.setDuration(duration);
        }
        /**
         * Each frame sets the margin to the start plus the interpolated share of delta; at
         * interpolatedTime 0.5 in the example above the margin is -1620.
         */
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) container.getLayoutParams();
            p.leftMargin = previous + (int) (delta * interpolatedTime);
            container.setLayoutParams(p);
        }
    }
    /**
     * Direction of the most recent move step only, not of the whole gesture.
     */
    private enum MoveDirection{
        UP,DOWN,LEFT,RIGHT;
    }
    /**
     * While the finger is down the sheet follows it on both axes; on release the handler picks one
     * axis and either commits a change or animates back.
     */
    private class HeaderTouch implements View.OnTouchListener {
        /**
         * Captured at ACTION_DOWN; every move and the release are measured against these values.
         */
        private float panelYBeforeMove;
        private MoveDirection moveDirectionX, moveDirectionY;
        private int panelMarginLeftBeforeMove;
        /**
         * down values are the touch-down point, last values the previous move point.
         */
        private int downY, downX, lastX, lastY;
        /**
         * Set once travel on that axis, measured from touch-down, exceeds 6 dp.
         */
        private boolean movedY, movedX;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Raw screen coordinates are used because the header itself moves during the drag,
            // which would skew coordinates relative to the view.
            int y = (int) event.getRawY();
            int x = (int) event.getRawX();
            // Masking with ACTION_MASK keeps only the action code and drops the pointer index bits.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    panelYBeforeMove = container.getY();
                    panelMarginLeftBeforeMove = getMarginLeft();
                    downY = y;
                    downX = x;
                    lastY = y;
                    lastX = x;
                    movedY = false;
                    movedX = false;
                    break;

                case MotionEvent.ACTION_MOVE:
                    int offsetX = x - downX;
                    int offsetY = y - downY;

                    // Only the latest step sets the direction, so a drag that ends with a small
                    // reverse motion counts as the reverse direction; a zero step counts as UP or
                    // LEFT.
                    if(y - lastY > 0)
                        moveDirectionY = MoveDirection.DOWN;
                    else
                        moveDirectionY = MoveDirection.UP;

                    if(x - lastX > 0)
                        moveDirectionX = MoveDirection.RIGHT;
                    else
                        moveDirectionX = MoveDirection.LEFT;

                    // Both axes follow the finger during the move; only the release decides which
                    // axis wins.
                    setPanelMarginLeft(offsetX);
                    setPanelY(offsetY);

                    lastY = y;
                    lastX = x;

                    // Each threshold is checked against the total offset from touch-down and, once
                    // passed, stays set until the next ACTION_DOWN.
                    if(CommonUtils.pixelsToDp(Math.abs(offsetY), owner) > 6)
                        movedY = true;

                    if(CommonUtils.pixelsToDp(Math.abs(offsetX), owner) > 6)
                        movedX = true;
                    break;

                case MotionEvent.ACTION_UP:
                    int totalY = Math.abs(y - downY);
                    int totalX = Math.abs(x - downX);

                    // The gesture is vertical if its total Y travel exceeds its total X travel. Past
                    // 6 dp, up expands the panel and down collapses it, by the final step's
                    // direction; a shorter move snaps back.
                    if(totalY > totalX) {
                        if(movedY) {
                            if(moveDirectionY == MoveDirection.UP) {
                                expand();
                            }
                            else {
                                collapse();
                            }
                        } else {
                            yReturnAnimate(panelYBeforeMove);
                        }

                        // A vertical gesture also undoes any sideways drift from the move phase.
                        marginReturnAnimate(panelMarginLeftBeforeMove);

                    } else {
                        if(movedX) {
                            // A horizontal commit needs both the last step and the net
                            // displacement to point the same way. At the first or last route the
                            // clamp in setPanelMarginLeft holds the margin at its start, so the
                            // condition fails and the strip snaps back.
                            if(moveDirectionX == MoveDirection.RIGHT && getMarginLeft() > panelMarginLeftBeforeMove)
                                animateToPrevious(panelMarginLeftBeforeMove + screenSize.x); //info set prev view
                            else if(moveDirectionX == MoveDirection.LEFT && getMarginLeft() < panelMarginLeftBeforeMove)
                                animateToNext(panelMarginLeftBeforeMove - screenSize.x);
                            else
                                marginReturnAnimate(panelMarginLeftBeforeMove);
                        }
                        else {
                            marginReturnAnimate(panelMarginLeftBeforeMove);
                        }

                        // A horizontal gesture always restores the Y from touch-down.
                        yReturnAnimate(panelYBeforeMove);
                    }
                    break;
            }

            container.invalidate();
            // Returning true consumes the gesture, so the header keeps receiving the move and up
            // events.
            return true;
        }

        /**
         * Keeps Y between abHeaderHeight and the collapsed position; the abHeaderHeight bound is
         * applied last, so it wins if it is larger than the collapsed Y.
         */
        private void setPanelY(int offsetY) {
            float newY = panelYBeforeMove + offsetY;

            if(newY < 0)
                newY = 0;

            if(newY > screenSize.y - headerHeight) // max Y
                newY = screenSize.y - headerHeight;

            if(newY < abHeaderHeight) // min Y
                newY = abHeaderHeight;

            container.setY(newY);
        }

        /**
         * Clamps the margin between 0, with the first child on screen, and minus (children - 1)
         * widths, with the last child on screen. E.g. with two children and a width of 1080 it
         * stays within -1080 to 0.
         */
        private void setPanelMarginLeft(int offsetX) {
            float newLeftMargin = panelMarginLeftBeforeMove + offsetX;

            if(newLeftMargin > 0)
                newLeftMargin = 0;

            if(newLeftMargin < -(container.getChildCount() - 1) * screenSize.x)
                newLeftMargin = -(container.getChildCount() - 1) * screenSize.x;

            setViewLeftMargin((int) newLeftMargin);
        }
    }
}
