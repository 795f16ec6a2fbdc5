package com.orange.phone.server;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Part of the server stand-ins of stubs/ (the number-information and alias servers): the one
 * trust of this JVM's HTTPS connections, holding the certificate of each stand-in that asked to be
 * trusted, so that the app reaches all of them in one run, as a phone trusts every real server.
 */
public final class ServerTrust {

    private static KeyStore trustStore;

    private ServerTrust() {
    }

    /**
     * Adds a server's certificate to the trust and makes the HTTPS connections of this JVM use it.
     */
    public static synchronized void add(String name, Certificate certificate) {
        try {
            if (trustStore == null) {
                trustStore = KeyStore.getInstance("PKCS12");
                trustStore.load(null, null);
            }
            trustStore.setCertificateEntry(name, certificate);
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(trustStore);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, trustManagers.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
