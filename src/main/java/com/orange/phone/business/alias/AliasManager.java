/*
 * Runs a second-number ("alias") calling service on top of Android telecom. It keeps a telecom
 * phone account and an "alias" sphere in SphereManager in step with the subscription state stored
 * by AliasProvider, applies per-sphere themes, and builds the banners, dialogs and menu entries
 * that drive subscription. A single instance is created by init with the application context.
 * Construction runs initialize only once the user is unlocked; initialize reconciles the account
 * with the SIM and subscription, then attaches the service-config listener. Incoming push calls
 * are queued newest-first in fcmIncomingCalls and matched to ringing numbers under the instance
 * lock. Outgoing alias calls pass through PlaceCallTask, whose callbacks here either hand the
 * intent to AliasCallPlacer or reset the subscription.
 */
package com.orange.phone.business.alias;


import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telephony.SubscriptionInfo;
import android.telephony.TelephonyManager;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.orange.phone.account.AccountIds;
import com.orange.phone.actionbar.ActionBarHost;
import com.orange.phone.actionbar.SphereActionBarController;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.OrangeDiallerFirebaseMessagingService;
import com.orange.phone.analytics.preference.FirebasePreference;
import com.orange.phone.business.alias.activity.AliasAuthenticateAliasNumberActivity;
import com.orange.phone.business.alias.activity.AliasAuthenticateUserNumberActivity;
import com.orange.phone.business.alias.activity.AliasPresentationServiceActivity;
import com.orange.phone.business.alias.activity.AliasRedirectInfoActivity;
import com.orange.phone.business.alias.activity.AliasSettingsActivity;
import com.orange.phone.business.alias.activity.AliasSupportActivity;
import com.orange.phone.business.alias.activity.AliasTermsAndConditions;
import com.orange.phone.business.alias.activity.AliasTutorialSwitchActivity;
import com.orange.phone.business.alias.activity.task.CallPlacementListener;
import com.orange.phone.business.alias.activity.task.PlaceCallTask;
import com.orange.phone.business.alias.api.AliasApiClient;
import com.orange.phone.business.alias.api.CookieStore;
import com.orange.phone.business.alias.handle.AliasPhoneAccount;
import com.orange.phone.business.alias.model.AliasContext;
import com.orange.phone.business.alias.model.Payment;
import com.orange.phone.business.alias.payload.FcmMessage;
import com.orange.phone.business.alias.prefs.AliasCallInfo;
import com.orange.phone.business.alias.prefs.AliasPreferences;
import com.orange.phone.business.alias.provider.AliasCodes;
import com.orange.phone.business.alias.provider.AliasProvider;
import com.orange.phone.business.alias.service.AliasFirebaseMessageListener;
import com.orange.phone.business.alias.service.AliasRegisterFirebaseTokenService;
import com.orange.phone.business.alias.service.AliasSyncService;
import com.orange.phone.calllog.CallLogUtils;
import com.orange.phone.contact.ContactId;
import com.orange.phone.contact.MccContactIdFactory;
import com.orange.phone.dialog.ConfirmListener;
import com.orange.phone.dialog.Dialog2;
import com.orange.phone.dialog.DialogBuilder;
import com.orange.phone.provider.NotFavoritesDbHelper;
import com.orange.phone.resources.ColorIds;
import com.orange.phone.resources.ColorResourceIds;
import com.orange.phone.resources.LayoutIds;
import com.orange.phone.resources.LayoutIds2;
import com.orange.phone.resources.StringResourceIds;
import com.orange.phone.resources.ViewIds;
import com.orange.phone.alias.analytics.AliasEventTags;
import com.orange.phone.settings.multiservice.AliasConfig;
import com.orange.phone.settings.multiservice.MultiServiceConfig;
import com.orange.phone.settings.multiservice.ServiceStateListener;
import com.orange.phone.settings.widget.IconItem;
import com.orange.phone.settings.widget.SettingsItem;
import com.orange.phone.avatar.SphereSetup;
import com.orange.phone.sphere.SphereManager;
import com.orange.phone.sphere.provider.SphereSettings;
import com.orange.phone.themes.EmbeddedTheme;
import com.orange.phone.themes.ThemedContextWrapper;
import com.orange.phone.themes.activity.ThemePreferences;
import com.orange.phone.util.DeviceUtil;
import com.orange.phone.util.NetworkUtils;
import com.orange.phone.util.SimUtils;
import com.orange.phone.util.ThemeUtils;
import com.orange.phone.util.UserUnlockUtils;
import com.orange.phone.widget.LinkifiedTextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * Receives theme events because the constructor registers it with ThemePreferences. Receives
 * call-placement results because handleOutgoingCall passes it to PlaceCallTask as the listener.
 */
public class AliasManager implements AliasTheme, CallPlacementListener {
    /**
     * init passes getApplicationContext(), so the static instance holds the application context
     * rather than an Activity.
     */
    @SuppressLint("StaticFieldLeak")
    private static AliasManager instance;
    /**
     * May be null; every notifyChanged call in this class checks for null first.
     */
    private final AliasUpdateListener listener;
    /**
     * Gate consulted before confirm dialogs are shown, and started, stopped or reset on alias
     * state changes; isAllowedByCallback treats null as allowed.
     */
    private final AliasStateCallback callback;
    private final MccContactIdFactory contactHelper;
    /**
     * Persistent subscription state read and written throughout: step, alias context, SIM id,
     * theme ids, sync bookkeeping and the last registered push token.
     */
    final AliasProvider aliasProvider;
    private final SphereSettings sphereProvider;
    /**
     * The same singleton that setAliasEnabled fetches again locally.
     */
    final SphereManager sphereStore = SphereManager.getInstance();
    /**
     * Used only to send the action-bar update broadcast after the alias context changes.
     */
    private final LocalBroadcastManager themeManager;
    final Context context;
    /**
     * Read only by hasSphereName; a non-empty value makes createSupportIntent return null.
     */
    private final String sphereName;
    private final ServiceStateListener settingsListener;
    private final AliasFirebaseMessageListener incomingCallListener;
    /**
     * push() adds at the head, so the head is the newest entry and descendingIterator walks oldest
     * first. addFcmCall drops earlier entries from the same caller first, so each caller has at
     * most one entry. Every access goes through a synchronized method.
     */
    private final LinkedList<FcmMessage> fcmIncomingCalls = new LinkedList<>();
    /**
     * clearContext resets its ringtone URI when the subscription is torn down.
     */
    private AliasRingtoneManager aliasState;
    /**
     * Set by checkManageCallsExtra and consumed exactly once by the next onAliasScreenShown.
     */
    private boolean manageCallsPending;
    /**
     * Last dialog built by showDialog or the context-cleared dialog; dismissDialog dismisses it
     * and drops the reference.
     */
    private Dialog2 dialog;
    static final String TAG = "C";

