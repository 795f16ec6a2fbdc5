package com.orange.phone.voicemail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.Fragment;

import com.orange.phone.calllog.CallLogListener2;
import com.orange.phone.calllog.VoicemailLogFragment;
import com.orange.phone.settings.DialerPreferences;
import com.orange.phone.settings.UserSettingsManager;
import com.orange.phone.settings.voicemail.VoicemailItem;
import com.orange.phone.util.SimOperatorUtils;
import com.orange.phone.util.VoicemailUtils;

import java.util.ArrayList;
import java.util.List;

/**
 Takes care which fragment should be used for 'Voicemail' filter in CallLog.
 Depending on the voicemail state it shows:
 <ul>
 <li><code>VoicemailLogFragment</code>, when there is an active voicemail provider</li>
 <li><code>VoicemailDownloadFragment</code>, when the Orange Visual Voicemail App is supported but not installed</li>
 <li><code>VoicemailNotConfiguredFragment</code>, when the Orange VVM App is installed but not configured</li>
 </ul>
 No fragment is shown when the SIM card is absent.

 Has a listener interface {@link FragmentListener} which can be used to observe fragment changes or request shows current one.

 */
public class VoicemailFragmentManager {

    /**
     * One instance per process, kept in a static field so every fragment and listener shares the
     * same state.
     */
    @SuppressLint("StaticFieldLeak")
    private static VoicemailFragmentManager instance;

    private VoicemailSettingsState lastState;

    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneStateListener;

    private enum FragmentToDisplay {
        VISUAL_VOICE_MAIL,
        DOWNLOAD_ORANGE_VVM_APP,
        ORANGE_VVM_APP_NOT_CONFIGURED,
        NONE
    }

    FragmentListener listener;
    private CallLogListener2 fragment;

    private FragmentToDisplay fragmentToDisplay = FragmentToDisplay.NONE;
    private SharedPreferences preferences;

    private boolean hasActiveProvider;
    private boolean orangeVvmAppInstalled;
    private boolean orangeVvmSupported;

    private CursorListParser cursorMapper;

