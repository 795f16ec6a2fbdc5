/*
 * Keeps the user's terms-and-conditions state in a singleton backed by the "TheDiallerTerms"
 * preference store: the last accepted version, the version the update popup was last shown for,
 * whether the banner was dismissed, and how often the terms screen closed without acceptance. init
 * must run before getInstance is used. The constructor loads every value and deactivates services
 * through MultiServiceConfig when the stored version is not CURRENT_VERSION, the user is unlocked
 * and first use does not apply. Each setter writes its field and its preference together, and the
 * should/has queries combine these values to decide which prompt appears.
 */
package com.orange.phone.termsandconditions;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.Context;
import android.content.SharedPreferences;

import com.orange.companion.CompanionPlugin;
import com.orange.labs.dialler.R;
import com.orange.phone.VersionMigration;
import com.orange.phone.list.ListsFragment;
import com.orange.phone.settings.PreferenceStore;
import com.orange.phone.settings.multiservice.MultiServiceConfig;
import com.orange.phone.util.UserUnlockUtils;
import com.orange.phone.widget.ODPopup;

public class TermsAndConditionsManager extends PreferenceStore {

    /**
     * Versions are compared only for equality, so any stored value other than this one, including
     * the default 0, counts as not accepted.
     */
    private static int CURRENT_VERSION = 1;

    private static final String LAST_ACCEPTED_TERMS_AND_CONDITIONS_VERSION = "LastAcceptedTermsAndConditionsVersion";
    private static final String LAST_SHOWN_POPUP_VERSION = "LastShownPopupVersion";
    private static final String BANNER_HAS_BEEN_DISMISSED = "BannerHasBeenDismissed";
    private static final String LATER_CLICK_COUNT = "LaterClickCount";

    private int acceptedVersion;
    /**
     * Counts closings of the terms screen without acceptance; 1 means later was clicked and 2
     * means the limit is reached.
     */
    private int laterClickCount;
    // Version of the terms for which the update popup was last shown
    private int lastShownPopupVersion;
    private boolean bannerDismissed;

    /**
     * Stays null until init runs.
     */
    private static TermsAndConditionsManager instance;

    private TermsAndConditionsManager(Context context) {
        super(context);
        // acceptedVersion must be read before the check below, because hasAcceptedCurrentVersion
        // and shouldShowFirstUse both read this field.
        acceptedVersion = readInteger(LAST_ACCEPTED_TERMS_AND_CONDITIONS_VERSION, 0);
        if (!hasAcceptedCurrentVersion()) {
            // A locked user or a first-use device keeps its services here; first use is handled by
            // its own flow.
            if (UserUnlockUtils.isUserUnlocked2(context) && !shouldShowFirstUse(context)) {
                String msg = "The user has not accepted the last terms and conditions, last accepted versions : " + acceptedVersion + ", new ones : " + CURRENT_VERSION + " so deactivate all services";
                MultiServiceConfig.getInstance().deactivateByCgu(context);
            }
        }
        lastShownPopupVersion = readInteger(LAST_SHOWN_POPUP_VERSION, 0);
        bannerDismissed = readBoolean(BANNER_HAS_BEEN_DISMISSED, false);
        laterClickCount = readInteger(LATER_CLICK_COUNT, 0);
    }

    /**
     * Returns true if the accepted terms and conditions version stored in preferences
     * is the current version.
     * The preferences are read directly, without the singleton instance.
     */
    public static boolean hasAcceptedStoredTerms(Context context) {
        // Before the user unlocks, the preferences are not read and the answer is false.
        if (!UserUnlockUtils.isUserUnlocked2(context)) {
            return false;
        }
        // Uses the same name as getPrefsName and goes through the application context, so it works
        // before init.
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("TheDiallerTerms", Context.MODE_PRIVATE);
        return prefs.getInt(LAST_ACCEPTED_TERMS_AND_CONDITIONS_VERSION, 0) == CURRENT_VERSION;
    }

    private boolean isPopupShownForCurrentVersion() {
        return lastShownPopupVersion == CURRENT_VERSION;
    }

    /**
     * Returns null until init has been called.
     */
    public static TermsAndConditionsManager getInstance() {
        return instance;
    }