    /**
     * Returns null, so tryDequeueFcmCall schedules no delayed sphere update.
     */
    public static AliasCallInfo getRetryInfo(Context context) {
        return null;
    }

    public boolean isFeatureAvailable() {
        return true;
    }

    public String formatTitle(String title) {
        return title;
    }

    /**
     * Providers are fetched before aliasState because the ringtone manager takes aliasProvider.
     * The theme listener is registered before initialize, and initialize is reached only from
     * here.
     */
    private AliasManager(Context context, AliasUpdateListener listener, AliasStateCallback callback, String sphereName) {
        aliasProvider = AliasProvider.getInstance(context);
        sphereProvider = SphereSettings.getInstance(context);
        contactHelper = MccContactIdFactory.getInstance(context);
        aliasState = new AliasRingtoneManager(context, aliasProvider);
        this.context = context;
        this.sphereName = sphereName;
        themeManager = LocalBroadcastManager.getInstance(context);
        this.listener = listener;
        this.callback = callback;
        incomingCallListener = new AliasFirebaseMessageListener();
        settingsListener = new AliasServiceListener(this);

        ThemePreferences.getInstance().addListener(this);

        // When the user is still locked, account reconciliation and settings hookup are skipped
        // for this instance.
        if (UserUnlockUtils.isUserUnlocked(context)) {
            initialize();
        }
    }

    /**
     * True when a context exists at step UNDEFINED but telecom reports the alias account as not
     * enabled.
     */
    private boolean isAliasPending() {
        return isSubscriptionUndefined() && !AliasPhoneAccount.isAliasEnabled(context);
    }

    /**
     * Despite the name, this also requires a stored alias context; step UNDEFINED with no context
     * returns false.
     */
    private boolean isSubscriptionUndefined() {
        return aliasProvider.getSubscriptionStep() == AliasSubscriptionStep.UNDEFINED && aliasProvider.hasAliasContext();
    }

    /**
     * Rebuilds the alias sphere from the telecom account and reapplies themes for both spheres. It
     * then restarts the main activity. The listener is notified twice, once inside registerAccount
     * and once here.
     */
    private void refreshAfterAliasEnabled() {
        registerAccount(AliasPhoneAccount.getAliasAccount(context));
        applyThemes();
        if (listener != null) {
            listener.notifyChanged();
        }
        updateNotifications();
    }

    /**
     * The reverse of refreshAfterAliasEnabled: it removes the sphere, applies the default theme,
     * notifies the listener and restarts the main activity.
     */
    private void refreshAfterAliasDisabled() {
        clearAliasAccounts();
        applyDefaultTheme();
        if (listener != null) {
            listener.notifyChanged();
        }
        updateNotifications();
    }

    /**
     * Schedules token registration without the comparison refreshFirebaseToken makes. clearContext
     * uses it right after nulling the stored token.
     */
    private void registerFirebaseToken() {
        AliasRegisterFirebaseTokenService.scheduleJob(context);
    }

    /**
     * Uses the original theme id saved for "default" by onThemeResourceChanged, resolved against
     * 0. A missing or uninstalled theme therefore falls back to id 0 before it is applied.
     */
    private void applyDefaultTheme() {
        ThemePreferences instance = ThemePreferences.getInstance();
        int themeId = registerPhoneAccountTheme("default");
        instance.applyTheme(context, "default", themeId, instance.getThemeRelease(themeId));
        SphereSetup.reset();
    }

    /**
     * Returns false when there is no alias sphere, so callers skip the default-theme reset.
     * Otherwise it unlinks each handle from the call log, drops the sphere and sets the default
     * sphere color back to 0; registerAccount sets that color to the default icon.
     */
    private boolean clearAliasAccounts() {
        if (!sphereStore.hasSphere("alias")) {
            return false;
        }
        List<PhoneAccountHandle> handles = sphereStore.getSphereByName("alias").getAccounts();
        for (PhoneAccountHandle handle : handles) {
            CallLogUtils.unlinkHandle(handle);
        }
        sphereStore.unregisterSphere("alias");
        sphereStore.setSphereColorFor("default", 0);

        if (listener != null) {
            listener.notifyChanged();
        }

        return true;
    }

    /**
     * Tears down the sphere only when unregistering telecom account "1" reports success. The
     * default theme is reapplied only if a sphere was actually removed.
     */
    final void reconcileAliasAccount() {
        if (AliasConnectionService.unregisterPhoneAccount(context, "1")) {
            if (listener != null) {
                listener.notifyChanged();
            }
            if (clearAliasAccounts()) {
                applyDefaultTheme();
            }
        }
    }

    /**
     * Resolves the saved original theme against 0, so an uninstalled theme yields 0.
     */
    private int registerPhoneAccountTheme(String sphereName) {
        int theme = aliasProvider.getOriginalThemeId(sphereName);
        return resolveThemeId(sphereName, theme, 0);
    }

    /**
     * The intent has no FLAG_ACTIVITY_NEW_TASK, so the context passed in must be an Activity for
     * startActivity to succeed.
     */
    private void showPlaceholderOrClose(Context context) {
        Intent intent = createAccountSettingsIntent();
        context.startActivity(intent);
    }

    /**
     * For each sphere, the saved second-number theme is resolved with the sphere's embedded theme
     * as the fallback. Example: saved 7 and embedded 3 with theme 7 uninstalled gives 3. For
     * "alias" that fallback also re-registers the account color.
     */
    private void applyThemes() {
        ThemePreferences instance = ThemePreferences.getInstance();
        String[] spheres = {"default", "alias"};
        for (String sphereName : spheres) {
            int defaultTheme = aliasProvider.getSecondNumberThemeId(sphereName);
            int themeId = resolveThemeId(sphereName, defaultTheme, sphereProvider.getEmbeddedThemeId(sphereName));
            instance.applyTheme(context, sphereName, themeId, instance.getThemeRelease(themeId));
            String msg = "Apply second number theme id  = " + themeId + " for sphere " + sphereName;
        }
        SphereSetup.reset();
    }

    /**
     * Returns true when there is no stored SIM id, or when the chosen subscription's ICCID differs
     * from it. In the second case the provider is reset and alias favorites are cleared first. It
     * returns false when subscriptions are unavailable, no subscription is chosen, or the ICCID
     * matches. checkAccountState treats true as a reason to tear the account down.
     */
    private boolean updateAliasDialerState() {
        List<SubscriptionInfo> subscriptions = SimUtils.getActiveSubscriptionsSorted(context);
        if (subscriptions != null) {
            String alias = aliasProvider.getSimId();
            if (alias == null) {
                return true;
            }
            SubscriptionInfo subscription = getSubscriptionInfo(subscriptions);
            if (subscription == null) {
                return false;
            }

            String currentAlias = SimUtils.getIccId(context, subscription);
            if (!alias.equals(currentAlias)) {
                aliasProvider.reset();
                NotFavoritesDbHelper helper = NotFavoritesDbHelper.getInstance(context);
                helper.clearSphere("alias");
                return true;
            }
        }

        return false;
    }

