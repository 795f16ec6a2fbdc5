package lib.phone.common.core.util;

import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Measures the steps of a slow path (a screen's onResume): each split records the time since the
 * previous one, and the whole is logged when it took longer than a threshold.
 */
public final class SplitTimer {

    private final String label;
    private final long start;
    private long last;
    private final List<String> splits = new ArrayList<>();

    private SplitTimer(String label) {
        this.label = label;
        start = SystemClock.elapsedRealtime();
        last = start;
    }

    public static SplitTimer start(String label) {
        return new SplitTimer(label);
    }

    public void addSplit(String name) {
        long now = SystemClock.elapsedRealtime();
        splits.add(name + "=" + (now - last) + "ms");
        last = now;
    }

    /** Logs the splits when the time since the start is more than thresholdMillis. */
    public void dumpIfSlow(String tag, long thresholdMillis) {
        long total = last - start;
        if (total > thresholdMillis) {
            Log.d(tag, label + " took " + total + "ms: " + String.join(", ", splits));
        }
    }
}
