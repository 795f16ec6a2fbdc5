/*
 * Specializes the call log fragment for voicemails: it fixes the filter to voicemail-type calls,
 * swaps in a voicemail adapter and empty-screen resources, and replaces the parent's account count
 * query and mark-as-old step with a voicemail count query and a service request. On activity
 * creation it installs its own settings listener and, once the first-use check passes, watches
 * voicemail status changes; onDestroy removes both before the parent's cleanup. Hiding the tab, or
 * a shown callback while another tab than position 3 is current, collapses the adapter's open row
 * through stopPlayback.
 */
package com.orange.phone.calllog;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.VoicemailContract;

import lib.contacts.common.util.CountryIsoUtil;

import com.orange.labs.dialler.R;
import com.orange.phone.BannerManager;
import com.orange.phone.settings.PrefChangeCallback;
import com.orange.phone.settings.UserSettingsManager;

public class VoicemailLogFragment extends CallLogFragment implements CallLogListener2 {
    /**
     * Stays null when the first-use redirect is taken, which is why onDestroy checks it before
     * unregistering.
     */
    private ContentObserver statusObserver;
    /**
     * Observes changes settings to update display list accordingly.
     */
    private final PrefChangeCallback settingsListener2 = (key, b) -> forceReload();
    /**
     * Passes -1 as the log limit, the same value the no-argument parent constructor uses; the date
     * limit becomes 0 through the parent's constructor chain.
     */
    public VoicemailLogFragment() {
        super(CallLog.Calls.VOICEMAIL_TYPE, -1);
    }

    @Override
    public void onDestroy() {
        // Clears the listener installed in onActivityCreated; the parent's own settings listener
        // is removed later in super.onDestroy.
        UserSettingsManager.getInstance().setListener(null);

        ContentResolver cr = null;

        if (getActivity() != null) {
            cr = getActivity().getContentResolver();
        }

        if (statusObserver != null && cr != null) {
            cr.unregisterContentObserver(statusObserver);
        }

        super.onDestroy();
    }


    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {

            UserSettingsManager.getInstance().setListener(settingsListener2);
            if (!redirectToFirstUse(activity)) {
                this.statusObserver = new VoicemailTabObserver(this);
                activity.getContentResolver().registerContentObserver(VoicemailContract.Status.CONTENT_URI, true,
                        this.statusObserver);
            }
        }
    }

    @Override
    public void stopPlayback() {
        if (adapter != null) {
            ((VoicemailCursorAdapter) adapter).collapseOpenItem();
        }
    }

    @Override
    public void onHiddenChanged(boolean forward) {
        super.onHiddenChanged(forward);

        // The open item is collapsed when the tab is hidden, and only once an adapter exists.
        if (adapter == null || !forward) {
            return;
        }
        stopPlayback();
    }

    @Override
    protected void refreshAdapter() {
        // Called by the parent from reloadCursor and onStop; counts voicemails instead of
        // per-account calls.
        presenter.queryVoicemailCount();
    }

    @Override
    public void showTabBanner() {
        showBanner(BannerManager.Tabulation.VOICE_MAIL);
    }

    @Override
    public void createAdapter() {
        String defaultCountryIso = CountryIsoUtil.getCurrentCountryIso(getActivity());
        emptyView.setImage(R.drawable.ic_empty_voicemail);
        adapter = new VoicemailCursorAdapter(getActivity(), this,
                new CallLogQuery(getActivity(), defaultCountryIso), this);
    }

    /**
     * Reached through the parent's markIfUnlocked when the keyguard is not restricting input;
     * without a context the request is skipped.
     */
    @Override
    protected void markNewAsOld() {
        final Context c = getContext();
        if (c != null) {
            // ask call log service to do it
            final Intent intent = new Intent(c, CallLogNotificationsService.class);
            intent.setAction("com.orange.labs.dialler.calllog.ACTION_MARK_NEW_VOICEMAILS_AS_OLD");
            c.startService(intent);
        }
    }

    @Override
    public void onShown() {
        if (contentListener.getCurrentTabPosition() != 3) {
            stopPlayback();
        }
    }

    /**
     * The parent passes this value into the CallLogQueryHandler it builds, in place of the sphere
     * filter.
     */
    @Override
    public String getFilterKey() {
        return "";
    }

    @Override
    protected int getEmptyMessageResId() {
        return R.string.voicemails_emptyScreen_summary;//no voicemails
    }


}
