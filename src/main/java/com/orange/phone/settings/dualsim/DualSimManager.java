package com.orange.phone.settings.dualsim;

import android.content.Context;
import android.content.Intent;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.text.TextUtils;

import com.orange.labs.dialler.R;
import com.orange.phone.account.AccountDisplay;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.calllog.CallLogUtils;
import com.orange.phone.dialog.Dialog2;
import com.orange.phone.dialog.DialogBuilder;
import com.orange.phone.settings.PreferenceStore;

import java.util.List;

/**
 * This class gives an abstraction layer over dual sim-related logic.
 */
public class DualSimManager extends PreferenceStore {

    // preference keys
    private static final String KEY_SIM1_ACCOUNT_NAME = "Sim1AccountName";
    private static final String KEY_SIM2_ACCOUNT_NAME = "Sim2AccountName";
    private static final String KEY_IS_USING_ONE_SIM_PER_SPHERE = "IsUsingOneSimPerSphere";
    private static final String KEY_HAS_DUAL_SIM_EXPERIENCE_POPUP_BEEN_SHOWN = "HasDualSimExperiencePopupBeenShown";
    private static final String KEY_DUAL_SIM_ONBOARDING_DISPLAYED = "DualSimOnboardingDisplayed";

    /**
     * This is a lazy singleton with no synchronization. initialize replaces any existing instance,
     * which reloads preferences and SIM handles.
     */
    private static DualSimManager instance = null;
    private boolean usingOneSimPerSphere;
    private boolean popupShown;
    private String sim1AccountName;
    private String sim2AccountName;
    private boolean onboardingDisplayed;

    private PhoneAccountHandle sim1Handle;
    private PhoneAccountHandle sim2Handle;

    /**
     * Loads account names and default values for dual sim-related stuff.
     */
    private DualSimManager(final Context context) {
        super(context);

        usingOneSimPerSphere = readBoolean(KEY_IS_USING_ONE_SIM_PER_SPHERE, false);
        popupShown = readBoolean(KEY_HAS_DUAL_SIM_EXPERIENCE_POPUP_BEEN_SHOWN, false);
        final String defaultSim1AccountName = context.getString(R.string.settingsDualSIM_sphere_SIM1);
        final String defaultSim2AccountName = context.getString(R.string.settingsDualSIM_sphere_SIM2);
        // The in-memory name falls back to the localized default, while the stored value stays
        // absent until a set call. hasSim1AccountName and hasSim2AccountName tell the two cases
        // apart.
        sim1AccountName = readString(KEY_SIM1_ACCOUNT_NAME, defaultSim1AccountName);
        sim2AccountName = readString(KEY_SIM2_ACCOUNT_NAME, defaultSim2AccountName);
        onboardingDisplayed = readBoolean(KEY_DUAL_SIM_ONBOARDING_DISPLAYED, false);

        final List<PhoneAccountHandle> phoneAccountHandles = CallLogUtils.getCallCapableAccounts(context);

        // With no phone accounts both handles stay null, and the label lookups then receive null
        // handles.
        if (phoneAccountHandles.isEmpty()) {
            // no SIM account available
            return;
        }

        // The first listed handle is treated as SIM 1 and the second as SIM 2. Any further
        // accounts are ignored.
        sim1Handle = phoneAccountHandles.get(0);

        if (phoneAccountHandles.size() > 1) {
            sim2Handle = phoneAccountHandles.get(1);
        }
    }

    public static void initialize(final Context context) {
        DualSimManager.instance = new DualSimManager(context);
    }

    public static DualSimManager getInstance(final Context context) {
        if (instance == null) {
            instance = new DualSimManager(context);
        }
        return instance;
    }

    /**
     * Returns the account name associated to sim 1.
     * Can be called {@link #hasSim1AccountName()} first if you need to know whether or not
     * the account name has been set at least once.
     *
     * @return the account name associated to sim 1.
     */
    public String getSim1AccountName() {
        return sim1AccountName;
    }

    /**
     * Returns the account name associated to sim 2.
     * Can be called {@link #hasSim2AccountName()} first if you need to know whether or not
     * the account name has been set at least once.
     *
     * @return the account name associated to sim 2.
     */
    public String getSim2AccountName() {
        return sim2AccountName;
    }

    /**
     * Creates a dialog indicating the possibility to explore the dual-sim feature.
     */
    public Dialog2 showDualSimPopup(final Context context) {
        Analytics.getInstance().trackEvent(context,CoreTag.Event.DUAL_SIM_POPUP_DISPLAYED);

        final DialogBuilder popUp = new DialogBuilder(context);
        popUp.setCancelable(false);
        popUp.setTitle(R.string.dualSim_popup_title);
        popUp.setMessage(R.string.dualSim_popup_explanation);
        // Both buttons mark the popup as shown, and the dialog cannot be dismissed otherwise, so
        // whichever button is pressed, the popup is marked as shown.
        popUp.setPositiveButton(R.string.dualSim_popup_btn_discover, () -> {
            Analytics.getInstance().trackEvent(context,CoreTag.Event.DUAL_SIM_POPUP_DISCOVER);
            setPopupShown(true);
            Intent intent = new Intent(context, DualSimSettingsActivity.class);
            context.startActivity(intent);
        });
        popUp.setNegativeButton(R.string.dualSim_popup_btn_close, () -> {
            setPopupShown(true);
            Analytics.getInstance().trackEvent(context,CoreTag.Event.DUAL_SIM_POPUP_CLOSE);
        });

        final Dialog2 popUpDialog = popUp.build();
        popUpDialog.show();

        return popUpDialog;
    }

