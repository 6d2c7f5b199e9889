/*
 * Polls realtime data for one stop on a background timer thread as soon as it is constructed. The
 * first request runs after delay milliseconds and later ones follow every
 * REAL_TIME_REQUEST_FREQUENCY at a fixed rate, so late runs catch up. Each response is handed to
 * the subclass's onGotData. Polling continues until the Timer is cancelled.
 */
package info.talbenia.android.commons.activity.stopinfo;

import android.app.Activity;

import info.talbenia.android.Constants;
import info.talbenia.android.server.OnServerApiResponseListener;
import info.talbenia.android.server.ServerApi;
import info.talbenia.android.server.entity.EntityRealtimeStopSimple;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

abstract class RealtimeTimer extends Timer {

    public abstract void onGotData(List<EntityRealtimeStopSimple> times);

    RealtimeTimer(final int stopId, final Activity context, long delay) {

        scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {

                // Each tick starts a new request without waiting for the previous one, so
                // responses can overlap.
                ServerApi.getRealtimeStop(stopId, new OnServerApiResponseListener<List<EntityRealtimeStopSimple>>(context) {
                    @Override
                    public void onResponse(List<EntityRealtimeStopSimple> times) {
                        onGotData(times);
                    }
                });

            }
        }, delay, Constants.REAL_TIME_REQUEST_FREQUENCY);
    }
}
