/*
 * Builds a spoken duration. The milliseconds are cut to whole seconds, split into hours, minutes
 * and seconds, and formatted with ICU's wide unit names in the first locale of the configuration.
 */
package com.orange.incallui;

import android.content.Context;
import android.icu.text.MeasureFormat;
import android.icu.util.Measure;
import android.icu.util.MeasureUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * Spoken form of a call duration, such as "1 hour, 2 minutes, 5 seconds".
 */
final class CallDurationFormatter {

    private CallDurationFormatter() {
    }

    static String getContentDescription(Context context, long durationMillis) {
        // Sub-second parts are dropped. For example, 3725000 ms gives 3725 s, which is 1 hour, 2
        // minutes and 5 seconds.
        long totalSeconds = durationMillis / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds / 60) % 60;
        long seconds = totalSeconds % 60;
        List<Measure> measures = new ArrayList<>();
        if (hours > 0) {
            measures.add(new Measure(hours, MeasureUnit.HOUR));
        }
        // Minutes stay when there are hours, even if zero. 3605 s gives 1 hour, 0 minutes, 5
        // seconds, while 45 s gives seconds alone.
        if (hours > 0 || minutes > 0) {
            measures.add(new Measure(minutes, MeasureUnit.MINUTE));
        }
        measures.add(new Measure(seconds, MeasureUnit.SECOND));
        MeasureFormat format = MeasureFormat.getInstance(
                context.getResources().getConfiguration().getLocales().get(0),
                MeasureFormat.FormatWidth.WIDE);
        return format.formatMeasures(measures.toArray(new Measure[0]));
    }
}
