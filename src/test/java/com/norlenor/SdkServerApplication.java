package com.norlenor;

import com.norlenor.server.SdkServer;
import com.orange.phone.DialerApplication;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * The app as DialerApplication starts it, once the marketing SDK's server is set to SdkServer in
 * the SDK's own settings, as a tester sets it before starting the app
 * (@Config(application = SdkServerApplication.class)). Each app (each test) gets a new server,
 * which makes itself the JVM's HTTP proxy.
 */
public class SdkServerApplication extends DialerApplication {

    public static SdkServer server;

    @Override
    public void onCreate() {
        try {
            if (server != null) {
                server.stop();
            }
            server = SdkServer.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        getSharedPreferences("dorbevex_preferences", MODE_PRIVATE).edit()
                .putString("com.dorbevex.prefs.key_protocol", "http")
                .putString("com.dorbevex.prefs.key_domain", SdkServer.DOMAIN).commit();
        super.onCreate();
    }

    /**
     * The first request on the path that the server received and that matches, once it came.
     */
    public static SdkServer.Request await(String path, Predicate<SdkServer.Request> matches) throws InterruptedException {
        return await(() -> server.received(path).stream().filter(matches).findFirst().orElse(null));
    }

    /**
     * Lets the app and the SDK work (the SDK's delays run on the clock that the main looper moves)
     * until found gives something; null after 10 s.
     */
    public static <T> T await(Supplier<T> found) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            T result = found.get();
            if (result != null) {
                return result;
            }
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(50);
        }
        return null;
    }
}
