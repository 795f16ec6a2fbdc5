/*
 * Gates every tracking call before it reaches an analytics backend. isEnabled requires two things:
 * the user's stored opt-in read from AnalyticsSettings, and a config flag set through
 * setConfigEnabled. Each public track method checks isEnabled and returns quietly when it is
 * false; otherwise it forwards to the matching abstract underscore hook that a subclass
 * implements. setDataCollectionState is not gated this way and always reaches its hook.
 * AnalyticsSettings.init must have run first, because its instance is read directly each time.
 */
package com.orange.phone.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public abstract class AbstractAnalytics {

    protected static final String TAG = "Analytics";

    /**
     * Starts false, so nothing is tracked until setConfigEnabled(true) has been called, whatever
     * the user chose.
     */
    private boolean mConfigEnabled;

    protected abstract void _setDataCollectionState(Context context, boolean enable);
    protected abstract void _trackError(Context context, Tag.Error e,
                                        Bundle extras);
    protected abstract void _trackEvent(Context context, Tag.Event event, Bundle extras);
    protected abstract void _trackNonFatalError(Exception exception);
    protected abstract void _trackUserActivityInViaClass(Context context,
                                                         Class<? extends Object> activityClass,
                                                         Tag.Activity activity, Bundle extras);
    protected abstract void _trackUserActivityOutViaClass(Class<? extends Object> activityClass);
    protected abstract void trackAttribute(Context context, Tag.Attribute attribute, Object attributeValue);

    public boolean isEnabled() {
        // Both flags must be true: a user opt-in of true with a config flag of false still gives
        // false.
        return AnalyticsSettings.getInstance().isAnalyticsEnabledByUser() && mConfigEnabled;
    }

    public void setConfigEnabled(boolean configEnabled) {
        this.mConfigEnabled = configEnabled;
    }

    public void setDataCollectionState(Context context, boolean enable) {
        boolean enableUserSetting = AnalyticsSettings.getInstance().isAnalyticsEnabledByUser();

        String msg = "setDataCollectionState, service enabled? " + enable + " userEnabled? " + enableUserSetting;
        // The backend receives the AND of the service flag and the user setting: enable=true with
        // the user opted out passes false, so collection stays off.
        _setDataCollectionState(context, enable && enableUserSetting);
    }

    public void trackError(Context context, Tag.Error e, Bundle extras) {
        if (!isEnabled()) {
            return;
        }

        String strEvent = "";

        strEvent = "Error " + e + " Extras: " + extras;

        _trackError(context, e, extras);
    }

    public void trackEvent(Context context, Tag.Event event) {
        // Passes a fresh empty Bundle, so subclass hooks that add parameters to extras always get
        // a non-null bundle of their own.
        trackEvent(context, event, new Bundle());
    }

    public void trackNonFatalError(Exception exception) {
        if (!isEnabled()) {
            return;
        }

        _trackNonFatalError(exception);
    }

    public void trackUserActivityIn(Context context, Activity activity, Tag.Activity activityEnum) {
        trackUserActivityIn(context, activity, activityEnum, new Bundle());
    }

    public void trackUserActivityOut(Activity activity) {
        // Only the runtime class of the activity is passed on, so the exit hook never sees the
        // Activity instance itself.
        trackUserActivityOutViaClass(activity.getClass());
    }

    private void trackUserActivityOutViaClass(Class<? extends Object> activityClass) {
        if (!isEnabled()) {
            String msg = String.format("Don't track activity (%s) cause not enabled", activityClass.toString());
            return;
        }

        String strEvent = "Exit activity " + activityClass.getName();

        _trackUserActivityOutViaClass(activityClass);
    }

    /**
     * The overload that carries extras does the gating; the two-argument form above only supplies
     * an empty bundle and delegates here.
     */
    public void trackEvent(Context context, Tag.Event event, Bundle extras) {
        if (!isEnabled()) {
            String msg = String.format("Don't track event (%s) cause not enabled", event.toString());
            return;
        }

        String strEvent = "Event " + event + " Extras: " + extras;

        _trackEvent(context, event, extras);
    }

    /**
     * Hands the hook the activity's runtime class along with the tag enum; the hook gets no
     * Activity object.
     */
    public void trackUserActivityIn(Context context, Activity activity, Tag.Activity activityEnum, Bundle extras) {
        if (!isEnabled()) {
            String msg = String.format("Don't track activity (%s) cause not enabled", activityEnum.toString());
            return;
        }

        String strEvent = "Enter activity " + activity.getClass().getName() + ":" + activityEnum + ", Extras: " + extras;

        _trackUserActivityInViaClass(context, activity.getClass(), activityEnum, extras);
    }


}
