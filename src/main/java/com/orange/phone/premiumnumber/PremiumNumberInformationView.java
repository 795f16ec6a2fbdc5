/*
 * Compact premium-number badge: bind shows the view with the tariff text and, for numbers flagged
 * for France, a badge background color, or hides the whole view when there is no info. The child
 * views are looked up in onFinishInflate, so bind works only on an inflated instance.
 */
package com.orange.phone.premiumnumber;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orange.labs.dialler.R;
import com.orange.phone.widget.ExtraPremiumView;

public class PremiumNumberInformationView extends RelativeLayout {

    private TextView priceView;
    private View tariffBackground;

    public PremiumNumberInformationView(Context context) {
        this(context, null, 0);
    }

    public PremiumNumberInformationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PremiumNumberInformationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bind(PremiumNumberInfo premiumNumberInfo) {
        if (premiumNumberInfo == null) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            // Satellite and extra-cost numbers keep whatever price text and background the view
            // already has; only other numbers get the tariff, which may be empty.
            if (!premiumNumberInfo.isSatellite() && !premiumNumberInfo.isExtraCost()) {
                priceView.setText(premiumNumberInfo.tariff);
                if (premiumNumberInfo.isForFrance) {
                    tariffBackground.setBackgroundColor(getContext().getColor(PremiumNumberUtils.getBadgeColor(premiumNumberInfo)));
                }
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.priceView = findViewById(R.id.premium_price);
        ExtraPremiumView premiumSpamView = findViewById(R.id.premium_number_info_spam);
        this.tariffBackground = findViewById(R.id.tariff_background);
    }
}
