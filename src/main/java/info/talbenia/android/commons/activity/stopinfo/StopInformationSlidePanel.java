/*
 * Drives the bottom stop-information panel. initAndLoadStopInfo shows a progress bar, expands the
 * layout and requests the stop from ServerApi, and the reply goes to set. set fills in address,
 * name and routes, and then, if the stop has real-time entries and the panel is still expanded,
 * draws arrival views and starts a RealtimeTimer. That timer's onGotData redraws the views, while
 * a Tact ticks the drawn views each second. pause, resume and stop move the RealTimeState between
 * PLAY, PAUSE and STOP and cancel or rebuild both timers, and subclasses get the map-side
 * callbacks through the four abstract methods.
 */
package info.talbenia.android.commons.activity.stopinfo;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.CameraPosition;

import info.talbenia.android.Constants;
import info.talbenia.android.R;
import info.talbenia.android.commons.views.RealTimeView;
import info.talbenia.android.server.OnServerApiResponseListener;
import info.talbenia.android.server.ServerApi;
import info.talbenia.android.server.ServerApiRequest;
import info.talbenia.android.server.entity.EntityCoordinate;
import info.talbenia.android.server.entity.EntityRealtimeStopSimple;
import info.talbenia.android.server.entity.EntityStop;
import info.talbenia.android.server.entity.EntityStopInfo;
import info.talbenia.android.server.entity.EntityTransportMarker;
import info.talbenia.android.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class StopInformationSlidePanel implements BottomStopInfoLayoutListener {

    /**
     * Camera position given to initAndLoadStopInfo; it is passed to updateMapBounds and handed
     * back to the subclass in onCollapsed.
     */
    private CameraPosition lastPosition;
    private EntityCoordinate coordinate;
    private BottomStopInfoLayout layout;
    private RealtimeTimer realtimeTimer;
    /**
     * Views built by the last updateTimerViews, kept so that resume can start a new Tact on the
     * same views.
     */
    private List<RealTimeView> cachedTimeViews;
    private Tact tactTask;
    private EntityStopInfo cachedStopInfo;
    private Activity owner;
    /**
     * Id of the stop whose real-time data was last shown; the field default 0 means none yet,
     * which resume checks before restarting the timer.
     */
    private int cachedStopId;
    /**
     * The stop whose info was asked for last; a retry or a reply for any other stop is dropped.
     */
    private int loadingStopId;
    /**
     * Line ids whose rows the last updateTimerViews filled, including ids with no matching row;
     * clearTextViews empties and hides those rows and then clears this list.
     */
    private List<Integer> forClean = new ArrayList<>();
    /**
     * Starts as STOP; only the onComplete in set and resume switch it to PLAY.
     */
    private RealTimeState state = RealTimeState.STOP;

    /**
     * The owner's content must hold R.id.infoPanel as a BottomStopInfoLayout, or the cast or init
     * call fails. Registering as listener routes the layout's expand and collapse events to the
     * overrides below.
     */
    public StopInformationSlidePanel(final Activity owner) {
        this.owner = owner;
        layout = (BottomStopInfoLayout) owner.findViewById(R.id.infoPanel);
        layout.init(CommonUtils.getScreenHeight(owner));
        layout.addListener(this);
    }


    /**
     * Hides old content before the request, and loadData moves loadingStopId to the new stop so a
     * late reply for the previous stop is dropped.
     */
    public void initAndLoadStopInfo(EntityStop stop, CameraPosition lastPosition) {
        this.coordinate = stop.getCoordinate();
        this.lastPosition = lastPosition;
        layout.goneAllElements();
        layout.showProgressBar();
        layout.expandToLineUpWithCallback();
        loadData(stop.getId());
    }

    /**
     * Runs when a reply arrives for the stop asked for last; it hides any earlier error text
     * before filling in the panel.
     */
    public void set(final EntityStopInfo stopInfo) {
        layout.findViewById(R.id.errorTextMessage).setVisibility(View.GONE);
        layout.setAddress(stopInfo.getAddress());
        layout.setName(stopInfo.getName());

        // set routes
        new BottomStopInfoLayoutRoutesViewSetter(stopInfo, owner) {
            @Override
            protected void onComplete() {


                // Real time starts only after the routes are set and only if the panel is still
                // expanded, so a reply arriving after a collapse draws no times and starts no
                // timer.
                if (stopInfo.getRealtime() != null && stopInfo.getRealtime().size() > 0 &&
                        isExpanded()) {
                    showRealTimeData(stopInfo);

                    state = RealTimeState.PLAY;
                    // Each update is ignored while the panel is collapsed; the timer keeps running
                    // until stop or pause cancels it.
                    realtimeTimer = new RealtimeTimer(stopInfo.getId(), owner, Constants.REAL_TIME_REQUEST_FREQUENCY) {
                        @Override
                        public void onGotData(List<EntityRealtimeStopSimple> simples) {
                            if (isExpanded()) {
                                updateTimerViews(simples);
                                updateMapBounds(simples, stopInfo, lastPosition);
                            }
                        }
                    };
                }
            }
        }.execute();
    }


    /**
     * Caches the stop id and info so resume can rebuild the RealtimeTimer without a new stop
     * request.
     */
    private void showRealTimeData(final EntityStopInfo stopInfo) {
        cachedStopId = stopInfo.getId();
        cachedStopInfo = stopInfo;
        updateTimerViews(stopInfo.getRealtime());
        updateMapBounds(stopInfo.getRealtime(), stopInfo, lastPosition);

        if (stopInfo.getRealtime().size() > 0)
            layout.showRealTimeMsg();
        else
            layout.hideRealTimeMsg();
    }

    /**
     * Acts only in PLAY or PAUSE; in STOP it does nothing, so calling it twice is harmless.
     */
    public void stop() {
        if (state == RealTimeState.PLAY || state == RealTimeState.PAUSE) {
            if (realtimeTimer != null)
                realtimeTimer.cancel();
            if (tactTask != null)
                tactTask.cancel();
            state = RealTimeState.STOP;
        }
    }

    /**
     * The old Tact is cancelled first so it no longer ticks views that clearTextViews is about to
     * remove. Each real-time entry is drawn into the row whose view id equals its line id, and
     * entries without such a row add no views.
     */
    private void updateTimerViews(List<EntityRealtimeStopSimple> realTimeStops) {
        if (tactTask != null)
            tactTask.cancel();
        clearTextViews();

        final List<RealTimeView> timeViews = new ArrayList<>();
        for (EntityRealtimeStopSimple t : realTimeStops) {
            LinearLayout view = (LinearLayout) layout.findViewById(t.getLineId());
            forClean.add(t.getLineId());
            if (view != null) {
                view.setVisibility(View.VISIBLE);


                // Adds at most three times per line: with 5 transports, indices 0 to 2 get views;
                // with 1 transport, only index 0 does.
                for (int i = 0; i < 3; i++) {
                    if (i < t.getTransports().size()) {
                        EntityTransportMarker transportStop = t.getTransports().get(i);
                        RealTimeView text = new RealTimeView(owner);
                        text.setSec(transportStop.getSeconds());
                        text.setTag(view);
                        view.addView(text);
                        timeViews.add(text);
                    }
                }

            }
        }

        // A new Tact starts ticking at once, even when timeViews is empty.
        tactTask = new Tact(timeViews, owner);
        cachedTimeViews = timeViews;
    }

    /**
     * Looks the views up through the owner activity rather than the layout, so both ids must be
     * reachable from the activity's content.
     */
    public void showErrorMessage() {
        owner.findViewById(R.id.pb).setVisibility(View.GONE);
        owner.findViewById(R.id.errorTextMessage).setVisibility(View.VISIBLE);
    }

    @Override
    public void startExpandingUp() {
        onStartExpandingUp();
    }

    @Override
    public void expandingToLineFinished(int newHeight) {
        expandingToLineFinished(coordinate, newHeight);
    }

    /**
     * The subclass is told first, with the saved camera position, and then both timers are
     * cancelled, so no update redraws a collapsed panel.
     */
    @Override
    public void onPanelCollapsed() {
        onCollapsed(lastPosition);
        stop();
        layout.hideRealTimeMsg();
    }

    public boolean isExpanded() {
        return layout.isExpanded();
    }

    public void collapse() {
        layout.collapse();
    }

    public BottomStopInfoLayout getLayout() {
        return layout;
    }

    /**
     * On error, the request is retried every 10000 ms until it succeeds, while the panel stays
     * expanded on the same stop and the screen is not finishing. A reply for a stop other than the
     * last one asked for is dropped. The Handler posts to the looper of the calling thread.
     */
    private void loadData(int stopId) {
        // The id is captured per request because loadingStopId changes on each new call; comparing
        // the two tells whether this request is still the current one.
        final int idStop = stopId;
        loadingStopId = stopId;
        ServerApi.getStop(stopId, new OnServerApiResponseListener<EntityStopInfo>(owner) {
            @Override
            public void onResponse(EntityStopInfo d) {
                if (idStop == loadingStopId)
                    set(d);
            }

            @Override
            public void onInternalError(ServerApiRequest.Exceptions error, String message) {

                showErrorMessage();
                // Each failure schedules one retry, and that retry can fail and schedule the next,
                // so retries repeat only while the checks in run keep passing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (idStop == loadingStopId && isExpanded() && !owner.isFinishing())
                            loadData(idStop);
                    }
                }, Constants.DEFAULT_CONNECT_DELAY);

            }
        });
    }


    /**
     * Removes every child but the first from each recorded row, then hides the row: a row with 4
     * children loses indices 3, 2 and 1 and keeps index 0.
     */
    private void clearTextViews() {
        for (Integer c : forClean) {
            LinearLayout view = (LinearLayout) layout.findViewById(c);
            if (view != null) {

                for (int i = view.getChildCount() - 1; i > 0; i--) {
                    view.removeViewAt(i);
                }
                view.setVisibility(View.GONE);
            }
        }
        forClean.clear();
    }

    /**
     * Only a playing panel pauses; the views and cached stop data are kept for resume.
     */
    public void pause() {
        if (state == RealTimeState.PLAY) {
            if (tactTask != null)
                tactTask.cancel();
            if (realtimeTimer != null)
                realtimeTimer.cancel();
            state = RealTimeState.PAUSE;
        }
    }

    /**
     * Only a paused panel resumes. Both timers are cancelled before being rebuilt, so at most one
     * of each runs. The RealtimeTimer is rebuilt only when a stop, its info and a camera position
     * are cached, but state becomes PLAY either way.
     */
    public void resume() {
        if (state == RealTimeState.PAUSE) {
            if (tactTask != null)
                tactTask.cancel();
            if (realtimeTimer != null)
                realtimeTimer.cancel();
            if (cachedTimeViews != null)
                tactTask = new Tact(cachedTimeViews, owner);

            if (cachedStopId != 0 && cachedStopInfo != null && lastPosition != null) {
                // Passes 0 where set passes Constants.REAL_TIME_REQUEST_FREQUENCY; the rest
                // matches the timer started in set.
                realtimeTimer = new RealtimeTimer(cachedStopId, owner, 0) {
                    @Override
                    public void onGotData(List<EntityRealtimeStopSimple> simples) {
                        if (isExpanded()) {
                            updateTimerViews(simples);
                            updateMapBounds(simples, cachedStopInfo, lastPosition);
                        }
                    }
                };
            }
            state = RealTimeState.PLAY;
        }
    }

    /**
     * Called from both RealtimeTimer handlers and from showRealTimeData, each time with the newest
     * real-time list.
     */
    public abstract void updateMapBounds(List<EntityRealtimeStopSimple> simples, EntityStopInfo info, CameraPosition lastPosition);

    public abstract void onStartExpandingUp();

    public abstract void expandingToLineFinished(EntityCoordinate coordinate, int newHeight);

    public abstract void onCollapsed(CameraPosition cameraPosition);

}
