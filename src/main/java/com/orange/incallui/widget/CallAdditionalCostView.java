/*
 * Shows the additional cost of a call from a premium number lookup and tells the caller whether
 * the view should be shown. update picks a message and icon from the lookup and stores it in
 * premiumInfo, which later updateCost calls use to format a per-minute cost into the value text.
 * onFinishInflate must run before either method so the child views are bound.
 */
package com.orange.incallui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orange.labs.dialler.R;
import com.orange.phone.premiumnumber.PremiumNumberInfo;
import com.orange.phone.premiumnumber.PremiumNumberUtils;
import com.orange.phone.widget.ExtraPremiumView;

/**
 * View used display information about the additional cost of the call.
 */
public class CallAdditionalCostView extends LinearLayout {

    private ImageView costImage;
    private TextView costText;
    private TextView costValue;
    private ExtraPremiumView extraPremiumView;

    /**
     * Last lookup accepted by update; updateCost formats its cost text from this value.
     */
    private PremiumNumberInfo premiumInfo;

    public CallAdditionalCostView(Context context) {
        this(context, null, 0);
    }

    public CallAdditionalCostView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CallAdditionalCostView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns VISIBLE or GONE for the caller to apply and never changes this view's own
     * visibility. Branches are tested in order, so a satellite number that also has a tariff gets
     * the satellite text. With the premium feature off, or a lookup that is neither satellite,
     * extra cost nor tariffed, GONE is returned and premiumInfo keeps its earlier value. info must
     * be non-null whenever the feature is on.
     */
    public int update(PremiumNumberInfo info) {
        if (PremiumNumberUtils.isPremiumFeatureOn()) {
            if (info.isSatellite()) {
                premiumInfo = info;
                costImage.setImageResource(R.drawable.ic_premium_alert);
                costText.setText(R.string.callScreen_additionalCost_satellite);
                costValue.setVisibility(GONE);
                return VISIBLE;
            } else if (info.isExtraCost()) {
                premiumInfo = info;
                costImage.setImageResource(R.drawable.ic_premium_alert);
                costText.setText(PremiumNumberUtils.getTypeLabelRes(info));
                costValue.setVisibility(GONE);
                return VISIBLE;
            } else if (info.hasTariff()) {
                premiumInfo = info;
                if (info.isGrey()) {
                    costText.setText(R.string.callScreen_additionalCost_none);
                    costValue.setVisibility(GONE);
                } else if (info.isGreen()) {
                    costText.setText(R.string.callScreen_additionalCost_free);
                    costValue.setVisibility(GONE);
                } else {
                    // Tests premiumInfo, which was just assigned from info above, so the check
                    // applies to the current lookup.
                    if (PremiumNumberUtils.hasTariff(premiumInfo)) {
                        costText.setText(R.string.callScreen_additionalCost);
                        // Fills the value with a cost of 0 until a real per-minute amount arrives
                        // through updateCost.
                        updateCost(0);
                        costValue.setVisibility(VISIBLE);
                    } else {
                        // The cost value view is hidden in this branch.
                        costText.setText(R.string.callScreen_additionalCost_unknown);
                        costValue.setVisibility(GONE);
                    }
                }
                // Set after the text for all three tariff cases (grey, green and other), always
                // from the current lookup.
                costImage.setImageResource(PremiumNumberUtils.getIconRes(info));

                return VISIBLE;
            }
        }

        return View.GONE;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        costImage = findViewById(R.id.call_additional_cost_image);
        costText = findViewById(R.id.call_additional_cost_text);
        costValue = findViewById(R.id.call_additional_cost_value);
        extraPremiumView = findViewById(R.id.extra_premium_view_main);
    }

    /**
     * Does nothing unless the lookup stored by update has a tariff; the amount is in eurocents per
     * minute, as with the 0 passed from update.
     */
    public void updateCost(long costEurocentsPerMinute) {
        if (PremiumNumberUtils.hasTariff(premiumInfo)) {
            costValue.setText(PremiumNumberUtils.formatCost(premiumInfo, costEurocentsPerMinute));
        }
    }

    /**
     * Delegates to the extra premium child bound in onFinishInflate.
     */
    public void setExtraPremiumShown(boolean shown) {
        extraPremiumView.showPotentiallySpam(shown);
    }
}
