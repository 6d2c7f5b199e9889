package info.talbenia.android.utils;

/**
 * Delivers the outcome of a load. onError carries no detail about the failure.
 */
public interface Callback<T> {

    /**
     * Called with the result once data has been loaded.
     *
     * @param var entity returned from callback
     */
    void onCallback(T var);

    /**
     * Callback in case error in loading data
     */
    void onError();
}