    private VoicemailFragmentManager(@NonNull Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        telephonyManager = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE));

        phoneStateListener = new ServiceStateListener(this);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);

        // define separate parse strategies for update VoicemailFragmentManager state and for feeding
        // CallLogAdapters with CallLogItems
        cursorMapper = new VoicemailStatusCursorParser();
    }

    private boolean isSimPresent() {
        return telephonyManager == null || telephonyManager.getSimState() != TelephonyManager.SIM_STATE_ABSENT;
    }

    /*
    Depending on the current state, computes a UI fragment to display.
     */
    @NonNull
    private FragmentToDisplay computeFragmentToDisplay() {

        // Without a SIM nothing is shown, even when a provider was active. A null telephony
        // manager counts as a SIM being present.
        if(isSimPresent()) {
            if(hasActiveProvider)
                return FragmentToDisplay.VISUAL_VOICE_MAIL;

            // An installed and configured app with no active provider also falls through to NONE.
            if(orangeVvmSupported) {
                if(!orangeVvmAppInstalled)
                    return FragmentToDisplay.DOWNLOAD_ORANGE_VVM_APP;
                else if(VoicemailUtils.isNotConfigured())
                    return FragmentToDisplay.ORANGE_VVM_APP_NOT_CONFIGURED;
            }
        }
        return FragmentToDisplay.NONE;
    }

    /**
     * Updates internal state and returns true if fragment type created by this manager changed.
     * If so give a chance to create new fragment {@link #getFragment()} from this factory to advise UI changes.
     */
    @VisibleForTesting
    final boolean updateFragment() {
        // Assigns the newly computed value and compares it with the previous one in a single
        // expression; the fragment object is rebuilt only when the type differs.
        boolean changed = fragmentToDisplay != (fragmentToDisplay = computeFragmentToDisplay());
        if (changed)
            setFragmentFor(fragmentToDisplay);
        return changed;
    }

    /**
     * Clears only the displayed fragment and its type; provider, install and support flags are
     * kept for the next register call.
     */
    private void resetState() {
        fragment = null;
        fragmentToDisplay = FragmentToDisplay.NONE;
    }

    public boolean hasFragment() {
        return fragment != null;
    }

    /**
     * Stops service state callbacks and drops the listener. The singleton itself stays, so a later
     * register reuses it.
     */
    public void release() {
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        listener = null;
        resetState();
    }

    /**
     * The context passed on the first call fixes the preferences and telephony manager for every
     * later call; later contexts are ignored.
     */
    public static VoicemailFragmentManager getInstance(@NonNull Context context) {
        if(VoicemailFragmentManager.instance == null)
            VoicemailFragmentManager.instance = new VoicemailFragmentManager(context);
        return instance;
    }

    View.OnClickListener createCloseClickListener() {
        return v -> {
            // The banner flag is persisted before the fragment is recomputed, then the listener is
            // always asked to show the result, even if it did not change.
            DialerPreferences.getInstance().setVvmBannerClosed(true);

            updateFragment();
            if(listener != null)
                listener.showFragment(getFragment());
        };
    }

    /**
     * Register listener and force a manager to algorithm step how "Voicemail" supposed to work.
     * The fragment to display is recomputed from the persisted and current state.
     * Usually a caller must request a {@link #getFragment()} and replace in the parent controller.
     */
    public void register(@NonNull Context context, @NonNull FragmentListener listener) {
        // The persisted provider flag is read first so the fragment can be chosen before any
        // voicemail cursor has been loaded.
        this.listener = listener;
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);

        // force apply persisted state
        hasActiveProvider = preferences.getBoolean("has_active_voicemail_provider", false);

        // When not supported, orangeVvmAppInstalled keeps its previous value, which
        // computeFragmentToDisplay then ignores.
        orangeVvmSupported = (!VoicemailUtils.isExcludedDevice(context, Build.DEVICE)) && SimOperatorUtils.isMultiServiceOperator(context);
        if(orangeVvmSupported) {
            orangeVvmAppInstalled = VoicemailUtils.isOrangeVvmAppInstalled(context);
        }

        // recompute the fragment to display
        updateFragment();
    }

    /**
     * NONE clears the fragment, so hasFragment() returns false after it.
     */
    private void setFragmentFor(FragmentToDisplay fragmentType) {
        switch (fragmentType) {
            case DOWNLOAD_ORANGE_VVM_APP:
                fragment = new VoicemailDownloadFragment();
                break;
            case VISUAL_VOICE_MAIL:
                fragment = new VoicemailLogFragment();
                break;
            case ORANGE_VVM_APP_NOT_CONFIGURED:
                fragment = new VoicemailNotConfiguredFragment();
                break;
            case NONE:
                fragment = null;
                break;
        }
    }

    /**
     * Gives an VVM-handled UI fragment to display, can be null.
     */
    @Nullable
    public Fragment getFragment() {
        return (Fragment) fragment;
    }

    /**
     * All parsed items are saved, but only active ones decide whether a provider exists.
     */
    public void onVoicemailsLoaded(Context context, Cursor data) {
        List<VoicemailItem> items = cursorMapper.parseCursor(data);
        UserSettingsManager.getInstance().saveVoicemails(items);
        // The listener is notified only when both the state and the resulting fragment type
        // changed.
        if(updateState(context, filterActive(items))) {
            // something related to voicemail modified

            boolean fragmentChanged = updateFragment();
            if (listener != null && fragmentChanged) // provide new fragment to display in UI
                listener.showFragment(getFragment());
        }
    }

    /**
     * Updates status of VVM, takes care if there is orange app installed and is configured.
     * @return true if a UI updated and need to send new fragment to display
     */
    private boolean updateState(Context context, List<VoicemailItem> items) {
        boolean uiUpdateNeeded = false;

        // Compared with the previous snapshot; the first load always counts as a change because
        // lastState starts null.
        VoicemailSettingsState state = new VoicemailSettingsState(this, isSimPresent(), items);
        if(!state.equals(lastState)) {
            uiUpdateNeeded = true;
            lastState = state;
            // An empty active list clears the persisted provider flag.
            setActiveProvider(!state.items.isEmpty());
        }

        // The app install check runs on every load while no provider is active, so installing or
        // removing the app is picked up without a settings change.
        if(orangeVvmSupported && !hasActiveProvider) {
            final boolean isInstalled = VoicemailUtils.isOrangeVvmAppInstalled(context);
            if (orangeVvmAppInstalled != isInstalled) {
                orangeVvmAppInstalled = isInstalled;
                uiUpdateNeeded = true;

            }
        }
        return uiUpdateNeeded;
    }

    private List<VoicemailItem> filterActive(List<VoicemailItem> items) {
        List<VoicemailItem> active = new ArrayList<>();
        for(VoicemailItem i : items) {
            if(i.active)
                active.add(i);
        }
        return active;
    }

    /**
     * Persist last state of active provider and save it as a shared preference.
     */
    private void setActiveProvider(boolean state) {
        hasActiveProvider = state;
        preferences.edit().putBoolean("has_active_voicemail_provider", hasActiveProvider).apply();
    }

}