    /**
     * Synchronized so that concurrent first calls create one instance; later calls keep that
     * instance and ignore their context.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new TermsAndConditionsManager(context);
        }
    }

    public void acceptTerms(Context context) {
        // Mark this version as accepted
        acceptedVersion = CURRENT_VERSION;
        // The popup version is recorded too, so an accepted version never brings the update popup
        // back.
        lastShownPopupVersion = CURRENT_VERSION;
        setAcceptedVersion(CURRENT_VERSION);
        writeInteger(LAST_SHOWN_POPUP_VERSION, CURRENT_VERSION);
        // Services are reactivated first; then the companion plugins get the authorizations and
        // the lists tab is told to refresh.
        MultiServiceConfig.getInstance().reactivate(context);

        CompanionPlugin.sendAuthorizations(context);
        CompanionPlugin.getPlugins(context);
        ListsFragment.sendTabUpdate(LocalBroadcastManager.getInstance(context));
    }

    public boolean shouldShowFirstUse(Context context) {
        // 0 is the stored default, so only a system app that has never accepted any version is in
        // first use; having accepted an older version is not first use.
        return VersionMigration.isSystemApp(context) && acceptedVersion == 0;
    }

    public boolean hasAcceptedCurrentVersion() {
        return acceptedVersion == CURRENT_VERSION;
    }

    public boolean shouldShowBanner(Context context) {
        // Example: not accepted, banner not dismissed, no pending new-service banner and not first
        // use gives true; a pending new-service banner (shouldShowLaterBanner true) hides this
        // one.
        return !hasAcceptedCurrentVersion() && !bannerDismissed && !shouldShowLaterBanner() && !shouldShowFirstUse(context);
    }

    public void showPopup(Context context) {
        ODPopup.showPopup(context,
                R.color.cbrand_02,
                R.drawable.ic_custompopup_cguupdate,
                context.getString(R.string.terms_and_conditions_popup_title),
                context.getString(R.string.terms_and_conditions_popup_first_content),
                context.getString(R.string.terms_and_conditions_popup_second_content),
                context.getString(R.string.terms_and_conditions_popup_link),
                R.string.terms_and_conditions_accept_btn,
                2);
        // Persisted after the popup is requested, so showPopupIfNeeded skips it for this version
        // even after a restart.
        lastShownPopupVersion = CURRENT_VERSION;
        writeInteger(LAST_SHOWN_POPUP_VERSION, lastShownPopupVersion);
    }

    public void dismissBanner() {
        setBannerDismissed(true);
    }

    public void showPopupIfNeeded(Context context) {
        // The popup appears at most once per version and never while the version is accepted or
        // during first use.
        if (!hasAcceptedCurrentVersion() && !getInstance().isPopupShownForCurrentVersion() && !shouldShowFirstUse(context)) {
            showPopup(context);
        }
    }

    public void setLaterClickCount(int laterClickCount) {
        this.laterClickCount = laterClickCount;
        writeInteger(LATER_CLICK_COUNT, laterClickCount);
    }

    /**
     * @return true if a new service is available, its banner was not dismissed
     * and the user has not clicked on "later" yet, else false
     */
    public boolean shouldShowLaterBanner() {
        MultiServiceConfig multiConfig = MultiServiceConfig.getInstance();
        // isLaterClicked is true from a count of 1, so a single closing without acceptance hides
        // this banner.
        return multiConfig.hasNewAvailableService() && !multiConfig.isBannerDismissed() && !isLaterClicked();
    }

    public boolean isLaterClicked() {
        return laterClickCount >= 1;
    }

    public void incrementLaterClickCount() {
        // The pre-increment updates the field before it is stored; example: 1 becomes 2, so
        // hasReachedLaterLimit turns true.
        setLaterClickCount(++laterClickCount);
    }

    public boolean hasReachedLaterLimit() {
        return laterClickCount >= 2;
    }

    public void setAcceptedVersion(int acceptedVersion) {
        this.acceptedVersion = acceptedVersion;
        // The field and the stored value change together, so a new singleton reads the same
        // version.
        writeInteger(LAST_ACCEPTED_TERMS_AND_CONDITIONS_VERSION, acceptedVersion);
    }

    public void setBannerDismissed(boolean dismissed) {
        this.bannerDismissed = dismissed;
        writeBoolean(BANNER_HAS_BEEN_DISMISSED, dismissed);
    }

    @Override
    protected String getPrefsName() {
        // hasAcceptedStoredTerms opens this name directly, so both names must match.
        return "TheDiallerTerms";
    }

}
