package info.talbenia.android.server;

import android.app.Activity;

/**
 * Callbacks for one ServerApi call. onStartRequest runs synchronously on the caller's thread. All
 * other callbacks are posted to the owner's UI thread, result or error first and onEndRequest
 * after it.
 */
public abstract class OnServerApiResponseListener<T> {
    private Activity owner;

    protected OnServerApiResponseListener(Activity owner) {
        this.owner = owner;
    }

    /**
     * Method executes only once before Server Api running
     */
    public void onStartRequest() {
    }

    /**
     * Called from the network thread. The end callback is queued after the result or error, which
     * was posted earlier on the same UI thread.
     */
    public final void uiEndRequest() {
        owner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onEndRequest();
            }
        });
    }

    /**
     * Method executes only once after Server Api running or thrown error
     */
    public void onEndRequest() {
    }

    public abstract void onResponse(T data);

    public final void uiInternalError(final ServerApiRequest.Exceptions e,
                                      final String errorMessage) {
        owner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onInternalError(e, errorMessage);
            }
        });
    }

    /**
     * Called on the UI thread when the request could not be completed
     */
    public void onInternalError(ServerApiRequest.Exceptions e,
                                String errorMessage) {
    }

    /**
     * A successful response goes to onResponse with its data; otherwise the server's error text
     * goes to onServerErrorMessage. Only one of the two is called.
     */
    public final void proceedResponseToUI(final ApiResponse<T> response) {
        owner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (response.isSuccess()) {
                    onResponse(response.getData());
                } else {
                    onServerErrorMessage(response.getError());
                }
            }
        });
    }

    /**
     * Called on the UI thread when the server reports an error
     */
    public void onServerErrorMessage(String errorMessage) {
    }
}