    /**
     * Synchronized with the other queue methods so it cannot interleave with a dequeue.
     */
    private synchronized void clearPendingCalls() {
        fcmIncomingCalls.clear();
    }

    /**
     * Re-registers only after a successful unregister, refreshing the account label and color from
     * the alias sphere.
     */
    private void registerPhoneAccount() {
        if (AliasConnectionService.unregisterPhoneAccount(context, "1")) {
            String label = sphereStore.lookupName("alias");
            int highlightColor = sphereStore.getColor("alias");
            AliasConnectionService.registerPhoneAccount(context, "1", label, highlightColor, LayoutIds.aliasAccountIcon);
        }
    }

    /**
     * Targets the platform telecom settings component by explicit name; startActivity throws
     * ActivityNotFoundException where that component does not exist.
     */
    public static Intent createAccountSettingsIntent() {
        return new Intent().setComponent(new ComponentName("com.android.server.telecom", "com.android.server.telecom.settings.EnableAccountPreferenceActivity"));
    }

    private String getAliasNumber() {
        return AliasPreferences.getInstance(context).getAliasNumber();
    }

    /**
     * Null until init has run; the static createConfirmDialog relies on it.
     */
    public static AliasManager getInstance() {
        return instance;
    }

    private String getUserNumber() {
        return AliasPreferences.getInstance(context).getUserNumber();
    }

    private boolean hasSphereName() {
        return !TextUtils.isEmpty(sphereName);
    }

    /**
     * Same SIM comparison as updateAliasDialerState, but it only reports and never resets state.
     * It returns false when no SIM id is stored.
     */
    final boolean isSimMismatched() {
        List<SubscriptionInfo> subscriptions = SimUtils.getActiveSubscriptionsSorted(context);
        if (subscriptions == null) {
            return false;
        }
        SubscriptionInfo subscription = getSubscriptionInfo(subscriptions);
        if (subscription == null) {
            return false;
        }
        String expected = aliasProvider.getSimId();

        String current = SimUtils.getIccId(context, subscription);
        return expected != null && !expected.equals(current);
    }

    /**
     * Account state is checked before the config listener is attached, so onSettingsUpdated never
     * runs against a stale account. If the service is already enabled, settings are applied at
     * once instead of waiting for a change.
     */
    private void initialize() {
        checkAccountState();
        AliasConfig aliasService =
                MultiServiceConfig.getInstance().aliasService;
        aliasService.setListener(settingsListener);
        if (aliasService.isEnabled()) {
            onSettingsUpdated(aliasService);
        }
    }

    /**
     * The account is kept only when the SIM did not change and a context exists at step UNDEFINED.
     * In that case, when the app is not the default dialer, the account is dropped, then
     * updatePhoneAccount registers it again. Every other case goes through reconcileAliasAccount.
     */
    private void checkAccountState() {
        if (!updateAliasDialerState() && isSubscriptionUndefined()) {
            if (!NetworkUtils.isDefaultDialer(context)) {
                AliasConnectionService.unregisterPhoneAccount(context, "1");
            }
            updatePhoneAccount();
        } else {
            reconcileAliasAccount();
        }
    }

    /**
     * Periodic sync is scheduled only when an alias context exists.
     */
    public void scheduleSync(Context context) {
        if (aliasProvider.hasAliasContext()) {
            AliasSyncService.schedulePeriodicSync(context);
        }
    }

    /**
     * All three must hold: the service is enabled, either an activation request with the
     * subscription banner flag or a pending account, and the app is the default dialer.
     */
    public boolean isAliasAvailable(Context context) {
        return MultiServiceConfig.getInstance().aliasService.isEnabled() &&
                ((isActivateRequested() && aliasProvider.isSubsBanner()) || isAliasPending()) &&
                NetworkUtils.isDefaultDialer(context);
    }

    /**
     * Order matters: the sphere must exist before themes are applied to it and before strequent
     * contacts are copied into "alias". Push listener and token refresh follow sync scheduling.
     */
    public void activate() {
        registerAccount(AliasPhoneAccount.getAliasAccount(context));
        applyThemes();
        scheduleSync(context);
        OrangeDiallerFirebaseMessagingService.setListener(incomingCallListener);
        refreshFirebaseToken();
        NotFavoritesDbHelper.getInstance(context).addStrequentsToSphere(context, "alias");
    }

    /**
     * Sphere and theme changes become visible by restarting the main activity.
     */
    public void updateNotifications() {
        ThemeUtils.restartMainActivity(context);
    }

    /**
     * The cached token is used first. Only when none is cached is one fetched from
     * FirebaseInstanceId, which can return null before a token exists; a fetched token is stored
     * with its refresh time. Registration is scheduled only when the token differs from the one
     * last registered, so repeated calls with an unchanged token do nothing.
     */
    public void refreshFirebaseToken() {
        if (aliasProvider.hasAliasContext()) {
            FirebasePreference firebaseInstance = FirebasePreference.getInstance(context);
            String token = firebaseInstance.getFirebaseToken();
            if (token == null) {
                token = FirebaseInstanceId.getInstance().getToken();
                if (token != null) {
                    firebaseInstance.setFirebaseToken(token);
                    firebaseInstance.setLastTokenRefresh(System.currentTimeMillis());
                }
            }
            if (token != null && !token.equals(aliasProvider.getFcmToken())) {
                AliasRegisterFirebaseTokenService.scheduleJob(context);
            }
        }
    }

    /**
     * Acts only when the service and the alias account are both enabled. Banner state 0 becomes 3
     * if the call log has entries, otherwise 1. Only state 2 returns true, and states 1 and 3 fall
     * through to false.
     */
    public boolean updateAliasDialerStateFromPrefs() {
        if (MultiServiceConfig.getInstance().aliasService.isEnabled()
                && AliasPhoneAccount.isAliasEnabled(context)) {
            AliasPreferences instance = AliasPreferences.getInstance(context);
            switch (instance.getShowIncomingBanner()) {
                case 0:
                    if (AliasUtils.hasCallLogEntries(context)) {
                        instance.setShowIncomingBanner(3);
                    } else {
                        instance.setShowIncomingBanner(1);
                    }
                    break;

                case 2:
                    return true;
            }
        }
        return false;
    }

    /**
     * The first call wins; later calls are ignored, including their listener, callback and sphere
     * name.
     */
    public static void init(Context context, AliasUpdateListener listener, AliasStateCallback callback, String sphereName) {
        if (instance == null) {
            instance = new AliasManager(context.getApplicationContext(), listener, callback, sphereName);
        }
    }

