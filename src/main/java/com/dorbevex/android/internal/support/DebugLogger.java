/*
 * Writes the SDK's log messages to logcat and forwards each one to the app. Static state set once
 * by init is shared by every instance: the verbose flag, the configuration that receives messages,
 * and a Handler on the given looper. Each instance only adds its owner's simple class name as a
 * prefix. Before init runs, debug messages are dropped and nothing is forwarded, but warnings and
 * errors still reach logcat.
 */
package com.dorbevex.android.internal.support;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.norlenor.NorleNor;

/**
 * Logger of the SDK. Debug messages are written only in verbose mode, warnings and errors always;
 * each written message is also handed to the configuration's onConsoleLog on the main looper.
 */
public class DebugLogger {

    private static final String TAG = "NorleNor";

    /**
     * Copied from the configuration at init, so a later change on that configuration does not
     * switch logging on or off here.
     */
    private static boolean verbose;
    private static NorleNor.Configuration configuration;
    private static Handler handler;

    private final String tag;

    public DebugLogger(Class<?> owner) {
        // For example, an owner class IntegrationChecker gives messages in the form
        // "IntegrationChecker : message" under the shared tag.
        this.tag = owner.getSimpleName();
    }

    public static synchronized void init(NorleNor.Configuration configuration, Looper looper) {
        DebugLogger.configuration = configuration;
        DebugLogger.verbose = configuration.isVerbose();
        // Messages are delivered to onConsoleLog on this looper, whichever thread logged them.
        DebugLogger.handler = new Handler(looper);
    }

    public static boolean isVerbose() {
        return verbose;
    }

    public void debug(String message) {
        if (verbose) {
            Log.d(TAG, tag + " : " + message);
            console(message, NorleNor.Severity.Debug);
        }
    }

    public void warning(String message) {
        Log.w(TAG, tag + " : " + message);
        console(message, NorleNor.Severity.Warning);
    }

    public void error(String message) {
        Log.e(TAG, tag + " : " + message);
        console(message, NorleNor.Severity.Error);
    }

    public void error(String message, Throwable throwable) {
        errorWithThrowable(message, throwable);
    }

    public void errorWithThrowable(String message, Throwable throwable) {
        Log.e(TAG, tag + " : " + message, throwable);
        // The forwarded text holds the throwable's toString, not its stack trace; the full trace
        // goes only to logcat.
        console(message + " : " + throwable, NorleNor.Severity.Error);
    }

    private void console(final String message, final NorleNor.Severity severity) {
        // The statics are read once into locals, so the posted task uses one consistent pair even
        // if init runs again meanwhile.
        final NorleNor.Configuration listener = configuration;
        final Handler target = handler;
        // Before init, both are null and the message is not forwarded.
        if (listener != null && target != null) {
            final String[] tags = new String[]{tag};
            target.post(new Runnable() {
                @Override
                public void run() {
                    listener.onConsoleLog(message, severity, tags);
                }
            });
        }
    }
}