    /**
     * Indicates whether dual sim experience feature is active or not.
     *
     * @return {@code true} if this feature is active, {@code false} otherwise.
     */
    public boolean isUsingOneSimPerSphere() {
        return usingOneSimPerSphere;
    }

    /**
     * Returns SIM label corresponding to {@code SIM_1}, or empty String if not found
     */
    String getSim1Label(Context context) {
        return getAccountLabel(context, 1);
    }

    /**
     * Returns SIM label corresponding to {@code SIM_2}, or empty String if not found
     */
    String getSim2Label(Context context) {
        return getAccountLabel(context, 2);
    }

    /**
     * Indicates whether onboarding to introduce dual sim experience feature has been shown or not.
     */
    boolean isOnboardingDisplayed() {
        return onboardingDisplayed;
    }

    private String getAccountLabel(Context context, int simSlotIndex) {
        final PhoneAccount phoneAccount;
        // Slots here are 1-based: 1 for SIM 1 and 2 for SIM 2. Any other value yields an empty
        // label.
        switch (simSlotIndex) {
            case 1:
                phoneAccount = CallLogUtils.getPhoneAccount(context, sim1Handle);
                break;

            case 2:
                phoneAccount = CallLogUtils.getPhoneAccount(context, sim2Handle);
                break;

            default:
                phoneAccount = null;
                break;
        }

        // An empty string, never null, is returned when the account or its label is missing.
        // Callers test it with TextUtils.isEmpty.
        return (phoneAccount != null && !TextUtils.isEmpty(phoneAccount.getLabel())) ?
                phoneAccount.getLabel().toString() : "";
    }

    /**
     * Sets the account name associated to sim 2, and saves it in private preferences file.
     */
    void setSim2AccountName(String prName) {
        sim2AccountName = prName;
        writeString(KEY_SIM2_ACCOUNT_NAME, sim2AccountName);
        // The display cache is cleared so cached account names pick up the change.
        AccountDisplay.getInstance().clearCache(); // just prune cache in case something has changed
    }

    /**
     * Indicates whether the value for dual sim account name associated to sim 2 has been set at least once.
     *
     * @return {@code true} if it was already set, {@code false} otherwise.
     */
    boolean hasSim2AccountName() {
        // The preference is read directly instead of sim2AccountName, because the field is never
        // empty once the default is applied.
        return !TextUtils.isEmpty(mPreferences.getString(KEY_SIM2_ACCOUNT_NAME, ""));
    }

    /**
     * Sets whether dual sim experience feature is active or not.
     */
    void setUsingOneSimPerSphere(final boolean val) {
        usingOneSimPerSphere = val;
        writeBoolean(KEY_IS_USING_ONE_SIM_PER_SPHERE, usingOneSimPerSphere);
    }

    /**
     * Stores the fact that the {@link #showDualSimPopup(Context)} dialog has been shown or closed.
     *
     * @param popupShown {@code true} if the dialog has been shown, {@code false} otherwise.
     */
    public void setPopupShown(final boolean popupShown) {
        this.popupShown = popupShown;
        writeBoolean(KEY_HAS_DUAL_SIM_EXPERIENCE_POPUP_BEEN_SHOWN, popupShown);
    }

    /**
     * Indicates whether the value for dual sim account name associated to sim 1 has been set at least once.
     */
    boolean hasSim1AccountName() {
        return !TextUtils.isEmpty(mPreferences.getString(KEY_SIM1_ACCOUNT_NAME, ""));
    }

    /**
     * Sets the account name associated to sim 1, and saves it in private preferences file.
     */
    void setSim1AccountName(final String prName) {
        sim1AccountName = prName;
        writeString(KEY_SIM1_ACCOUNT_NAME, sim1AccountName);
        AccountDisplay.getInstance().clearCache(); // just prune cache in case something has changed
    }

    /**
     * Indicates whether dual sim experience popup dialog has been displayed or not.
     *
     * @return {@code true} if this dialog has been shown, {@code false} otherwise.
     */
    boolean isPopupShown() {
        return popupShown;
    }

    /**
     * Stores whether onboarding has been displayed or not.
     */
    public void setOnboardingDisplayed(boolean onboardingDisplayed) {
        this.onboardingDisplayed = onboardingDisplayed;
        writeBoolean(KEY_DUAL_SIM_ONBOARDING_DISPLAYED, onboardingDisplayed);
    }

    @Override
    protected String getPrefsName() {
        return "DualSimManager";
    }

    public String getAccountNameForHandle(PhoneAccountHandle accountHandle) {
        if (accountHandle == null) {
            return null;
        }

        // A handle matching neither SIM, or any handle when no accounts were found, returns null.
        if (accountHandle.equals(sim1Handle)) {
            return sim1AccountName;
        }

        if (accountHandle.equals(sim2Handle)) {
            return sim2AccountName;
        }

        return null;
    }
}
