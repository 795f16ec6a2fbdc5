/*
 * Holds the alias service settings: durations, billing product ids, redirect number, subscription
 * URL, deprecation flag, number sets and sync period. The constructor reads the last saved values
 * from shared preferences. parseJson replaces them from a server JSON object, writes them back
 * under the same keys, and then tells the shared static listener either that the client is
 * deprecated or that config is available, with a changed flag. State changes go through
 * setStateWithReason so the listener also hears the old and new states, and isEnabled is false
 * whenever deprecated is set.
 */
package com.orange.phone.settings.multiservice;

import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Alias configuration
 */
public class AliasConfig extends ServiceBase {

    /**
     * Product ids used only when no saved set exists yet.
     */
    private static final Set DEFAULT_PRODUCT_IDS = new HashSet<>(Arrays.asList("alias_msisdn1",
            "alias_msisdn2", "alias_msisdn3", "alias_msisdn4", "alias_msisdn5"));

    private static final Boolean DEFAULT_DEPRECATED = false;
    private static final String DEFAULT_SUBSCRIPTION_URL = null;
    private static final Set DEFAULT_OUTBOUND_NUMBERS = null;
    private static final Set DEFAULT_INBOUND_NUMBERS = null;

    /**
     * Held in milliseconds; the constructor default is 90 days, while parseJson converts it from
     * minutes.
     */
    private long freemiumDurationMs;
    /**
     * Held in milliseconds; the default is seven days, and parseJson converts it from days.
     */
    private long gracePeriodMs;
    private long checkServicePeriodicity;
    private Set inAppBillingProductIds;

    private String redirectNumber;
    private String subscriptionUrl;
    private Boolean deprecated;
    private Set outboundNumbers;
    private Set inboundNumbers;

    /**
     * Static, so a single listener is shared by every instance and setListener replaces it for
     * all.
     */
    private static ServiceStateListener listener;

    AliasConfig(SharedPreferences prefs) {

        super(prefs, "AliasConfig");

        // Saved values are already in milliseconds because parseJson stores the converted values
        // under these keys.
        freemiumDurationMs = prefs.getLong("Alias_freemiumDurationMn",
                TimeUnit.DAYS.toMillis(90));

        gracePeriodMs = prefs.getLong("Alias_gracePeriodDays",
                TimeUnit.DAYS.toMillis(7));

        inAppBillingProductIds = prefs.getStringSet("Alias_inAppBillingProductIds",
                DEFAULT_PRODUCT_IDS);

        redirectNumber = prefs.getString("Alias_redirectNumber", "0969761010");

        deprecated = prefs.getBoolean("Alias_deprecated", DEFAULT_DEPRECATED);
        subscriptionUrl = prefs.getString("Alias_subscriptionUrl", DEFAULT_SUBSCRIPTION_URL);
        outboundNumbers = prefs.getStringSet("Alias_outboundNumbers", DEFAULT_OUTBOUND_NUMBERS);
        inboundNumbers = prefs.getStringSet("Alias_inboundNumbers", DEFAULT_INBOUND_NUMBERS);

        // The default is 24*60*60*1000 = 86,400,000 ms, which is one day.
        checkServicePeriodicity = prefs.getLong("Alias_checkServicePeriodicity", 24 * 60 * 60 * 1000);

        String logMessage = "AliasConfig SubscriptionUrl=" + subscriptionUrl;
    }

    /**
     * A SIM-ready disable happens only if a listener exists and approves it; any other reason
     * disables at once.
     */
    public void disableForReason(ServiceConfig.StateChangeReason reason) {
        if (reason == ServiceConfig.StateChangeReason.SIM_READY
                && (listener == null || !listener.canChangeState(reason))) {
            return;
        }
        setStateWithReason(ServiceConfig.State.DISABLED, reason);
    }

    @Override
    public boolean isEnabled() {
        // Deprecation overrides the base state: a deprecated config reports disabled even if its
        // state is enabled.
        return super.isEnabled() && !isDeprecated();
    }

    public long getSyncPeriodMillis() {
        return checkServicePeriodicity;
    }

    public String getAliasNumber() {
        return redirectNumber;
    }

    public String getSubscriptionUrl() {
        return subscriptionUrl;
    }

    public boolean isDeprecated() {
        // Safe to unbox because the constructor and parseJson both assign this from a primitive
        // boolean.
        return deprecated;
    }

    /**
     * Clears only the subscription URL, both in memory and in preferences; every other field keeps
     * its value.
     */
    public void reset(){
        subscriptionUrl = null;

        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("Alias_subscriptionUrl", subscriptionUrl);
        ed.apply();
    }

    /**
     * Null-aware inequality: two nulls count as equal, and null against a value counts as
     * different.
     */
    private boolean valuesDiffer(Object a, Object b) {
        if(a != null) {
            return ! a.equals(b);

        } else {    // a == null
            return b != null;
        }
    }

