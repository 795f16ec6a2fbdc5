/*
 * Checks and recharges the prepaid balance by sending USSD codes through the dialer, for SIMs
 * whose operator has an entry in a static table. Each entry point first looks up the configuration
 * by the SIM operator string. For an unknown operator, showBalance and rechargeBalance do nothing
 * and isSupported returns false. Every request logs an analytics event tagged with the configured
 * MCC before the code is placed as a call using the current sphere's accounts.
 */
package com.orange.phone.dialpad.callbalance;

import android.content.Context;
import android.os.Bundle;

import com.orange.labs.dialler.R;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.dialog.DialogBuilder;
import com.orange.phone.dialog.IndexClickListener;
import com.orange.phone.sphere.SphereManager;
import com.orange.phone.util.InitiateCallUtil;
import com.orange.phone.util.SimOperatorUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CallBalanceHelper {

    /**
     * Keyed by the full SIM operator string, MCC followed by MNC, and filled once in the static
     * block below.
     */
    private static final Map configsByMcc = new HashMap();

    static  {
        List options = new ArrayList();
        options.add(new CallBalanceOption("*770*250#", R.string.ussd_60801_callbalance_star77star250hash, CoreTag.Event.USSD_TOPUP_CALL_ACCOUNT_SOS_CREDIT_250F));
        options.add(new CallBalanceOption("*770*350#", R.string.ussd_60801_callbalance_star77star350hash, CoreTag.Event.USSD_TOPUP_CALL_ACCOUNT_SOS_CREDIT_350F));
        // The key is the full operator string, while the stored mcc keeps only its first three
        // digits, which is the value analytics receives.
        configsByMcc.put("60801", new CallBalanceConfig("#123#", CoreTag.Event.USSD_CALL_ACCOUNT_BALANCE, options, "608"));
    }

    private static CallBalanceConfig findConfig(Context context) {
        String mcc = SimOperatorUtils.getSimOperator(context);
        return (CallBalanceConfig) configsByMcc.get(mcc);
    }

    static void rechargeBalance(Context context) {
        CallBalanceConfig config = findConfig(context);
        if (config != null) {
            List options = config.getOptions();
            int optionsLength = options.size();
            Bundle trackingParams = new Bundle();
            trackingParams.putString("sim_mcc", config.getMcc());
            // A single option is sent directly with no chooser dialog. An empty option list does
            // nothing at all.
            if (optionsLength == 1) {
                CallBalanceOption option = (CallBalanceOption) options.get(0);
                Analytics.getInstance().trackEvent(context, option.getEvent(), trackingParams);
                sendUssd(context, option.getUssd());
            } else if (optionsLength > 1) {
                DialogBuilder dialogBuilder = new DialogBuilder(context);
                dialogBuilder.setTitle(R.string.dialpad_callbalance_recharge_popup_title);
                // Labels are built in the same order as options, so the clicked index selects the
                // matching option.
                List options2 = new ArrayList();
                for (CallBalanceOption callBalanceOption : (List<CallBalanceOption>) options) {
                    options2.add(context.getString(callBalanceOption.getWordingResId()));
                }
                dialogBuilder.setItems(options2, (IndexClickListener) (index) -> {
                    CallBalanceOption call = (CallBalanceOption) options.get(index);
                    Analytics.getInstance().trackEvent(context, call.getEvent(), trackingParams);
                    sendUssd(context, call.getUssd());
                });

                dialogBuilder.build().show();
            }
        }
    }

    public static boolean isSupported(Context context) {
        return findConfig(context) != null;
    }

    static void showBalance(Context context) {
        CallBalanceConfig config = findConfig(context);
        if (config != null) {
            Bundle trackingParams = new Bundle();
            trackingParams.putString("sim_mcc", config.getMcc());
            Analytics.getInstance().trackEvent(context, config.getEvent(), trackingParams);
            sendUssd(context, config.getUssdCode());
        }
    }

    private static void sendUssd(Context context, String ussd) {
        String logInfo = "Sending USSD sequence : " + ussd;
        // Places the USSD string as a call from the dialer, offering the accounts of the current
        // sphere.
        InitiateCallUtil.placeCallFromDialer(context, ussd, false, SphereManager.getInstance().getCurrentSphere().getAccounts(), null);
    }

}
