/*
 * A banner that starts hidden and is shown with one of two warning texts in its extra_premium_text
 * child. Passing false to either method does nothing, so these methods never hide it again.
 */
package com.orange.phone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orange.labs.dialler.R;

public class ExtraPremiumView extends LinearLayout {
    public ExtraPremiumView(Context context) {
        this(context, null, 0);
    }

    public ExtraPremiumView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExtraPremiumView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setVisibility(GONE);
    }

    public void showExtraCost(boolean show) {
        // The child is looked up on each call, so the view must already hold its layout children
        // when this runs.
        if (show) {
            ((TextView) findViewById(R.id.extra_premium_text)).setText(R.string.premiumNumbers_extra_cost);
            setVisibility(VISIBLE);
        }
    }

    public void showPotentiallySpam(boolean show) {
        // Writes into the same text view as showExtraCost, so whichever method runs last decides
        // the text shown.
        if (show) {
            ((TextView) findViewById(R.id.extra_premium_text)).setText(R.string.premiumNumbers_potentially_spam);
            setVisibility(VISIBLE);
        }
    }
}
