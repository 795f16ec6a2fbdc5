package com.google.firebase.perf.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Stand-in for Firebase Performance Monitoring's URL connection instrumentation (firebase-perf is
 * not served). It measures nothing: the connection and the stream are the plain ones the URL opens.
 */
public final class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {}

    public static URLConnection instrument(URLConnection connection) {
        return connection;
    }

    public static InputStream openStream(URL url) throws IOException {
        return url.openStream();
    }
}
