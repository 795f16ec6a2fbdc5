package com.orange.phone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView that floats half above its anchor view.
 */
public class CountTextView extends AppCompatTextView {

    public CountTextView(Context context) {
        this(context, null);
    }

    public CountTextView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CountTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        applyNegativeTopMargin();
    }

    /**
     * Apply a negative top and start margin equivalent to half the height so that our view is half floating above the anchor view
     */
    private void applyNegativeTopMargin() {
        // Skipped until measured; a zero height would give no offset.
        int h = getHeight();
        if(h > 0) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
            // Half the height, e.g. 30 px gives -15 for both the top and start margins, so the
            // view sits half above its anchor.
            lp.topMargin = -h / 2;
            lp.setMarginStart(lp.topMargin);
            // Setting params requests another layout; the margin is recomputed from the same
            // height each time.
            setLayoutParams(lp);
        }
    }

}
