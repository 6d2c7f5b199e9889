/*
 * Ticks a list of RealTimeView objects once a second: the Timer thread runs a fixed-rate task,
 * first at once, that posts each view's tact call to the owner's UI thread, since views may only
 * be touched there. Cancelling the Timer stops later ticks.
 */
package info.talbenia.android.commons.activity.stopinfo;

import android.app.Activity;

import info.talbenia.android.commons.views.RealTimeView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

class Tact extends Timer {
    Tact(final List<RealTimeView> timeViews, final Activity owner) {
        scheduleAtFixedRate(new TimerTask() {
                                @Override
                                public void run() {
                                    for (final RealTimeView view : timeViews) {
                                        owner.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                view.tact();
                                            }
                                        });

                                    }
                                }
                            }
                , 0, 1000);
    }


}