    /**
     * Tears down a subscription. It clears alias favorites and the context, resets the ringtone
     * and SIM choice, drops the telecom account and sphere, disables and renames the sphere, and
     * restores the default sphere name. It then broadcasts, re-registers the push token, cancels
     * syncs and empties the push queue.
     */
    public void clearContext(boolean stillSynchronized) {
        String msg = "clearContext stillSynchronized=" + stillSynchronized;
        NotFavoritesDbHelper helper = NotFavoritesDbHelper.getInstance(context);
        helper.clearSphere("alias");
        aliasProvider.setAliasContext((AliasContext) null);
        // resetSubscriptionStep overwrites this default with the real status code right after this
        // call.
        aliasProvider.setContextCleared(AliasCodes.defaultCtxClearedSc);

        aliasState.setRingtoneUri(null);
        aliasProvider.setSim1(AliasCodes.defaultSim1.booleanValue());

        reconcileAliasAccount();

        sphereStore.setEnabledFor("alias", false);
        sphereStore.setNameFor("alias", "");
        sphereStore.setNameFor("default", context.getString(StringResourceIds.defaultSphereName));

        // With stillSynchronized true, sync history and the subscription step survive.
        if (!stillSynchronized) {
            aliasProvider.setLastSyncAttemptTime(0L);
            aliasProvider.setSyncState(AliasSyncState.UNKNOWN);
            aliasProvider.setSyncCount(0);
            aliasProvider.setLastSyncSuccessTime(0L);
            aliasProvider.setSubscriptionStep(AliasSubscriptionStep.UNDEFINED);
        }

        SphereActionBarController.sendUpdateBroadcast(themeManager);

        // With no stored token, the next refreshFirebaseToken sees any cached token as new and
        // schedules registration again.
        aliasProvider.setFcmToken(null);

        registerFirebaseToken();
        AliasSyncService.cancelPendingSyncs(context);
        clearPendingCalls();
    }

    /**
     * Reports "on" or "off" to analytics, then sets the cached flag on the alias sphere, so that
     * sphere must exist. The callback is started with a context themed for the current sphere's
     * index.
     */
    public void setAliasEnabled(boolean isEnabled) {
        Bundle extras = new Bundle();
        extras.putString("state", isEnabled ? "on" : "off");
        Analytics.getInstance().trackEvent(context, AliasEventTags.dnd, extras);

        SphereManager sphereStore = SphereManager.getInstance();
        sphereStore.getSphereByName("alias").setCached(isEnabled);

        Context themedContext = new ThemedContextWrapper(context, sphereStore.findIndex(sphereStore.getCurrentSphereName()));
        notifyCallback(themedContext);
    }

    public boolean isActivateRequested() {
        return AliasSubscriptionStep.ACTIVATE_REQUEST == aliasProvider.getSubscriptionStep();
    }

    /**
     * Checks only that a context is stored and that the telecom account is enabled; no sync state
     * is read.
     */
    public boolean isAliasEnabledAndSynced() {
        return aliasProvider.hasAliasContext() && AliasPhoneAccount.isAliasEnabled(context);
    }

    public boolean isAllowedByCallback(Context context) {
        return callback != null ? callback.isAvailable(context) : true;
    }

    /**
     * A failed registration leaves account null, and so does an account the user has not enabled.
     * Both cases apply the default theme instead of building the sphere.
     */
    public void updatePhoneAccount() {
        String title = sphereStore.lookupName("alias");
        int colorId = sphereStore.getColor("alias");
        PhoneAccount account = null;
        if (AliasConnectionService.registerPhoneAccount(context, "1", title, colorId, LayoutIds.aliasAccountIcon)) {
            account = AliasPhoneAccount.getAliasAccount(context);
        }
        if (account == null || !account.isEnabled()) {
            applyDefaultTheme();
        } else {
            registerAccount(account);
        }
    }

    /**
     * The alias number is null when no context is stored. Preferences are read through the
     * application context and strings through the given context.
     */
    public String getAliasDisplayName(Context context) {
        AliasContext aliasContext = aliasProvider.getAliasContext();
        ContactId contactId = aliasContext == null ? null : aliasContext.getAliasNumber();
        return AliasUtils.buildPaymentMessage(context, AliasPreferences.getInstance(this.context).getPayment(), contactId);
    }

    public boolean canShowDialog(Context context) {
        return callback.isEnabled(context);
    }

