/*
 * Holds process-wide test overrides in a preference file, such as a fake country, network and SIM
 * MCC/MNC, SIM id, application version, empty call logs, favourite-creation mode, a seven-day
 * marker and several VVM-app flags. init builds the single instance once, its constructor runs the
 * phone-account lookup, and getInstance hands the same object back afterwards. Each getter reads
 * through PreferenceStore with a false or empty-string default, so an unset key reads as disabled
 * or empty.
 */
package com.orange.phone.settings;

import android.content.Context;
import android.telecom.PhoneAccountHandle;
import android.util.Pair;

import com.orange.phone.calllog.CallLogUtils;
import com.orange.phone.util.PermissionUtils;

import java.util.List;

public class FakeDialerSettings extends PreferenceStore {

    /**
     * Needs READ_PHONE_STATE and otherwise does nothing. It takes the first and second phone
     * accounts, each null when absent, but the pair it builds is not stored.
     */
    public void loadPhoneAccounts(Context context) {
        if (PermissionUtils.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
            List<PhoneAccountHandle> phoneAccountHandles = CallLogUtils.getCallCapableAccounts(context);
            // The first account is null when the list is empty.
            PhoneAccountHandle simAccount1 = phoneAccountHandles.isEmpty() ? null : phoneAccountHandles.get(0);
            // The second account is set only when at least two call-capable accounts are listed,
            // so with exactly one account simAccount2 is null.
            PhoneAccountHandle simAccount2 = phoneAccountHandles.size() > 1 ? phoneAccountHandles.get(1) : null;

            Pair<PhoneAccountHandle, PhoneAccountHandle> fakeSims = new Pair<>(simAccount1, simAccount2);
        }
    }

    // FakeDialer instance
    private static FakeDialerSettings instance;

    // Private constructor
    private FakeDialerSettings(Context context) {
        super(context);
        // The lookup runs only during construction, so it uses the context from the first init
        // call and is not repeated by later calls.
        loadPhoneAccounts(context);
    }

    /**
     * Returns null until init has been called, and callers such as AppVersion dereference it
     * directly.
     */
    public static FakeDialerSettings getInstance() {
        return instance;
    }

    /**
     * Synchronized so that only one instance is ever created. Later calls keep the first context.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new FakeDialerSettings(context);
        }
    }

    @Override
    protected String getPrefsName() {
        // Every key below is read from this preference file, so renaming it makes all stored
        // overrides read as their defaults.
        return "TheFakeDialler";
    }
    public boolean isFakeCountryEnabled() {
        return readBoolean(PS_FakeCountryEnabled, false);
    }

    public String getFakeCountry() {
        return readString(PS_FakeCountryCodeValue,"");
    }

    /**
     * Read only as the comparison value in isFakeSim1MccMncDifferent within this class.
     */
    public String getFakeNetworkMccMnc() { return readString(PS_FakeNetworkMccMncValue,""); }

    public String getFakeSim1Id() {
        return readString(PS_FakeSim1IdValue,"");
    }

    public String getFakeSim1MccMnc() { return readString(PS_FakeSim1MccMncValue,""); }

    public boolean isFakeSevenDaysPassed() {
        return readBoolean(PS_FAKE_SEVEN_DAYS_PASSED,false);
    }
    
    /**
     * AppVersion.getVersionString checks this first, and when it is true it returns
     * getFakeApplicationVersion as it stands, even if that is still the empty default.
     */
    public boolean isFakeApplicationVersionEnabled() {
        return readBoolean(PS_FakeApplicationVersionEnabled, false);
    }

    public boolean isFakeEmptyCallLogs() {
        return readBoolean(PS_FakeEmptyCallLogs,false);
    }

    public boolean isFakeCreateFavoriteMode() {
        return readBoolean(PS_FakeCreateFavoriteMode,false);
    }

    public boolean isFakeOrangeVvmAppBlacklist() {
        return readBoolean(PS_FAKE_ORANGE_VVM_APP_BLACKLIST, false);
    }

    public boolean isFakeOrangeVvmAppConfigured() {
        return readBoolean(PS_FAKE_ORANGE_VVM_APP_CONFIGURED, false);
    }

    public boolean isFakeOrangeVvmApp() {
        return readBoolean(PS_FAKE_ORANGE_VVM_APP, false);
    }

    public boolean isFakeOrangeVvmAppInstallation() {
        return readBoolean(PS_FAKE_ORANGE_VVM_APP_INSTALLATION, false);
    }

    /**
     * An empty stored MCC/MNC never equals the network value unless that is empty too. The null
     * check only matters if readString can return null.
     */
    public boolean isFakeSim1MccMncDifferent() {
        String fakeSim1MccMnc = getFakeSim1MccMnc();
        if (fakeSim1MccMnc != null) {
            // For example, a SIM value "123" against a network value "456" gives true, while "123"
            // against "123" gives false.
            return !fakeSim1MccMnc.equals(getFakeNetworkMccMnc());
        }
        return false;
    }

    private static final String PS_FakeSimIdEnabled = "FakeSimIdEnabled";

    public boolean isFakeSimIdEnabled() {
            return readBoolean(PS_FakeSimIdEnabled, false);
    }

    private static final String PS_FAKE_ORANGE_VVM_APP = "FAKE_ORANGE_VVM_APP";
    private static final String PS_FAKE_ORANGE_VVM_APP_BLACKLIST = "FAKE_ORANGE_VVM_APP_BLACKLIST";
    private static final String PS_FAKE_ORANGE_VVM_APP_CONFIGURED = "FAKE_ORANGE_VVM_APP_CONFIGURED";
    private static final String PS_FAKE_ORANGE_VVM_APP_INSTALLATION = "FAKE_ORANGE_VVM_APP_INSTALLATION";

    private static final String PS_FakeApplicationVersion = "FakeApplicationVersion";
    public String getFakeApplicationVersion() {
        // The empty default means an enabled but unset fake version yields an empty version string
        // in AppVersion.
        return readString(FakeDialerSettings.PS_FakeApplicationVersion,"");
    }
    private static final String PS_FakeApplicationVersionEnabled = "FakeApplicationVersionEnabled";
    private static final String PS_FAKE_SEVEN_DAYS_PASSED = "FAKE_SEVEN_DAYS_PASSED";
    private static final String PS_FakeCountryCodeValue = "FakeCountryCodeValue";
    private static final String PS_FakeCountryEnabled = "FakeCountryEnabled";
    private static final String PS_FakeCreateFavoriteMode = "FakeCreateFavoriteMode";
    private static final String PS_FakeEmptyCallLogs = "FakeEmptyCallLogs";
    private static final String PS_FakeNetworkMccMncValue = "FakeNetworkMccMncValue";
    private static final String PS_FakeSim1IdValue = "FakeSim1IdValue";
    private static final String PS_FakeSim1MccMncValue = "FakeSim1MccMncValue";
    /**
     * This is the only setter in this class, so every other key here is only read from this class.
     */
    public void setFakeSevenDaysPassed(boolean fakeSevenDaysPassed) {
        writeBoolean(FakeDialerSettings.PS_FAKE_SEVEN_DAYS_PASSED, fakeSevenDaysPassed);
    }
}
