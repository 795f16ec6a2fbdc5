/*
 * Sets up a Paint for the background track ring as an anti-aliased, dithered stroke with flat butt
 * caps; ProgressArcView sets its colour and width afterwards.
 */
package com.orange.incallui.widget.utils;

import android.graphics.Paint;

class TrackArcPaint extends Paint {

    TrackArcPaint(ProgressArcView progressArcView) {
        setDither(true);
        setStyle(Style.STROKE);
        setStrokeCap(Cap.BUTT);
        setStrokeJoin(Join.BEVEL);
        setAntiAlias(true);
    }
}
