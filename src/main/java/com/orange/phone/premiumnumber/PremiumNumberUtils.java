package com.orange.phone.premiumnumber;

import android.text.TextUtils;

import com.orange.labs.dialler.R;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.analytics.Tag;
import com.orange.phone.settings.multiservice.MultiServiceConfig;
import com.orange.phone.settings.multiservice.ServiceBase;

import java.util.Locale;

public final class PremiumNumberUtils {
    /**
     * Indicates if a premium service is defined
     * @return true if a premium service is defined and enabled
     */
    public static boolean isPremiumEnabled() {
        ServiceBase multiServiceEntry = MultiServiceConfig.getInstance().premiumNumberService;
        return multiServiceEntry != null && multiServiceEntry.isEnabled();
    }

    /**
     * Indicates if the premium feature is ON
     * @return true if the premium feature is on
     */
    public static boolean isPremiumFeatureOn() {
        return isPremiumFeatureActive();
    }

    /**
     * Indicates if the premium feature is Active
     * @return true is the premium feature is active
     */
    public static boolean isPremiumFeatureActive() {
        return isPremiumEnabled();
    }

    /**
     * Get the lable string to use for a specific type of premium
     * @param info The premium info
     * @return The lable string to display
     */
    public static int getTypeLabelRes(PremiumNumberInfo info) {
        return "extraCost".equalsIgnoreCase(info.category) ?
                R.string.premiumNumbers_type_extra_cost : R.string.premiumNumbers_type_possible_extra_cost;
    }

    /**
     * Order matters: satellite wins over extra cost, which wins over the colour checks; numbers
     * not for France are always tagged blue.
     */
    static Tag.Event getTagEvent(PremiumNumberInfo info) {
        Tag.Event result = CoreTag.Event.PREMIUM_NUMBER_BLUE;

        if (info.isSatellite()) {
            result = CoreTag.Event.SATELLITE_NUMBER;
        } else if (info.isExtraCost()) {
                // Here only the category string separates certain extra cost from possible extra
                // cost.
                result = "extraCost".equalsIgnoreCase(info.category) ?
                    CoreTag.Event.PREMIUM_NUMBER_UNKNOWN_EXTRA_COST : CoreTag.Event.PREMIUM_NUMBER_UNKNOWN_POSSIBLE_EXTRA_COST;
        } else if (!info.isForFrance) {
            result = CoreTag.Event.PREMIUM_NUMBER_BLUE;
        } else if(info.isRaspberry()) {
            result = CoreTag.Event.PREMIUM_NUMBER_PURPLE;
        }else if(info.isGrey()) {
            result = CoreTag.Event.PREMIUM_NUMBER_GREY;
        } else if(info.isGreen()){
            result = CoreTag.Event.PREMIUM_NUMBER_GREEN;
        }

        return result;
    }

    /**
     * Indicates if tariff costs has to be displayed.
     * @param info Premium info
     * @return True if the tariff section should be display
     */
    public static boolean hasTariff(PremiumNumberInfo info) {
        // Satellite and extra-cost numbers never show tariffs; otherwise a tariff text is needed
        // plus either raspberry status or a complete per-minute or fixed-fee slice and price pair.
        return info != null &&
                (!TextUtils.isEmpty(info.tariff) && !info.isSatellite() && !info.isExtraCost())
                && (info.isRaspberry() || (info.perMinSlices != null && info.perMinPrices != null)
                || (info.fixedFeeSlices != null && info.fixedFeePrices != null));
    }

    /**
     * Colour badges apply only to numbers for France; all others keep the default colour.
     */
    static int getBadgeColor(PremiumNumberInfo info) {
        int idColor = R.color.cbg_05;
        if (info.isForFrance) {
            if (info.isRaspberry()) {
                idColor = R.color.cPremium_02;
            } else if(info.isGrey()){
                idColor = R.color.cPremium_03;
            }else if(info.isGreen()) {
                idColor = R.color.cPremium_01;
            }
        }
        return idColor;
    }

