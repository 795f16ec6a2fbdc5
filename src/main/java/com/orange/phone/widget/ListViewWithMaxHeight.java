/*
 * A ListView whose height can be capped with setMaxHeight. The cap takes effect when the view is
 * measured.
 */
package com.orange.phone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ListViewWithMaxHeight extends ListView {
    /**
     * The default is 0, which leaves measuring unchanged, and any value of 0 or below turns the
     * cap off.
     */
    private int maxHeight;

    public ListViewWithMaxHeight(Context context) {
        this(context, null);
    }

    public ListViewWithMaxHeight(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListViewWithMaxHeight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int max = this.maxHeight;
        // The cap only shrinks. With a max of 300 and an offered size of 500, the spec becomes 300
        // with the same mode, while an offered 200 is left alone.
        if (max > 0 && max < heightSize) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(this.maxHeight, MeasureSpec.getMode(heightMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
