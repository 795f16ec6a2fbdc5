/*
 * A ListView that exposes its vertical scroll offset through the ScrollOffsetSource interface.
 */
package com.orange.phone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.orange.phone.scroll.ScrollOffsetSource;

public class ListWithVerticalOffsetInfo extends ListView implements ScrollOffsetSource {
    public ListWithVerticalOffsetInfo(Context context) {
        super(context);
    }

    @Override
    public int getVerticalScrollOffset() {
        // computeVerticalScrollOffset is protected in View, so this public method is the way
        // outside code can read the value.
        return super.computeVerticalScrollOffset();
    }

    public ListWithVerticalOffsetInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListWithVerticalOffsetInfo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
