/*
 * This activity runs the trust badge screen. It builds a TrustBadgeModel, passes the model's
 * elements and terms to the TrustBadgeManager singleton, registers itself for callbacks, and
 * restores element statuses from the default shared preferences. Toggle callbacks in a(...) update
 * the analytics or phone number sending settings, along with the model's statuses and
 * descriptions. On an improvement toggle it also registers itself on the analytics service, whose
 * state changes then enable or disable the improvement element. Both callbacks end in q();
 * onDestroy removes the service listener.
 */
package com.orange.phone.trustBadge;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import com.orange.essentials.otb.OtbActivity;
import com.orange.essentials.otb.manager.TrustBadgeManager;
import com.orange.essentials.otb.manager.a_2;
import com.orange.essentials.otb.model.TrustBadgeElement;
import com.orange.essentials.otb.model.type.GroupType;
import com.orange.essentials.otb.model.type.UserPermissionStatus;
import com.orange.labs.dialler.R;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.AnalyticsSettings;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.contact.ContactCheckerJob;
import com.orange.phone.dialog.DialogBuilder;
import com.orange.phone.settings.SendPhoneNumberPermissionManager;
import com.orange.phone.settings.multiservice.MultiServiceConfig;
import com.orange.phone.settings.multiservice.ServiceConfig;
import com.orange.phone.settings.multiservice.StateListener;
import com.orange.phone.themes.activity.RestartActivity;

import java.util.List;

public class TrustBadgeActivity extends OtbActivity implements a_2, StateListener {

    private static final String TAG = TrustBadgeActivity.class.getSimpleName();

    /**
     * This is set in onCreate. Both callbacks need it, and they also need getElements to have run
     * so that the improvement and phone number elements exist.
     */
    private TrustBadgeModel trustBadgeModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(TrustBadgeActivity.this);
        trustBadgeModel = new TrustBadgeModel(getApplicationContext());

        TrustBadgeManager.INSTANCE.a(getApplicationContext(), trustBadgeModel.getElements(), trustBadgeModel.getTerms());
        TrustBadgeManager.INSTANCE.a();
        // The cast selects the overload that takes a_2; this activity implements a(...) below.
        TrustBadgeManager.INSTANCE.a((a_2) this);

        for (TrustBadgeElement e : (List<TrustBadgeElement>) TrustBadgeManager.INSTANCE.m()) {
            // Statuses are restored from the default shared preferences, keyed by g(), for each
            // element whose j() is true. The improvement program and OTHER groups are skipped,
            // because the model sets their statuses from analytics settings and the phone number
            // permission manager. A missing preference counts as granted.
            if (e.j() && e.f() != GroupType.IMPROVEMENT_PROGRAM && e.f() != GroupType.OTHER) {
                e.a((sharedPrefs.getBoolean(e.g(), true))
                        ? UserPermissionStatus.GRANTED : UserPermissionStatus.NOT_GRANTED);
            }
        }

        Analytics.getInstance().trackUserActivityIn(getApplicationContext(), this, CoreTag.Activity.TRUST_BADGE);
    }

    @Override
    protected void onDestroy() {
        // This removes the registration that a(...) adds on each improvement toggle.
        MultiServiceConfig.getInstance().analyticsService.removeListener(this);
        Analytics.getInstance().trackUserActivityOut(this);
        super.onDestroy();
    }

    @Override
    public void a(TrustBadgeElement element, boolean isActive, AppCompatActivity appCompatActivity) {
        if (element.f() == GroupType.IMPROVEMENT_PROGRAM) {
            if (!isActive) {
                // The deactivation event is tracked before analytics is turned off below. On the
                // enabling branch, the activation event is tracked only after analytics is turned
                // on.
                Analytics.getInstance().trackEvent(this, CoreTag.Event.DEACTIVATE_ANALYTICS);
                trustBadgeModel.setImprovementStatus(UserPermissionStatus.NOT_GRANTED);
                trustBadgeModel.getImprovementElement().a(getApplicationContext().getString(R.string.otb_main_data_improvement_program_desc_disabled));
                AnalyticsSettings.getInstance().setAnalyticsEnabledByUser(false);
                // The activity is registered as a listener, once, each time the improvement setting
                // is toggled.
                MultiServiceConfig.getInstance().analyticsService.removeListener(this);
                MultiServiceConfig.getInstance().analyticsService.addListener(this);
                RestartActivity.restart(this, this);
            } else {
                AnalyticsSettings.getInstance().setAnalyticsEnabledByUser(true);
                MultiServiceConfig.getInstance().analyticsService.removeListener(this);
                MultiServiceConfig.getInstance().analyticsService.addListener(this);
                Analytics.getInstance().trackEvent(this, CoreTag.Event.ACTIVATE_ANALYTICS);
                trustBadgeModel.setImprovementStatus(UserPermissionStatus.GRANTED);
                trustBadgeModel.getImprovementElement().a(getApplicationContext().getString(R.string.otb_main_data_improvement_program_desc));
            }
        } else {
            // Other elements are matched by comparing their g() value with the phone number
            // permission title. A toggle of any other element changes nothing here before q()
            // runs.
            if (element.g().equals(getApplicationContext().getString(R.string.otb_send_phone_number_permission_title))) {
                if (!isActive) {
                    Analytics.getInstance().trackEvent(this, CoreTag.Event.TRUSTBADGE_DEACTIVATE_CORRESPONDENT_PHONE_NUMBER_PERMISSION);
                    trustBadgeModel.setPhoneNumberStatus(UserPermissionStatus.NOT_GRANTED);
                    trustBadgeModel.getPhoneNumberElement().a(getApplicationContext().getString(R.string.otb_send_phone_number_permission_refused_explanation));
                    DialogBuilder builder = new DialogBuilder(this);
                    builder.setMessage(R.string.otb_send_phone_number_permission_refused_popup_text);
                    builder.setPositiveButton(R.string.btn_ok, null);
                    builder.create().show();
                    SendPhoneNumberPermissionManager.getInstance(this).setPermission(false);
                } else {
                    Analytics.getInstance().trackEvent(this, CoreTag.Event.TRUSTBADGE_ACTIVATE_CORRESPONDENT_PHONE_NUMBER_PERMISSION);
                    trustBadgeModel.setPhoneNumberStatus(UserPermissionStatus.GRANTED);
                    trustBadgeModel.getPhoneNumberElement().a(getApplicationContext().getString(R.string.otb_send_phone_number_permission_granted_explanation));
                    SendPhoneNumberPermissionManager.getInstance(this).setPermission(true);
                    // Granting also schedules the contact checker job after a delay; refusing
                    // schedules nothing.
                    ContactCheckerJob.scheduleDelayed(this);
                }
            }
        }
        q();
    }

    /**
     * The analytics service changed state: the improvement toggle is offered only while it is
     * enabled.
     */
    @Override
    public void onStateChanged(ServiceConfig.State state) {
        trustBadgeModel.getImprovementElement().a(state == ServiceConfig.State.ENABLED);
        // Here q() is posted through runOnUiThread, unlike the direct call at the end of a(...).
        runOnUiThread(this::q);
    }
}