    /**
     * forceSidChange is false, so the main activity restarts when an alias sphere existed.
     */
    public void resetSubscription(AliasSubscriptionStep step, int statusCode) {
        resetSubscriptionStep(step, statusCode, false);
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * update is computed before clearContext because clearContext can remove the alias sphere.
     * Only DELETED_BY_NETWORK and USER_NUMBER are accepted; any other step throws
     * IllegalArgumentException, after the context has already been cleared.
     */
    public void resetSubscriptionStep(AliasSubscriptionStep step, int statusCode, boolean forceSidChange) {
        String msg = "Reset new subscription step=" + step + " statusCode=" + statusCode;
        boolean update = sphereStore.hasSphere("alias") && !forceSidChange;
        if (aliasProvider.hasAliasContext()) {
            clearContext(false);
            // Replaces the default code that clearContext stored, so onAliasScreenShown can pick
            // the dialog text; 499 selects the network-deleted text.
            aliasProvider.setContextCleared(statusCode);
        }
        switch (step) {
            // With a user id still present, only the step is stored and cookies, user id and
            // payment are kept. Without one, control drops into the full USER_NUMBER reset.
            case DELETED_BY_NETWORK:
                if (aliasProvider.getUserId() != null) {
                    aliasProvider.setSubscriptionStep(step);
                    break;
                }
                // falls through
            case USER_NUMBER:
                // Example: onPlaceCallFailed with 403 lands here, dropping cookies, user id and
                // payment so authentication starts over.
                aliasProvider.setSubscriptionStep(AliasSubscriptionStep.USER_NUMBER);
                CookieStore.getInstance(context).removeAll();
                aliasProvider.setUserId((ContactId) null);
                AliasPreferences.getInstance(context).clearPayment();
                break;
            default:
                throw new IllegalArgumentException("Subscription step not allowed: " + step);
        }
        if (update) {
            updateNotifications();
        }
    }

    public void setAliasNumber(String aliasNumber) {
        AliasPreferences.getInstance(context).setAliasNumber(aliasNumber);
    }

    /**
     * The old name is read before the change, and lookupName must not return null here.
     * updatePhoneAccount always runs so the telecom label follows, but the listener is notified
     * only on a real change.
     */
    private void setAliasSphereName(String newName) {
        String currentName = sphereStore.lookupName("alias");

        sphereStore.setNameFor("alias", newName);
        updatePhoneAccount();

        boolean notify = !currentName.equals(newName);
        if (listener != null && notify) {
            listener.notifyChanged();
        }
    }

    private void onDialogConfirmed(Context context) {
        callback.reset(context);
    }

    private void notifyCallback(Context context) {
        if (callback != null) {
            callback.start(context);
        }
    }

    /**
     * When the callback disallows dialogs, createConfirmDialog runs confirmListener immediately
     * and returns null, so nothing is shown and the field becomes null.
     */
    private void showDialog(Context context, ConfirmListener confirmListener) {
        dialog = createConfirmDialog(context, confirmListener);
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Reopens the authentication screen matching the stored step, passing the stored number and
     * its looked-up contact id. It does nothing when the number is missing or the step is any
     * other value.
     */
    private void resumeAuthentication(Context context) {
        AliasSubscriptionStep step = aliasProvider.getSubscriptionStep();
        if (step == AliasSubscriptionStep.AUTH_USER_NUMBER) {
            String userNumber = getUserNumber();
            if (userNumber != null) {
                AliasAuthenticateUserNumberActivity.start(context, userNumber, contactHelper.lookupContactId(userNumber));
            }
        } else if (step == AliasSubscriptionStep.AUTH_ALIAS) {
            String aliasNumber = getAliasNumber();
            if (aliasNumber != null) {
                AliasAuthenticateAliasNumberActivity.start(context, aliasNumber, contactHelper.lookupContactId(aliasNumber));
            }
        }
    }

    /**
     * With two or more handles, the SIM flag picks the first or second and later handles are
     * ignored. Example: handles [A, B] with isSim1 false returns B.
     */
    public PhoneAccountHandle getDefaultPhoneAccount(Context context) {
        List<PhoneAccountHandle> handles = CallLogUtils.getCallCapableAccounts(context);
        if (handles.isEmpty()) {
            return null;
        } else if (handles.size() > 1) {
            return handles.get(aliasProvider.isSim1() ? 0 : 1);
        } else {
            return handles.get(0);
        }
    }

    public void onSettingsUpdated(AliasConfig aliasConfig) {
        // The timeout is passed as a method reference, so each request reads the current value
        // from the provider.
        AliasApiClient.getInstance(context).init(context, aliasConfig.getSubscriptionUrl(), aliasProvider::getApiTimeout);
        removeExpiredCalls();
        OrangeDiallerFirebaseMessagingService.setListener(incomingCallListener);
        refreshFirebaseToken();
    }

    /**
     * The sphere is renamed, which also re-registers the telecom account, and the broadcast
     * follows. Queued push calls from before the new context are dropped.
     */
    private void applyAliasContext(AliasContext aliasContext) {
        aliasProvider.setAliasContext(aliasContext);
        setAliasSphereName(context.getString(StringResourceIds.aliasSphereName));

        SphereActionBarController.sendUpdateBroadcast(themeManager);

        clearPendingCalls();
    }

    private SubscriptionInfo getSubscriptionInfo(List<SubscriptionInfo> subscriptions) {
        // Index 0 when exactly one subscription exists or the SIM-1 flag is set, otherwise 1.
        // Example: two subscriptions with isSim1 false gives index 1. Expects at least one entry.
        return subscriptions.get(subscriptions.size() != 1 && !aliasProvider.isSim1() ? 1 : 0);
    }

    public void setPayment(Payment payment) {
        // A null payment clears the stored one instead of storing null.
        if (payment == null) {
            AliasPreferences.getInstance(context).clearPayment();
        } else {
            AliasPreferences.getInstance(context).setPayment(payment);
        }
    }

    /**
     * inflate with a root attaches the banner to placeholder, and removeFirstChild later removes
     * child 0, so the banner is expected to be its first child. At step UNDEFINED the dismiss
     * button is hidden and the action confirms and then opens the telecom account screen.
     */
    public void inflateSetupView(final Context context, LayoutInflater layoutInflater, ViewGroup placeholder) {
        View view = layoutInflater.inflate(LayoutIds2.setupBanner, placeholder);
        if (AliasSubscriptionStep.UNDEFINED == aliasProvider.getSubscriptionStep()) {
            setButtonListener(view, false, null);
            setupTextAndAction(context, view, StringResourceIds.setupActivateTitle, StringResourceIds.setupActivateLink, view12 -> AliasManager.this.showDialog(context, () -> {
                showPlaceholderOrClose(context);
                removeFirstChild(placeholder);
            }));
            return;
        }
        // In the resume variant, dismiss clears the subscription banner flag and restarts the main
        // activity, and the action confirms and then opens the presentation screen.
        setButtonListener(view, true, view1 -> runAfterConfirm(this::updateNotifications));
        setupTextAndAction(context, view, StringResourceIds.setupResumeTitle, StringResourceIds.setupResumeLink, view13 -> AliasManager.this.showDialog(context, () -> {
            AliasPresentationServiceActivity.start(context);
            removeFirstChild(placeholder);
        }));
    }

    /**
     * After a deletion, the step returns to UNDEFINED and the cleared state is dropped before the
     * new context is applied. The drop uses the same call as the OK button of the context-cleared
     * dialog, so that dialog does not reappear.
     */
    public void onAliasContextDiscovered(AliasContext aliasContext) {
        String msg = "onAliasContextDiscovered: alias=" + aliasContext.getAliasNumber();
        switch (aliasProvider.getSubscriptionStep()) {
            case DELETED_BY_NETWORK:
            case DELETED_BY_USER:
                aliasProvider.setSubscriptionStep(AliasSubscriptionStep.UNDEFINED);
                aliasProvider.clearContext();
                break;
        }
        applyAliasContext(aliasContext);
    }

    /**
     * Both buttons remove the banner and set banner state 3, which updateAliasDialerStateFromPrefs
     * leaves alone; only the redirect button also opens the info screen.
     */
    public void inflateRedirectView(final Context context, LayoutInflater inflater, final ViewGroup container) {
        View layout = inflater.inflate(LayoutIds2.redirectBanner, container);
        View redirectButton = layout.findViewById(ViewIds.redirectButton);
        View notNowButton = layout.findViewById(ViewIds.notNowButton);
        TextView message = layout.findViewById(ViewIds.redirectMessage);
        String aliasNumber = context.getString(StringResourceIds.redirectTarget);
        message.setText(context.getString(StringResourceIds.redirectMessage, aliasNumber));

        redirectButton.setOnClickListener(v -> {
            removeFirstChild(container);
            AliasPreferences.getInstance(context).setShowIncomingBanner(3);
            context.startActivity(new Intent(context, AliasRedirectInfoActivity.class));
        });

        notNowButton.setOnClickListener(v -> {
            removeFirstChild(container);
            AliasPreferences.getInstance(context).setShowIncomingBanner(3);
        });
    }

    public AliasRingtoneManager getAliasState() {
        return aliasState;
    }

    // "number" may be null
    synchronized FcmMessage tryDequeueFcmCall(ContactId number) {
        // Walks from the oldest entry and removes the first match. With a number, the caller or
        // the PAI must equal it. With null, only an entry whose caller is null matches. Returns
        // null when nothing matches.
        Iterator<FcmMessage> it = fcmIncomingCalls.descendingIterator();
        while (it.hasNext()) {
            FcmMessage message = it.next();
            if (number != null) {
                if (number.equals(message.getPayload().getCaller()) || number.equals(message.getPayload().getPai())) {
                    it.remove();
                    String msg = "tryDequeueFcmIncomingCall " + message;
                    return message;
                }
            } else {
                if (message.getPayload().getCaller() == null) {
                    it.remove();
                    String msg = "tryDequeueFcmIncomingCall " + message;
                    return message;
                }
            }
        }
        String msg = "tryDequeueFcmIncomingCall failed for " + number;
        final AliasCallInfo retryInfo = getRetryInfo(context);
        if (retryInfo != null && retryInfo.isEnabled()) {
            new Handler().postDelayed(() -> {
                ContactId incomingNumber = retryInfo.resolveContact(context);
                AliasConnection.sendSphereUpdate(context, incomingNumber, number, false);
            }, retryInfo.getWindow());
        }
        return null;
    }

    /**
     * Clears the subscription banner flag, then runs the listener directly with no dialog.
     */
    private void runAfterConfirm(AliasCompletionListener listener) {
        aliasProvider.setSubsBanner(false);
        listener.onComplete();
    }

    /**
     * Tolerates a null container or an empty one.
     */
    private void removeFirstChild(ViewGroup container) {
        if (container != null) {
            View child = container.getChildAt(0);
            if (child != null) {
                container.removeView(child);
            }
        }
    }

    /**
     * An enabled account is re-registered and treated as disabled unless a context exists at step
     * UNDEFINED and the app is the default dialer. When the enabled or disabled state disagrees
     * with the sphere, the sphere is rebuilt or removed and the method returns early. That early
     * return skips the action-bar refresh, the error dialog, authentication resume and the pending
     * manage-calls handling.
     */
    public void onAliasScreenShown(Context context, ActionBarHost actionBarHost) {
        boolean aliasEnabled = AliasPhoneAccount.isAliasEnabled(context);
        if (aliasEnabled && (!isSubscriptionUndefined() || !NetworkUtils.isDefaultDialer(context))) {
            registerPhoneAccount();
            aliasEnabled = false;
        }
        if (aliasEnabled) {
            if (!sphereStore.hasSphere("alias")) {
                refreshAfterAliasEnabled();
                return;
            }
            if (!aliasProvider.isTutorial()) {
                AliasTutorialSwitchActivity.start(context);
            }
        } else if (sphereStore.hasSphere("alias")) {
            refreshAfterAliasDisabled();
            return;
        }
        actionBarHost.refreshActionBar();

        if (aliasProvider.isContextCleared()) {
            int statusCode = aliasProvider.getContextClearedSc();
            int title = StringResourceIds.errorDialogTitle;
            int message = StringResourceIds.errorDialogMessage;
            // 499 is the code onPlaceCallFailed maps to DELETED_BY_NETWORK.
            if (statusCode == 499) {
                title = StringResourceIds.networkDeletedTitle;
                message = StringResourceIds.networkDeletedMessage;
            }
            DialogBuilder builder = new DialogBuilder(context);
            builder.setTitle(title);
            builder.setMessage(message);
            // The dialog can be left only through OK, which clears the stored context-cleared
            // state so the dialog is not shown again.
            builder.setPositiveButton(android.R.string.ok, aliasProvider::clearContext);
            builder.setCancelable(false);
            dialog = builder.create();
            dialog.show();
        }
        resumeAuthentication(context);
        // Consumed here so a later screen show does not reopen settings. A context leads to
        // settings; no context leads to the presentation screen, started with the application
        // context.
        if (manageCallsPending) {
            manageCallsPending = false;
            AliasConfig aliasSevice = MultiServiceConfig.getInstance().aliasService;
            if (aliasSevice.isEnabled()) {
                if (aliasProvider.hasAliasContext()) {
                    AliasSettingsActivity.startSettings(context, true);
                } else {
                    AliasPresentationServiceActivity.start(this.context);
                }
            } else if (aliasSevice.isUserDeactivated()) {
                showDeactivatedDialog(context, StringResourceIds.deactivatedTitle, StringResourceIds.deactivatedMessage);
            }
        }
    }

    /**
     * Returns null when no context is stored or a sphere name was given to init.
     */
    public Intent createSupportIntent(Context context) {
        if (aliasProvider.hasAliasContext() && !hasSphereName()) {
            return AliasSupportActivity.createIntent(context);
        }
        return null;
    }

    public void setUserNumber(String number) {
        AliasPreferences.getInstance(context).setUserNumber(number);
    }

    /**
     * Static, and reads the singleton, so init must have run. When dialogs are disallowed, the
     * listener runs at once and null is returned. Confirming resets the callback before the
     * listener runs, and cancel only dismisses.
     */
    public static Dialog2 createConfirmDialog(Context context, ConfirmListener listener) {
        if (getInstance().canShowDialog(context)) {
            DialogBuilder builder = new DialogBuilder(context);
            builder.setMessageText((CharSequence) context.getString(StringResourceIds.confirmMessage, context.getString(StringResourceIds.serviceName)));
            builder.setCancelable(false);
            builder.setPositiveButton(StringResourceIds.confirmButton, () -> {
                getInstance().onDialogConfirmed(context);
                if (listener != null) {
                    listener.onConfirm();
                }
            });
            builder.setNegativeButton(StringResourceIds.cancelButton, null);
            return builder.create();
        } else if (listener != null) {
            listener.onConfirm();
        }
        return null;
    }

    private void showDeactivatedDialog(final Context context, int title, int message) {
        DialogBuilder builder = new DialogBuilder(context);
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(message);
        // OK stops the callback with the application context, not the dialog's context.
        builder.setTintedButton(android.R.string.ok, () -> callback.stop(AliasManager.this.context), Integer.valueOf(context.getColor(ColorIds.colorAccent)));
        builder.create().show();
    }

    public void updateMenu(Context context, Menu menu) {
        MenuItem alias = menu.findItem(ViewIds.aliasSettingsMenuItem);
        boolean aliasSid = aliasProvider.hasAliasContext();
        boolean aliasOn = AliasPhoneAccount.isAliasEnabled(context);
        boolean aliasActive = MultiServiceConfig.getInstance().aliasService.isEnabled();
        // The settings item is visible only with a stored context, an enabled account and an
        // enabled service.
        alias.setVisible(aliasSid && aliasOn && aliasActive);
    }

    /**
     * Adds nothing when the service is off or a context exists at step UNDEFINED. The title
     * reflects a pending activation, and the item is disabled on devices that are not voice
     * capable.
     */
    public void addMenuItems(Context context, List<SettingsItem> menuItems) {
        if (!MultiServiceConfig.getInstance().aliasService.isEnabled()) {
            return;
        }
        if (isSubscriptionUndefined()) {
            return;
        }
        SettingsItem item = new IconItem(LayoutIds.settingsItemIcon);
        if (isActivateRequested()) {
            item.titleResId = StringResourceIds.menuActivationPending;
        } else {
            item.titleResId = StringResourceIds.menuActivate;
        }
        item.intent = new Intent(context, AliasPresentationServiceActivity.class);
        item.disabled = !context.getSystemService(TelephonyManager.class).isVoiceCapable();
        menuItems.add(item);
    }

    public void configureToolbar(PopupMenu toolbar) {
        toolbar.inflate(ColorResourceIds.aliasDebugMenu);
        toolbar.inflate(ColorResourceIds.aliasMenu);

    }

    /**
     * Uses Objects.equals, so a null caller removes every entry whose caller is null.
     */
    synchronized void removeFcmCalls(ContactId fromNumber) {
        Iterator<FcmMessage> it = fcmIncomingCalls.iterator();
        while (it.hasNext()) {
            FcmMessage message = it.next();
            if (Objects.equals(message.getPayload().getCaller(), fromNumber)) {
                it.remove();
            }
        }
    }

    /**
     * Removes earlier entries from the same caller, then pushes to the head. Calling the
     * synchronized removeFcmCalls while holding the lock works because Java monitors are
     * reentrant.
     */
    public synchronized void addFcmCall(FcmMessage fcmCall) {
        removeFcmCalls(fcmCall.getPayload().getCaller());
        fcmIncomingCalls.push(fcmCall);
        String msg = "addFcmIncomingCall " + fcmCall;
    }

    public synchronized void removeExpiredCalls() {
        Iterator<FcmMessage> it = fcmIncomingCalls.iterator();
        while (it.hasNext()) {
            FcmMessage message = it.next();
            // Expiry is decided by each message against the application context; expired entries
            // are dropped so dequeue never matches them.
            if (message.isExpired(this.context)) {
                it.remove();
                String msg = "Push messages expired: " + message;
            }
        }
    }

    /**
     * The terms link shows only when the config is active, the service enabled, a context stored
     * and the account enabled; otherwise it is hidden.
     */
    public void inflateTermsBanner(Activity screen, int parent) {
        screen.getLayoutInflater().inflate(LayoutIds2.termsBanner, (ViewGroup) screen.findViewById(parent));
        final TextView tc = (TextView) screen.findViewById(ViewIds.termsLink);
        MultiServiceConfig config = MultiServiceConfig.getInstance();
        if (config.isActive() && config.aliasService.isEnabled() && isAliasEnabledAndSynced()) {
            tc.setVisibility(View.VISIBLE);
            final Context appContext = screen.getApplicationContext();
            tc.setText(StringResourceIds.termsAndConditions);
            tc.setOnClickListener(v -> {
                Intent intent = new Intent(appContext, AliasTermsAndConditions.class);
                screen.startActivity(intent);
            });
        } else {
            tc.setVisibility(View.GONE);
        }
    }

    /**
     * The debug item opens an activity by an action built from the package name and restricted to
     * this package, and is skipped under monkey testing. Only the settings item returns true.
     */
    public boolean onMenuItemSelected(Context context, MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == ViewIds.debugMenuItem) {
            if (!ActivityManager.isUserAMonkey()) {
                String packageName = context.getPackageName();
                context.startActivity(new Intent(packageName.concat(".debug.ALIAS_DEBUG_ACTIVITY"))
                        .setPackage(packageName));
            }
        } else if (itemId == ViewIds.aliasSettingsMenuItem) {
            AliasSettingsActivity.startWithDefaults(context);
            return true;
        }
        return false;
    }

    /**
     * Marks the intent when the account id contains the manage-calls marker and the service is
     * enabled or was deactivated by the user. checkManageCallsExtra later turns that extra into
     * manageCallsPending.
     */
    public boolean handleManageCallsIntent(Intent intent, String phoneAccountId) {
        if (phoneAccountId != null && phoneAccountId.contains("alias_manage_incoming_calls")) {
            AliasConfig aliasService = MultiServiceConfig.getInstance().aliasService;
            if (aliasService.isEnabled() || aliasService.isUserDeactivated()) {
                intent.putExtra("alias_manage_incoming_calls", true);
                return true;
            }
        }
        return false;
    }

    /**
     * The extra is removed so the same intent delivered again does not re-arm the flag.
     */
    public void checkManageCallsExtra(Activity activity, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null && extras.containsKey("alias_manage_incoming_calls")) {
            intent.removeExtra("alias_manage_incoming_calls");
            manageCallsPending = true;
        }
    }

