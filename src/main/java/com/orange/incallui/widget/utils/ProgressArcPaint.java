/*
 * Sets up a Paint for the progress arc as an anti-aliased, dithered stroke with flat butt caps;
 * ProgressArcView sets its colour and width afterwards.
 */
package com.orange.incallui.widget.utils;

import android.graphics.Paint;

class ProgressArcPaint extends Paint {

    ProgressArcPaint(ProgressArcView progressArcView) {
        setDither(true);
        setStyle(Style.STROKE);
        setStrokeCap(Cap.BUTT);
        setStrokeJoin(Join.BEVEL);
        setAntiAlias(true);
    }

}
