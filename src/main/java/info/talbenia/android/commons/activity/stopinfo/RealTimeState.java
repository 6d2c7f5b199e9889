/*
 * Enumerates three states, PLAY, PAUSE and STOP, visible only within this package.
 */
package info.talbenia.android.commons.activity.stopinfo;

enum  RealTimeState {
    PLAY,
    PAUSE,
    STOP
}