    /**
     * Alias-sphere calls need a stored alias number; without one the method returns false and the
     * call is not handled here. Otherwise PlaceCallTask runs with this as listener and true is
     * returned, leaving placement to the callbacks. Other calls go straight to AliasCallPlacer.
     */
    public boolean handleOutgoingCall(Context context, Intent intent) {
        Bundle extra = intent.getBundleExtra("android.telecom.extra.OUTGOING_CALL_EXTRAS");
        String sphereName = extra == null ? null : extra.getString("EXTRA_SPHERE");
        Uri handle = intent.getData();
        if (SphereManager.isAlias(sphereName) && handle != null) {
            final AliasContext aliasContext = aliasProvider.getAliasContext();
            final ContactId aliasId = aliasContext != null ? aliasContext.getAliasNumber() : null;
            if (aliasId == null) {
                return false;
            }
            ContactId userNumber = contactHelper.lookupContactId(handle.getSchemeSpecificPart());
            PlaceCallTask task = new PlaceCallTask(contactHelper, AliasApiClient.getInstance(context), aliasId, userNumber, -1L, this, intent);
            task.execute(context);
            return true;
        }
        return AliasCallPlacer.placeCall(this, context, intent);
    }

    @Override
    public void onPlaceCallSucceeded(Intent extra, ContactId technicalId) {
        // handleOutgoingCall read the sphere name from this same bundle before starting the task,
        // so the bundle is expected to be present.
        Bundle bundle = extra.getBundleExtra("android.telecom.extra.OUTGOING_CALL_EXTRAS");
        bundle.putString("technical", technicalId.toString());
        AliasCallPlacer.placeCall(this, context, extra);
    }

