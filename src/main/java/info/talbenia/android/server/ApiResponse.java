package info.talbenia.android.server;

/**
 * Envelope of every server reply: success with its data, or an error text.
 */
public class ApiResponse<T> {

    private boolean success;
    private T data;
    private String error;

    public boolean isSuccess() {
        return success;
    }

    public T getData() {
        return data;
    }

    public String getError() {
        return error;
    }
}
