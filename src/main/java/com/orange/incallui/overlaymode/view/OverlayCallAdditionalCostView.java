/*
 * Fills the overlay's additional-cost row with an icon and label for a premium-rate number and
 * returns the visibility the caller should apply, rather than setting it itself. The child views
 * are found in onFinishInflate, so updateCostDisplay must be called only after inflation.
 */
package com.orange.incallui.overlaymode.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orange.labs.dialler.R;
import com.orange.phone.premiumnumber.PremiumNumberInfo;
import com.orange.phone.premiumnumber.PremiumNumberUtils;

public class OverlayCallAdditionalCostView extends LinearLayout {
    private ImageView costImage;
    private TextView costText;

    public OverlayCallAdditionalCostView(Context context) {
        this(context, null, 0);
    }

    public OverlayCallAdditionalCostView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverlayCallAdditionalCostView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        costImage = findViewById(R.id.call_additional_cost_image);
        costText = findViewById(R.id.call_additional_cost_text);
    }

    /**
     * Branches are tried in order: satellite, then extra cost, then any non-empty tariff; a number
     * that is both satellite and extra cost gets the satellite text. When the premium feature is
     * off or no branch matches, it returns GONE and leaves both views as they were.
     */
    public int updateCostDisplay(PremiumNumberInfo numberInfo) {
        if (PremiumNumberUtils.isPremiumFeatureOn()) {
            if (numberInfo.isSatellite()) {
                costImage.setImageResource(R.drawable.ic_premium_alert);
                costText.setText(R.string.callScreen_additionalCost_satellite);
                return View.VISIBLE;
            } else if (numberInfo.isExtraCost()) {
                costImage.setImageResource(PremiumNumberUtils.getIconRes(numberInfo));
                costText.setText(PremiumNumberUtils.getTypeLabelRes(numberInfo));
                return View.VISIBLE;
            } else if (!TextUtils.isEmpty(numberInfo.tariff)) {
                if (numberInfo.isGrey()) {
                    costText.setText(R.string.callScreen_additionalCost_none);
                } else if (numberInfo.isGreen()) {
                    costText.setText(R.string.callScreen_additionalCost_free);
                } else if (PremiumNumberUtils.hasTariff(numberInfo)) {
                    costText.setText(numberInfo.tariff);
                } else {
                    costText.setText(R.string.callScreen_additionalCost_unknown);
                }
                costImage.setImageResource(PremiumNumberUtils.getIconRes(numberInfo));
                return View.VISIBLE;
            }
        }
        return View.GONE;
    }
}