    @Override
    public void onPlaceCallFailed(int statusCode) {
        // The error dialog is shown with the alias sphere's sort order. 403 restarts from the user
        // number and 499 marks deletion by the network; other codes leave the subscription
        // untouched.
        String message = PlaceCallTask.getErrorMessage(context, statusCode);
        int order = SphereManager.getInstance().getSphereByName("alias").getSortOrder();
        AliasErrorDialog.show(context, message, order);

        if (statusCode == 403) {
            resetSubscription(AliasSubscriptionStep.USER_NUMBER, statusCode);
        } else if (statusCode == 499) {
            resetSubscription(AliasSubscriptionStep.DELETED_BY_NETWORK, statusCode);
        }
    }

    /**
     * Acts only for alias accounts and stops once banner state is 3. Success sets 3. Each failure
     * adds one to the count. Example: count 9 plus a failure gives 10, which sets state 2 and
     * makes updateAliasDialerStateFromPrefs return true.
     */
    void updateAuthAttempts(boolean success, String sphereName) {
        if (AccountIds.isAliasAccount(sphereName)) {
            AliasPreferences instance = AliasPreferences.getInstance(context);
            if (instance.getShowIncomingBanner() != 3) {
                if (success) {
                    instance.setShowIncomingBanner(3);
                } else {
                    int attempts = instance.getOutgoingAliasCallCount() + 1;
                    if (attempts >= 10) {
                        instance.setShowIncomingBanner(2);
                    }
                    instance.setOutgoingAliasCallCount(attempts);
                }
            }
        }
    }

