/*
 * Builds the SSL socket factory and the trust manager that ServerConnection hands to OkHttp's
 * sslSocketFactory, both once in the constructor. Client keys come from the keystore resource, and
 * the check of the server uses the platform's trusted CAs. Both fields are final and never change
 * after construction.
 */
package info.talbenia.android.server;

import info.talbenia.android.App;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Client certificate for HTTPS: a PKCS12 keystore read from a raw resource, with the platform's
 * default trust manager for the server side.
 */
public class ServerSSLCertificate {

    private final SSLSocketFactory socketFactory;
    private final X509TrustManager trustManager;

    public ServerSSLCertificate(int rawResId, String password) throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // One password opens the keystore and, below, its private keys; a wrong one throws from
        // load or init, and try-with-resources closes the stream either way.
        try (InputStream in = App.getContext().getResources().openRawResource(rawResId)) {
            keyStore.load(in, password.toCharArray());
        }
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, password.toCharArray());

        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null keystore makes the factory use the system's default trusted CAs; the first
        // manager it returns is cast to X509TrustManager.
        trustManagerFactory.init((KeyStore) null);
        trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];

        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Only this one trust manager is passed, so the socket factory checks servers with the
        // same manager that getTrustManager returns, the pair that OkHttp's sslSocketFactory takes
        // together.
        sslContext.init(keyManagerFactory.getKeyManagers(), new TrustManager[]{trustManager}, null);
        socketFactory = sslContext.getSocketFactory();
    }

    public SSLSocketFactory getSocketFactory() {
        return socketFactory;
    }

    public X509TrustManager getTrustManager() {
        return trustManager;
    }
}
