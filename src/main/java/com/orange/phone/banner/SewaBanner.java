package com.orange.phone.banner;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.orange.labs.dialler.R;
import com.orange.phone.BannerHelper;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.analytics.Tag;
import com.orange.phone.dialpad.DialpadActivity;
import com.orange.phone.settings.DefaultAppProblemManager;
import com.orange.phone.settings.DialerPreferences;
import com.orange.phone.util.SimOperatorUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Banners keyed by SIM operator code; operators not in the map never get a banner.
 */
public final class SewaBanner {
    private static final Map BANNERS;
    static {
        // Both entries require at least 2 calls and use a 90-day window: 90 × 24 × 60 × 60 × 1000
        // = 7,776,000,000 ms.
        BANNERS = new HashMap();
        //M Sawa
        BANNERS.put("61002", new SewaBannerConfig(
                R.string.sewa_mali_subscribe_ussd,
                R.drawable.img_sawa,
                R.string.sewa_banner_title,
                R.string.sewa_banner_secondary_text,
                2,
                90L * 24 * 60 * 60 * 1000
        ));
        //Giga Data Cameroun
        BANNERS.put("62402", new SewaBannerConfig(
                R.string.giga_data_cameroun_subscribe_ussd,
                R.drawable.img_gigadata,
                R.string.giga_data_banner_title,
                R.string.giga_data_banner_secondary_text,
                2,
                90L * 24 * 60 * 60 * 1000
        ));
    }

    /**
     * Check if the timer has expired : from the first moment the banner has been displayed.
     *
     * @param simOperator SIM operator related to the banner.
     * @param precisionMs Duration of debounce.
     * @return Whether the timer has expired.
     */
    private static boolean isTimerExpired(String simOperator, long precisionMs) {
        // Expired only once a first appearance is recorded; -1 means the banner has not been shown
        // yet, so it is never expired.
        DialerPreferences prefs = DialerPreferences.getInstance();
        long firstAppearanceTimestamp = prefs.getSewaBannerFirstAppearanceTimestamp(simOperator);
        // Check if time limit has been surpassed (equality is validation)
        return (firstAppearanceTimestamp != -1 &&
                (System.currentTimeMillis() - firstAppearanceTimestamp) >= precisionMs);
    }

    /**
     * Check if the application can display a banner.
     *
     * @param context Context of the application.
     * @return Display conditions state.
     */
    public static boolean shouldShowBanner(Context context) {
        // Shown when not closed, enough calls were made with the app as default, and the window
        // since first appearance has not run out.
        boolean result = false;
        String simOperator = SimOperatorUtils.getSimOperator(context);
        if (!BANNERS.containsKey(simOperator)) {
            return result;
        }

        SewaBannerConfig sewaBannerConfig = (SewaBannerConfig)BANNERS.get(simOperator);
        DialerPreferences prefs = DialerPreferences.getInstance();

        // Check if banner is dismissed
        if (!prefs.isSewaBannerClosed(simOperator)
                && sewaBannerConfig != null
                && DefaultAppProblemManager.getInstance(context).getCallsMadeFromAppBeingDefault() >= sewaBannerConfig.getMinValue()
                // Check if time limit has been surpassed
                && !isTimerExpired(simOperator, sewaBannerConfig.getCooldownMillis())) {
            result = true;
        }

        return result;
    }

    private static void trackBannerEvent(Context context, Tag.Event event, String simOperator, String ussd) {
        Bundle bundle = new Bundle();
        bundle.putString("country_codes", simOperator);
        bundle.putString("code", ussd);
        Analytics.getInstance().trackEvent(context, event, bundle);
    }

    /**
     * Inflates the sewa header layout of the current SIM operator into the given view group.
     * @param context Context used for resources and analytics.
     * @param inflater Inflater of the header layout.
     * @param viewGroup Parent receiving the header.
     */
    public static void addBanner(Context context, LayoutInflater inflater, ViewGroup viewGroup) {
        String simOperator = SimOperatorUtils.getSimOperator(context);
        if (!BANNERS.containsKey(simOperator)) {
            return;
        }

        SewaBannerConfig sewaBannerConfig = (SewaBannerConfig)BANNERS.get(simOperator);

        // Inflating with a parent attaches the header and returns the parent, so the lookups below
        // search the whole group.
        View v = inflater.inflate(R.layout.od_sewa_header_layout, viewGroup);

        ImageView imageView = v.findViewById(R.id.sewa_header_app_picture);
        imageView.setImageResource(sewaBannerConfig.getImageResId());
        TextView title = v.findViewById(R.id.sewa_header_title);
        title.setText(sewaBannerConfig.getTitleResId());
        TextView summary = v.findViewById(R.id.sewa_header_summary);
        summary.setText(sewaBannerConfig.getSummaryResId());

        v.findViewById(R.id.sewa_header_dismiss).setOnClickListener((View view) -> {
            trackBannerEvent(context, CoreTag.Event.SEWA_LIKE_BANNER_CLOSED, simOperator, context.getString(sewaBannerConfig.getUssdResId()));
            DialerPreferences.getInstance().setSewaBannerClosed(simOperator, true);
            BannerHelper.removeBanner(viewGroup);
        });

        // Subscribing also marks the banner closed, so it is not shown again after the USSD code
        // is dialled.
        v.findViewById(R.id.sewa_header_subscribe_btn).setOnClickListener((View view) -> {
            String ussd = context.getString(sewaBannerConfig.getUssdResId());
            trackBannerEvent(context, CoreTag.Event.SEWA_LIKE_BANNER_SUBSCRIBE,simOperator, ussd);
            DialerPreferences.getInstance().setSewaBannerClosed(simOperator, true);
            DialpadActivity.startWithNumber(context, ussd);
        });

        // Set banner starting timestamp if not yet configured
        DialerPreferences prefs = DialerPreferences.getInstance();
        // The window starts at the first display only; later displays keep the original timestamp.
        if (prefs.getSewaBannerFirstAppearanceTimestamp(simOperator) == -1) {
            prefs.setSewaBannerFirstAppearanceTimestamp(simOperator, System.currentTimeMillis());
        }
    }

    /**
     * Resets the timer for a particular SEWA banner based on the simoperator
     *
     * @param context - Application context
     */
    public static void resetBannerTimer(Context context) {
        // Restarts the window only for a banner that is shown, still inside its window and not
        // closed; expired or unshown banners are left alone.
        final DialerPreferences prefs = DialerPreferences.getInstance();
        String simOperator = SimOperatorUtils.getSimOperator(context);
        if (!BANNERS.containsKey(simOperator)) {
            return;
        }

        SewaBannerConfig sewaBannerConfig = (SewaBannerConfig)BANNERS.get(simOperator);
        long firstAppearanceTimestamp = DialerPreferences.getInstance()
                .getSewaBannerFirstAppearanceTimestamp(simOperator);
        if ((sewaBannerConfig != null)
                && (firstAppearanceTimestamp != -1)
                && ((System.currentTimeMillis() - firstAppearanceTimestamp)
                < sewaBannerConfig.getCooldownMillis())
                && !prefs.isSewaBannerClosed(simOperator)) {
            prefs.setSewaBannerFirstAppearanceTimestamp(simOperator, System.currentTimeMillis());
        }

    }

}