    /**
     * Returns null unless a context is stored and the account enabled. The dialog can be cancelled
     * and has only a close button.
     */
    public Dialog2 createUnavailableDialog(final Context context) {
        if (isAliasEnabledAndSynced()) {
            DialogBuilder builder = new DialogBuilder(context);
            builder.setMessageText((CharSequence) context.getString(StringResourceIds.unavailableMessage, context.getString(StringResourceIds.serviceName)));
            builder.setCancelable(true);
            builder.setPositiveButton(StringResourceIds.closeButton, null);
            return builder.create();
        }
        return null;
    }

    /**
     * With activate false the dismiss button is hidden and the listener is ignored.
     */
    private void setButtonListener(View parent, boolean activate, View.OnClickListener listener) {
        View button = parent.findViewById(ViewIds.dismissButton);
        if (activate) {
            button.setOnClickListener(listener);
        } else {
            button.setVisibility(View.GONE);
        }
    }

    private void setupTextAndAction(Context context2, View parent, int messageId, int linkId, View.OnClickListener listener) {
        ((TextView) parent.findViewById(ViewIds.setupMessage)).setText(messageId);
        ((LinkifiedTextView) parent.findViewById(ViewIds.setupLink)).setTextAndLinkWithUnderlines("", context2.getString(linkId), ColorIds.linkColor);
        parent.findViewById(ViewIds.setupAction).setOnClickListener(listener);
    }

    /**
     * An unchanged theme or an uninstalled one yields defaultTheme. For the alias sphere, the
     * uninstalled case also re-registers the account with the fallback theme's accent color.
     * Example: theme 5, default 0, 5 uninstalled, sphere "alias" gives a re-register with theme
     * 0's accent and returns 0.
     */
    private int resolveThemeId(String sphere, int theme, int defaultTheme) {
        if (theme == defaultTheme) {
            return defaultTheme;
        }
        if (!ThemePreferences.getInstance().isThemeInstalled(theme)) {
            String msg = String.format("Theme id = %s was uninstalled for sphere %s ", theme, sphere);
            if (SphereManager.isAlias(sphere)) {
                int color = com.orange.phone.themes.ThemeUtils.getColor(context, defaultTheme,
 ColorIds.colorAccent, context.getResources().getResourceName(ColorIds.colorAccent));
                String sphereName = sphereStore.lookupName("alias");
                AliasConnectionService.registerPhoneAccount(context, "1", sphereName, color, LayoutIds.aliasAccountIcon);
            }
            return defaultTheme;
        }
        return theme;
    }

    /**
     * No-op when the name is unchanged. Only the alias sphere re-registers its telecom account
     * before listeners are notified.
     */
    public void setSphereNumber(String sphereName, String name) {
        String current = sphereStore.lookupName(sphereName);
        if (current.equals(name)) {
            return;
        }

        sphereStore.setNameFor(sphereName, name);
        if (SphereManager.isAlias(sphereName)) {
            updatePhoneAccount();
        }
        if (listener != null) {
            listener.notifyChanged();
        }
    }

    /**
     * Builds the alias sphere from this single account, keeping the sphere's current index as its
     * sort order, and links the handle to the call log. A null label becomes an empty string.
     */
    private void registerAccount(PhoneAccount phoneAccount) {
        String label = phoneAccount.getLabel() == null ? "" : phoneAccount.getLabel().toString();

        int sortOrder = sphereStore.findIndex("alias");
        List<PhoneAccountHandle> handleList = new ArrayList<>();
        PhoneAccountHandle handle = phoneAccount.getAccountHandle();
        handleList.add(handle);

        CallLogUtils.linkHandle(context, handle);

        List<Integer> accounts = new ArrayList<>();
        accounts.add(LayoutIds.aliasSphereIcon);
        sphereStore.addSphere("alias", handleList, accounts, sortOrder, phoneAccount.getHighlightColor(), LayoutIds.aliasSphereIcon, label, false);
        sphereStore.setSphereColorFor("default", LayoutIds.defaultSphereIcon);
        List<Integer> selectedAccounts = (List) sphereStore.getSphereByName("default").getSelectedAccounts();

        // A default sphere whose only selected entry is 0 gets the default sphere icon instead.
        if (selectedAccounts.size() == 1 && selectedAccounts.get(0) == 0) {
            selectedAccounts.set(0, LayoutIds.defaultSphereIcon);
            sphereStore.setHandlesFor("default", selectedAccounts);
        }

        if (listener != null) {
            listener.notifyChanged();
        }
    }

    @Override
    public void onThemeInstalled(Context context, EmbeddedTheme embeddedTheme, int highlightColor) {
        String msg = "onEmbeddedThemeInstalled : sphere : " + embeddedTheme.getSphereName() + ", themeId : " + embeddedTheme.getThemeId() + ", color : " + highlightColor;
        aliasProvider.setSecondNumberThemeId(embeddedTheme.getSphereName(), embeddedTheme.getThemeId());
    }

    @Override
    public void onThemeResourceChanged(String sphere, int theme, int release, int color) {
        // While an alias sphere exists, changes are stored as second-number themes, which
        // applyThemes reads. Without one they are stored as original themes, which
        // applyDefaultTheme reads.
        if (sphereStore.hasSphere("alias")) {
            aliasProvider.setSecondNumberThemeId(sphere, theme);
            if (SphereManager.isAlias(sphere)) {
                // The theme's color is passed as the account highlight color.
                AliasConnectionService.registerPhoneAccount(context, "1", sphereStore.lookupName("alias"), color, LayoutIds.aliasAccountIcon);
            }
        } else {
            aliasProvider.setOriginalThemeId(sphere, theme);

        }
    }
}