    /**
     * Return the correct icon drawable resource
     * @param info Premium info
     * @return the correct ressource
     */
    public static int getIconRes(PremiumNumberInfo info) {
        int idRes = R.drawable.ic_premium;

        // The satellite alert icon is chosen regardless of the France flag.
        if (info.isSatellite()) {
            idRes = R.drawable.ic_premium_alert;
        } else if (info.isForFrance) {
            if (info.isRaspberry()) {
                idRes = R.drawable.ic_premium_purple;
            } else if (info.isGrey()) {
                idRes = R.drawable.ic_premium_grey;
            } else if(info.isGreen()) {
                idRes = R.drawable.ic_premium_green;
            }
        }

        return idRes;
    }

    /**
     * Get the recent badge drawable ressources
     * @param info Premium info
     * @return The correct drawable ressources
     */
    public static int getRecentBadgeRes(PremiumNumberInfo info) {
        int idRes = R.drawable.ic_recent_badge_premium;
        if (info.isForFrance) {
            if (info.isRaspberry()) {
                idRes = R.drawable.ic_recent_badge_premium_violet;
            } else if (info.isGrey()) {
                idRes = R.drawable.ic_recent_badge_premium_grey;
            } else if(info.isGreen()) {
                idRes = R.drawable.ic_recent_badge_premium_green;
            }
        }
        return idRes;
    }

    /**
     * Format in a readable way a cost for corresponding duration
     * @param mPremium Premium info
     * @param duration Duration in milliseconds
     * @return A readable string indicating the cost
     */
	public static String formatCost(PremiumNumberInfo mPremium, long duration) {
		double totalCost = 0.0;

        // A zero or negative duration yields a cost of 0.00 in the number's currency.
        if (duration > 0) {
            if (mPremium.hasPricedSlices()){
                // Priced-slice billing charges per started increment using only the first
                // per-minute price.
                totalCost = computeSegmentCost(duration, mPremium.incrementCost, mPremium.perMinPrices[0]);
            } else {
                // Compute per minute price if any
                if (mPremium.perMinSlices != null) {
                    for (int i = 0; i < mPremium.perMinSlices.length; i++) {
                        double segmentCost;
                        if (i == 0) {
                            // Slices are cumulative end times in seconds and prices are per
                            // minute; e.g. slices {60,180}, prices {1.0,0.5}, duration 120000 ms
                            // gives 60000*1.0/60000 + (120000-60000)*0.5/60000 = 1.5.
                            segmentCost = Math.min(duration, (mPremium.perMinSlices[i] * 1000L)) * mPremium.perMinPrices[i];
                        } else {
                            // The upper bound is clamped to the duration, so only the elapsed part
                            // of the current slice is charged.
                            segmentCost = ((Math.min(duration, (mPremium.perMinSlices[i] * 1000L)) - (mPremium.perMinSlices[i - 1] * 1000L)) * mPremium.perMinPrices[i]);
                        }
                        totalCost += segmentCost / (1000 * 60);

                        // Stops once the duration falls inside the current slice; later slices are
                        // never charged.
                        if (duration <= (mPremium.perMinSlices[i] * 1000L)) {
                            break;
                        }
                    }
                }

                // Compute fixed fee price if any
                if (mPremium.fixedFeeSlices != null) {
                    for (int i = 0; i < mPremium.fixedFeeSlices.length; i++) {
                        // Only the first fixed-fee slice whose end is at or after the duration
                        // applies; calls longer than every slice get no fixed fee.
                        if (duration <= (mPremium.fixedFeeSlices[i] * 1000L)) {
                            totalCost += mPremium.fixedFeePrices[i];
                            break;
                        }
                    }
                }
            }
		}

		return String.format(Locale.getDefault(), "%.2f%s", totalCost, mPremium.getCurrency());
	}

    private static double computeSegmentCost(long duration, int inc, double value) {
        // Integer division counts completed increments and adds one, so a started increment is
        // charged in full; e.g. 65000 ms with a 60 s increment charges 2 times the value. The int
        // cast can overflow above about 24 days.
        return value * ((int)duration / (inc * 1000) + 1);
	}
}
