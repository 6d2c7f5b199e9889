/*
 * Runs each server call on its own new thread. The relative path is appended to SERVER_API_URL,
 * the connection uses the bundled client certificate, and the body or an error code goes to the
 * callback on that thread.
 */
package info.talbenia.android.server;

import info.talbenia.android.AppLog;
import info.talbenia.android.Constants;
import info.talbenia.android.R;

import java.io.IOException;

public class ServerApiRequest {
    static void call(final String methodNameAndParams, final ServerApi.RequestCallback requestCallback) {
        new Thread(() -> {
            try {
                String requestString = Constants.SERVER_API_URL + methodNameAndParams;
                AppLog.debug(requestString);
                ServerSSLCertificate serverSSLCertificate = new ServerSSLCertificate(R.raw.cert, Constants.HTTPS_CLIENT_CERTIFICATE_PASSWORD);
                ServerConnection serverConnection = new ServerConnection(requestString, serverSSLCertificate);

                //получим результат запроса
                String responseString = serverConnection.getResponse();
                // Because this call sits inside the try, an exception thrown by the callback
                // itself is also caught and reported through onError.
                requestCallback.onDataReceived(responseString);
            } catch (IOException e) {
                // IOException maps to IO_EXCEPTION; any other exception maps to
                // SERVER_NOT_RESPONDING.
                requestCallback.onError(Exceptions.IO_EXCEPTION);
            } catch (Exception e) {
                requestCallback.onError(Exceptions.SERVER_NOT_RESPONDING);
            }
        }).start();
    }

    public enum Exceptions {
        IO_EXCEPTION,
        SERVER_NOT_RESPONDING
    }
}