    @Override
    public void parseJson(JSONObject json) {
        // A JSONException while reading an array entry skips the rest of the method, including the
        // save and super.parseJson; fields already assigned keep their new values.
        try {
            if (json != null) {
                // Minutes to milliseconds: the default 90 days is 129,600 minutes, and 129,600 ×
                // 60,000 gives 7,776,000,000 ms; the long multiplier keeps this from overflowing
                // an int.
                freemiumDurationMs = json.optInt("freemiumDurationMn", (int) TimeUnit.DAYS.toMinutes(90)) * TimeUnit.MINUTES.toMillis(1);
                // Days to milliseconds: the default 7 × 86,400,000 gives 604,800,000 ms.
                gracePeriodMs = json.optInt("gracePeriodDays", (int) TimeUnit.DAYS.toDays(7)) * TimeUnit.DAYS.toMillis(1);

                // A fresh set is built on each parse, so a missing array leaves the set empty
                // rather than restoring the default ids.
                inAppBillingProductIds = new HashSet<>();
                JSONArray iabProductIds = json.optJSONArray("inAppBillingProductIds");
                if (iabProductIds != null) {
                    for (int i = 0; i < iabProductIds.length(); i++) {
                        inAppBillingProductIds.add(iabProductIds.getString(i));
                    }
                }

                redirectNumber = json.optString("redirectNumber", "0969761010");

                Boolean prevDeprecated = deprecated;
                // Only the exact reason "client_deprecated" marks the config deprecated; a missing
                // reason gives false.
                deprecated = isDeprecatedReason(json.optString("reason", ""));

                // The values before parsing are kept so the change check below can compare them.
                String prevSubscriptionUrl = subscriptionUrl;
                subscriptionUrl = json.optString("subscriptionUrl", DEFAULT_SUBSCRIPTION_URL);
                outboundNumbers = new HashSet<>();
                JSONArray outNums = json.optJSONArray("outboundNumbers");
                if (outNums != null) {
                    for (int i = 0; i < outNums.length(); i++) {
                        outboundNumbers.add(outNums.getString(i));
                    }
                }
                inboundNumbers = new HashSet<>();
                JSONArray inNums = json.optJSONArray("inboundNumbers");
                if (inNums != null) {
                    for (int i = 0; i < inNums.length(); i++) {
                        inboundNumbers.add(inNums.getString(i));
                    }
                }

                checkServicePeriodicity = json.optLong("checkServicePeriodicity", 24 * 60 * 60 * 1000);

                // Save to preferences
                SharedPreferences.Editor ed = prefs.edit();
                ed.putLong("Alias_freemiumDurationMn", freemiumDurationMs);
                ed.putLong("Alias_gracePeriodDays", gracePeriodMs);
                ed.putStringSet("Alias_inAppBillingProductIds", inAppBillingProductIds);
                ed.putString("Alias_redirectNumber", redirectNumber);
                ed.putBoolean("Alias_deprecated", deprecated);
                ed.putString("Alias_subscriptionUrl", subscriptionUrl);
                ed.putStringSet("Alias_outboundNumbers", outboundNumbers);
                ed.putStringSet("Alias_inboundNumbers", inboundNumbers);
                ed.putLong("Alias_checkServicePeriodicity", checkServicePeriodicity);
                // apply writes asynchronously, while the in-memory fields already hold the new
                // values.
                ed.apply();

                // Only the deprecation flag and the subscription URL count as a change; updates to
                // other fields leave changed false.
                boolean changed = valuesDiffer(prevDeprecated, deprecated) ||
                        valuesDiffer(prevSubscriptionUrl, subscriptionUrl);

                // A deprecated JSON with exactly one key is reported as deprecation. For example,
                // {"reason":"client_deprecated"} has length 1 and triggers onDeprecated, while any
                // extra key leads to onConfigAvailable instead.
                if (deprecated && json.length() == 1) {
                    if (listener != null) {
                        listener.onDeprecated();
                    }
                } else {
                    String logMessage = "Alias config available (changed=" + changed + ")";

                    if (listener != null) {
                        listener.onConfigAvailable(changed);
                    }
                }
            }

            // Runs even when json is null, so the base class still sees the call.
            super.parseJson(json);

        } catch (JSONException ignore) {
        }
    }

    private boolean isDeprecatedReason(String reason) {
        return "client_deprecated".equals(reason);
    }

    @Override
    public void setStateWithReason(final ServiceConfig.State state, final ServiceConfig.StateChangeReason reason) {
        // Read before super changes the state so the listener receives the previous value.
        final ServiceConfig.State oldState = this.state;
        super.setStateWithReason(state, reason);

        if (listener != null) {
            listener.onStateChanged(oldState, state, reason);
        }
    }

    public void setListener(ServiceStateListener listener) {
        AliasConfig.listener = listener;
    }


}
