package info.talbenia.android.server;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One GET request through the shared client, with the client certificate for HTTPS.
 */
public class ServerConnection {

    private final String url;
    private final OkHttpClient client;

    public ServerConnection(String url, ServerSSLCertificate cert) {
        this.url = url;
        this.client = ServerApi.getClient().newBuilder()
                .sslSocketFactory(cert.getSocketFactory(), cert.getTrustManager())
                .build();
    }

    /**
     * Returns the body as a String. A non-2xx status or an empty body is an IOException.
     */
    public String getResponse() throws IOException {
        Request request = new Request.Builder().url(url).get().build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            String body = response.body() != null ? response.body().string() : "";
            if (body.isEmpty()) {
                throw new IOException("Empty response for " + url);
            }
            return body;
        }
    }
}
