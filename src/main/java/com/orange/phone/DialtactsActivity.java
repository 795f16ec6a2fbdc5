/*
 * Runs the dialer's main screen. It hosts a tabbed list fragment and a global search fragment laid
 * over it, along with a floating action button and a sphere-aware action bar controller. It also
 * routes incoming intents to the restart, dialpad, contact card, airplane, theme and dialog
 * handlers. onCreate builds the views, restores saved flags and then passes the launch intent
 * through onNewIntent, which tries its handlers in a fixed order and stops at the first one that
 * consumes the intent. onResume then applies the tab choice, any pending dialpad or FAB requests
 * and the deferred popups; the inherited resourceReleaser field holds the dialog most recently
 * shown, so later popups check it before opening. Search mode is tracked by inSearchUi and
 * switched by showSearchUi and hideSearchUi, while updateFabState recomputes the button's
 * visibility from the action bar mode, drag state, tab and voicemail list.
 */
package com.orange.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.DragEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import common.notification.helper.NotificationPermissionHelper;

import com.android.contacts.common.list.PhoneNumberActionListener;
import com.orange.companion.CompanionPlugin;
import com.orange.incallui.CallManager;
import com.orange.incallui.overlaymode.OverlayModeManager;
import com.orange.labs.dialler.R;
import com.orange.phone.actionbar.ActionBarController;
import com.orange.phone.actionbar.ActionBarHost;
import com.orange.phone.actionbar.ActionBarRemoveModeLayout;
import com.orange.phone.actionbar.ActionBarSearchCallback;
import com.orange.phone.actionbar.ActionBarSearchModeLayout;
import com.orange.phone.actionbar.SphereActionBarController;
import com.orange.phone.analytics.AbstractAnalytics;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.analytics.Tag;
import com.orange.phone.business.alias.AliasManager;
import com.orange.phone.calllog.CallLogAdapter;
import com.orange.phone.calllog.CallLogListener2;
import com.orange.phone.calllog.CallLogQuery;
import com.orange.phone.calllog.VoicemailCursorAdapter;
import com.orange.phone.calllog.VoicemailInfo;
import com.orange.phone.contact.ContactInfo;
import com.orange.phone.contact.contactcard.ContactCardActivity;
import com.orange.phone.dialog.Dialog2;
import com.orange.phone.dialog.DialogBuilder;
import com.orange.phone.dialpad.DialpadActivity;
import com.orange.phone.firstuse.FirstUseActivity;
import com.orange.phone.firstuse.SlideShowActivity;
import com.orange.phone.init.InitHelper;
import com.orange.phone.interactions.InteractionLauncher;
import com.orange.phone.list.ActionBarProvider;
import com.orange.phone.list.ListsFragment;
import com.orange.phone.list.contacts.ContactsScrollListener;
import com.orange.phone.list.search.GlobalSearchFragment;
import com.orange.phone.multiservice.ConfigUpdatedReceiver;
import com.orange.phone.multiservice.NumberInfoManager;
import com.orange.phone.multiservice.UpdateInfoStore;
import com.orange.phone.multiservice.UpdateListener;
import com.orange.phone.news.OrangeNewsActivity;
import com.orange.phone.onboarding.OnBoardingActivity;
import com.orange.phone.settings.DefaultAppProblemManager;
import com.orange.phone.settings.DialerPreferences;
import com.orange.phone.settings.DialerSettingsActivity;
import com.orange.phone.settings.SendPhoneNumberPermissionManager;
import com.orange.phone.settings.dnd.DoNotDisturbManager;
import com.orange.phone.settings.dualsim.DualSimExperienceOnboardingActivity;
import com.orange.phone.settings.dualsim.DualSimManager;
import com.orange.phone.settings.helpAndFeedback.DialerHelpActivity;
import com.orange.phone.settings.multiservice.MultiServiceConfig;
import com.orange.phone.settings.multiservice.MultiServiceService;
import com.orange.phone.shortcuts.LanguageChangeRefreshTask;
import com.orange.phone.spam.SpamProtectionActivity;
import com.orange.phone.spam.SpamProtectionSettings;
import com.orange.phone.speeddial.DragDropController;
import com.orange.phone.speeddial.DragDropHost;
import com.orange.phone.speeddial.DragListener;
import com.orange.phone.speeddial.SpeedDialAdapter;
import com.orange.phone.speeddial.SpeedDialDragLayout;
import com.orange.phone.speeddial.SpeedDialViewHolder2;
import com.orange.phone.sphere.OverlayProgressBarActivity;
import com.orange.phone.sphere.SphereManager;
import com.orange.phone.sphere.analytics.SphereBundles;
import com.orange.phone.suggestedcalls.SuggestedCallManager;
import com.orange.phone.suggestedcalls.SuggestedCallNotifier;
import com.orange.phone.termsandconditions.TermsAndConditionsManager;
import com.orange.phone.themes.activity.ThemePreferences;
import com.orange.phone.themes.activity.ThemesManager;
import com.orange.phone.util.AccessibilityBundleHelper;
import com.orange.phone.util.ActivityHelper;
import com.orange.phone.util.AppHelper;
import com.orange.phone.util.BadgeCountUpdater;
import com.orange.phone.util.DeviceUtil;
import com.orange.phone.util.InitiateCallUtil;
import com.orange.phone.util.NetworkUtils;
import com.orange.phone.util.PermissionUtils;
import com.orange.phone.util.SphereRegistrar;
import com.orange.phone.util.StringUtils;
import com.orange.phone.util.ThemeUtils;
import com.orange.phone.util.VersionUtils;
import com.orange.phone.widget.FabAnimator;
import com.orange.phone.widget.ODPopup;
import com.orange.phone.widget.snackbar.SnackbarManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Set;

/**
 * Acts as the listener for its own FAB clicks, the overflow popup, pager pages, search text,
 * contact list scrolling and speed-dial drags, so fragments and controllers call back into this
 * one instance.
 */
public class DialtactsActivity extends TransactionSafeActivity implements View.OnClickListener, ActionBarProvider, DragDropHost, DragListener,
        PhoneNumberActionListener, PopupMenu.OnMenuItemClickListener, ViewPager.OnPageChangeListener,
        ActionBarSearchCallback, ContactsScrollListener {

    private static final String TAG = DialtactsActivity.class.getSimpleName();

    /**
     * Assigned in onAttachFragment when the ListsFragment attaches, not directly in onCreate, so
     * it is null until then; several methods check it for that reason.
     */
    ListsFragment mainFragment;
    /**
     * Assigned in onAttachFragment; showSearchUi creates the fragment on first use under the tag
     * "search" and reuses it afterwards.
     */
    private GlobalSearchFragment searchFragment;

    /**
     * Last query applied; applySearchQuery ignores text equal to it, and it is saved under
     * "search_query" across recreation.
     */
    private String searchQuery;

    private boolean inSearchUi;
    /**
     * Set by recreate(), carried through the saved bundle and cleared at the end of onCreate;
     * while it is set, onCreate schedules the delayed checks and onResume skips the update popup.
     */
    private boolean isActivityRestarting;
    /**
     * True on a fresh onCreate unless the bundle says otherwise, and cleared at the end of
     * onResume; a launcher intent, a sphere switch or the "force_first_launch" extra set it again,
     * and showDefaultTab receives it.
     */
    private boolean firstLaunch;

    /**
     * Filled from request code 1 in onActivityResult and consumed by the next onResume, which
     * opens search mode with this text.
     */
    private String voiceSearchResult;

    // Keeps track of the current orientation. Watching for orientation change
    private int currentOrientation;

    // Orientation recorded when the instance state was last saved.
    private int lastOrientation;

    /**
     * Created in setupFab; setFabVisible checks it for null because fragment attachment inside
     * super.onCreate can reach updateFabState before setupFab runs.
     */
    FabAnimator fabController;

    SpeedDialDragLayout dragLayout;

    /**
     * Set by the broadcast receiver registered in onCreate; the next onResume leaves search mode
     * when it is set and then clears it.
     */
    boolean callStartedFromContactCard;

    /**
     * True between onSaveInstanceState and the next onResume or fully handled onNewIntent; while
     * it is set, back presses and showSearchUi do nothing, so no fragment transaction starts after
     * state was saved.
     */
    private boolean stateSaved;
    /**
     * Set after a call is placed or a contact is shown, so the next onPause leaves search mode.
     */
    private boolean needsRefresh;

    /**
     * Pending send-correspondent-number dialog; it is saved across recreation along with its
     * checkbox state, which defaults to checked when nothing was saved.
     */
    private boolean showSendCorrespondentPopup;
    private boolean sendCorrespondentPopupChecked = true;

    /**
     * Controller registered through attachDragDropController; drag events are forwarded to it only
     * when it is non-null.
     */
    private DragDropController speedDialDragListener;

    /**
     * Read only in onCreateOptionsMenu, where it is written into the search view and then reset to
     * null.
     */
    private String pendingSearchText;
    /**
     * The next three flags are set while the activity cannot act and are consumed and cleared in
     * onResume.
     */
    private boolean pendingDialpadShow;
    private boolean pendingEmergencyDialpad;
    private boolean pendingFabAnimation;

    /**
     * Built in setupActionBar, which onCreate calls after the saved search state has been
     * restored.
     */
    private ActionBarHost actionBarController;
    /**
     * Captured in onDragStart and used by onDragOver and onDragEnd of the same drag.
     */
    private ActionBarRemoveModeLayout removeModeLayout;

    /**
     * Created only when the multi-service start has to be delayed; onDestroy removes its pending
     * runnable.
     */
    private Handler multiServiceHandler;

    private Handler configHandler;

    /**
     * Posts the delayed context check; onPause removes everything queued on it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Stops scheduleContextCheck from queuing a second check while one is waiting.
     */
    private boolean contextCheckPending = false;

    private BroadcastReceiver refreshReceiver;

    private SubscriptionManager.OnSubscriptionsChangedListener subscriptionsListener;

    /**
     * Request code of the speed-dial pick in progress; the activity result arrives under the fixed
     * code 2, so this value is what tells the speed dial fragment which pick the contact belongs
     * to.
     */
    private int pendingPickRequestCode;

    /**
     * Kept in a field so onPause removes the same listener instance that onResume added.
     */
    private UpdateListener updateCheckListener = this::showUpdatePopupAndBubbles;

    private TelecomManager getTelecomManager() {
        return (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
    }

    private TelephonyManager getTelephonyManager() {
        return (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    }

    private void openHelp() {
        final Intent intent = new Intent(this, DialerHelpActivity.class);
        startActivity(intent);
    }

    private void openSettings() {
        final Intent intent = new Intent(this, DialerSettingsActivity.class);
        startActivity(intent);
    }

    /**
     * lastOrientation comes from the saved bundle, which stores the orientation at save time. For
     * example, saved in portrait and recreated in landscape gives true, and applyLaunchIntent then
     * only syncs the two values without changing the tab.
     */
    private boolean orientationChanged() {
        return lastOrientation != currentOrientation;
    }

    @Override
    protected Tag.Activity getTrackingTag() {
        return CoreTag.Activity.MAIN;
    }

    /**
     * The window background is dropped, the toolbar becomes the support action bar, and the
     * controller opens in search or normal mode to match inSearchUi as restored from the bundle.
     */
    private void setupActionBar() {
        getWindow().setBackgroundDrawable(null);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setToolbarBackgroundColor(getColor(R.color.cbg_05));

        final SphereManager sphereManager = SphereManager.getInstance();

        actionBarController = new SphereActionBarController(this, this, getSupportActionBar(), sphereManager,
                new SphereClickListener(this),
                new SettingsClickListener(this));

        if (inSearchUi) {
            actionBarController.showSearchMode();
        } else {
            actionBarController.showNormalMode();
        }
    }

    /**
     * The button is hidden straight away when the activity is recreated in search mode; the layout
     * listener is attached to the button's container.
     */
    private void setupFab() {
        View fabLayout = findViewById(R.id.floating_action_button_container);
        ImageButton fabButton = (ImageButton) findViewById(R.id.floating_action_button);
        fabButton.setOnClickListener(this);
        fabController = new FabAnimator(this, fabLayout, fabButton);
        if (inSearchUi) {
            fabLayout.setVisibility(View.GONE);
        }

        fabLayout.getViewTreeObserver().addOnGlobalLayoutListener(new SearchLayoutListener(this, fabLayout));
    }

    /**
     * Constant position passed to fabController.moveTo on every onResume.
     */
    final int getFabTargetPosition() {
        return 2;
    }

    /**
     * True only when the list fragment's current tab position equals 3.
     */
    private boolean isThirdTabSelected() {
        return mainFragment.getCurrentTabPosition() == 3;
    }

    /**
     * Starts the multi-service handling at once, or 30 seconds later on the main looper when
     * MultiServiceService reports that a delayed start is needed; the handler is kept so onDestroy
     * can cancel the wait.
     */
    private void scheduleMultiServiceCheck() {
        final MultiServiceConfig config = MultiServiceConfig.getInstance();
        if (MultiServiceService.needsDelayedStart(this, config)) {
            multiServiceHandler = new Handler(Looper.getMainLooper());
            multiServiceHandler.postDelayed(() -> handleMultiServiceConfig(config),
                    30000L);
        } else {
            handleMultiServiceConfig(config);
        }
    }

    /**
     * Refreshes the overlay mode manager 30 seconds after creation; onDestroy removes the runnable
     * if the activity goes away first.
     */
    private void scheduleConfigRefresh() {
        configHandler = new Handler(Looper.getMainLooper());
        configHandler.postDelayed(() -> OverlayModeManager.getInstance(this).refresh(),
                30000L);
    }

    /**
     * Any state other than idle, whether ringing or off-hook, counts as an active call.
     */
    private boolean isCallActive() {
        try {
            return getTelephonyManager().getCallState() != TelephonyManager.CALL_STATE_IDLE;
        } catch (SecurityException e){
            // The call state can't be read without the phone state permission
            return false;
        }
    }

    private void exitSearchUi() {
        inSearchUi = false;
    }

    /**
     * The mandatory-update popup shows at most once, because the store's shown flag is set right
     * after it, and never while a call is active. The bubble logic then runs only when the action
     * bar exists.
     */
    private void showUpdatePopupAndBubbles() {
        UpdateInfoStore updateInfoStore = UpdateInfoStore.getInstance(this);
        if (updateInfoStore.isMandatoryUpdate() && !isCallActive() && !updateInfoStore.isPopupShown()) {
            ODPopup.showPopup(this, R.color.cbg_05,
                    R.drawable.ic_custompopup_update,
                    R.string.update_title, MultiServiceConfig.getInstance().aliasService.isDeprecated()
                            ? R.string.alias_service_no_more_available_in_current_version
                            : R.string.update_content,
                    R.string.update_positive_btn, R.string.update_negative_btn,
                    1);
            updateInfoStore.setPopupShown(true);
        }

        // Also reached from the update listener and onUpdateStateChanged, so the controller may
        // not be set up yet.
        if (actionBarController != null) {
            boolean appUpdateNewReleaseAvailable = false;
            boolean showBubble = false;

            // An optional update always lights the menu badge, but its tutorial bubble shows only
            // while the preference allows it; appUpdateNewReleaseAvailable stays true only when
            // that bubble was shown on this call.
            if (updateInfoStore.isOptionalUpdate()) {
                appUpdateNewReleaseAvailable = true;
                showBubble = true;

                // Each bubble is displayed only once.
                final DialerPreferences dialerPreferences = DialerPreferences.getInstance();
                if (dialerPreferences.shouldDisplayAppUpdateBubbleTutorial()) {
                    actionBarController.showBubble(
                            true, true, getString(R.string.new_app_release_available_bubble));
                    dialerPreferences.setShouldDisplayAppUpdateBubbleTutorial(false);
                } else {
                    appUpdateNewReleaseAvailable = false;
                }
            }

            // For example, with an optional update whose tutorial was already seen and with
            // unavailable themes, appUpdateNewReleaseAvailable is false, so the themes bubble
            // shows if it has not been shown before.
            if (ThemesManager.hasUnavailableThemes()) {
                showBubble = true;

                // Each bubble is displayed only once, and only if the app update bubble isn't shown.
                if (!ThemePreferences.getInstance().isNewThemesBubbleShown() && !appUpdateNewReleaseAvailable) {
                    actionBarController.showBubble(
                            true, true, getString(R.string.new_themes_available_bubble));
                    ThemePreferences.getInstance().setNewThemesBubbleShown(true);
                }
            }

            if (DialerPreferences.getInstance().shouldDisplayWhatsNewIcon()) {
                showBubble = true;
            }

            // The badge is shown if any of these is true: an optional update, unavailable themes,
            // the what's-new icon, or ThemeUtils reporting a badge.
            actionBarController.setMenuBadgeVisible(showBubble || ThemeUtils.hasMenuBadge());
        }
    }

    /**
     * Non-empty text enters search mode if it is not already active; empty text only resets the
     * search view and does not leave search mode. Either way, a visible search fragment receives
     * the new query.
     */
    private void applySearchQuery(String newQuery) {
        if (newQuery.equals(searchQuery)) {
            return;
        }
        searchQuery = newQuery;
        if (!TextUtils.isEmpty(searchQuery)) {
            if (!inSearchUi) {
                showSearchUi(true);
            }
        } else if (actionBarController.getSearchModeLayout() != null) {
            ActionBarSearchModeLayout.resetSearchView(actionBarController.getSearchModeLayout().getSearchView());
        }

        if (searchFragment != null && searchFragment.isVisible()) {
            searchFragment.onQueryChanged(searchQuery);
        }
    }

    /**
     * While notifications are on, the stored don't-ask-again choice is cleared, so the warning
     * comes back if they are turned off again. The dialog is shown only when notifications are off
     * and that choice is not set.
     */
    private void showNotificationWarning() {
        boolean notificationsDisabled = NotificationPermissionHelper.areNotificationsDisabled(this);
        if (!notificationsDisabled) {
            // Reset the "don't ask again" preference
            Dialog2.setRememberedValue(this, null, "prefNotifPopupDontaskagain", false);
        }

        // The key passed to setDontAskAgainKey is the same one read above, so ticking it in this
        // dialog suppresses later warnings while notifications stay off.
        if (notificationsDisabled && !Dialog2.getRememberedValue(this, null, "prefNotifPopupDontaskagain")) {
            final DialogBuilder builder = new DialogBuilder(this);
            builder.setTitle(R.string.warning_no_notifications_title);
            builder.setMessage(getString(R.string.warning_no_notifications, getString(R.string.app_alternative_name)));
            builder.setPositiveButton(R.string.pop_up_settings,
                    () -> NotificationPermissionHelper.openNotificationSettings(DialtactsActivity.this));
            builder.setNegativeButton(R.string.slideshow_later_btn, null);
            builder.setCancelable(false);
            builder.setDontAskAgainKey("prefNotifPopupDontaskagain");
            // Stored as the current dialog so later popups in onNewIntent and onResume see that
            // one is showing.
            resourceReleaser = builder.create();
            resourceReleaser.show();
        }
    }

    /**
     * Runs the spam promo check 500 ms later, at most one at a time and not in search mode; the
     * runnable skips the promo if the activity is gone or finishing, and onPause cancels it and
     * resets the pending flag.
     */
    private void scheduleContextCheck() {
        if (contextCheckPending || inSearchUi) return;

        contextCheckPending = true;
        final WeakReference<Activity> weakActivity = new WeakReference<>(this);

        mainHandler.postDelayed(() -> {
            Activity activity = weakActivity.get();
            if (activity != null && !activity.isFinishing()) {
                showSpamPromoIfNeeded(activity);
            }
            contextCheckPending = false;
        }, 500L);
    }

    /**
     * Tries the default-app problem popup only when no other dialog is showing; returning true
     * ends the onNewIntent chain for this intent.
     */
    private boolean showPendingDialog() {
        if (resourceReleaser == null || !resourceReleaser.isShowing()) {
            Dialog2 defaultDialerProblem = DefaultAppProblemManager
                    .getInstance(this)
                    .showDefaultAppProblemPopup(this);
            if (defaultDialerProblem != null) {
                resourceReleaser = defaultDialerProblem;
                return true;
            }
        }
        return false;
    }

    /**
     * Shows a confirmation snackbar when new services have been accepted.
     */
    private boolean handleNewServicesIntent(Intent intent) {
        if (intent.hasExtra("EXTRA_NEW_SERVICES_ACCEPTED")) {
            View coordinatorLayout = findViewById(android.R.id.content);
            SnackbarManager.showMessage(coordinatorLayout, fabController,
                    getString(R.string.availableService_activated_snackbar));
            // The extra is removed and the intent set again so that later reads of getIntent do
            // not show the snackbar a second time.
            intent.removeExtra("EXTRA_NEW_SERVICES_ACCEPTED");
            setIntent(intent);
            return true;
        }
        return false;
    }

    /**
     * Opens the contact card requested by the intent, either from the contact's uri
     * or from the number it carries.
     */
    private boolean handleContactCardIntent(Intent intent) {
        // Contact card extras are removed once handled, so re-reading the intent does not open the
        // card again.
        if (intent.hasExtra("EXTRA_OPEN_CONTACT_CARD")) {
            openContactCard(intent);
            intent.removeExtra("EXTRA_OPEN_CONTACT_CARD");
            intent.removeExtra("EXTRA_SPHERE");
            setIntent(intent);
            return true;
        }
        return false;
    }

    /**
     * Recreates the activity and starts the activity that requested the restart, if any.
     */
    private boolean handleRestartIntent(Intent intent) {
        // Recreates the activity first, then clears the action so the restart is not triggered
        // again. The dual SIM tutorial takes priority over a class to restart, which is opened only
        // for the app's own request. The theme-change flag is passed on only to the restarted class.
        if ("com.orange.phone.ACTION_RESTART_MAIN_ACTIVITY".equals(intent.getAction())) {
            // recreate also sets isActivityRestarting, which this instance then saves so the new
            // instance schedules its delayed checks.
            recreate();

            intent.setAction(null);
            if (intent.hasExtra("DUAL_SIM_TUTORIAL")) {
                intent.removeExtra("DUAL_SIM_TUTORIAL");
                startActivity(new Intent(this, DualSimExperienceOnboardingActivity.class));
            } else if (intent.hasExtra("EXTRA_CLASS_TO_RESTART") && isOwnRequest(intent)) {
                // The extra is read as a serialized Class, and this branch is reached only when
                // isOwnRequest accepts the intent's token.
                final Class classToRestart = (Class) intent.getSerializableExtra(
                        "EXTRA_CLASS_TO_RESTART");
                final Intent intentToRestart = new Intent(this, classToRestart);
                if (intent.hasExtra("EXTRA_RESTARTED_AFTER_THEME_CHANGE")) {
                    intent.removeExtra("EXTRA_RESTARTED_AFTER_THEME_CHANGE");
                    intentToRestart.putExtra("EXTRA_RESTARTED_AFTER_THEME_CHANGE", true);
                }
                startActivity(intentToRestart);
                intent.removeExtra("EXTRA_CLASS_TO_RESTART");
            }
            // The cleared action and removed extras are stored back so this branch does not run
            // again on the same intent.
            setIntent(intent);
            return true;
        }
        return false;
    }

    /**
     * True when the request carries the token that only this app makes (ThemeUtils).
     */
    private boolean isOwnRequest(Intent intent) {
        // Compares the creator package of the PendingIntent token with this app's package; a
        // missing token returns false, so no class is restarted.
        PendingIntent token = intent.getParcelableExtra("EXTRA_RESTART_TOKEN");
        return token != null && getPackageName().equals(token.getCreatorPackage());
    }

    /**
     * Shows the themes popups when themes have been removed or applied/updated.
     */
    private boolean handleThemeIntent(Intent intent) {
        // Both theme extras are left untouched unless the multi-service config is active; the
        // themes_appleid_removed extra is checked before themes_applied_update.
        if (MultiServiceConfig.getInstance().isActive()) {
            if (intent.hasExtra("themes_appleid_removed")) {
                intent.removeExtra("themes_appleid_removed");
                ThemesManager.showThemesUpdatedPopup(this);
                setIntent(intent);
                return true;
            } else if (intent.hasExtra("themes_applied_update")) {
                final int[] snackbarDisplayedIds =
                        intent.getIntArrayExtra("themes_applied_update");
                intent.removeExtra("themes_applied_update");
                setIntent(intent);
                // The update popup needs the array of ids; without it, the extra is still consumed
                // and true is returned.
                if (snackbarDisplayedIds != null) {
                    ThemesManager.showThemesAppliedUpdatePopup(this, snackbarDisplayedIds);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Resets the action bar first and stops there if the fragment manager is destroyed. Otherwise
     * it clears the search text, restores the FAB and tab state, hides the search fragment and
     * fades the list back in.
     */
    public void hideSearchUi() {
        actionBarController.reset();
        actionBarController.refresh();

        if (getFragmentManager().isDestroyed()) {
            return;
        }

        if (actionBarController.getSearchModeLayout() != null) {
            actionBarController.getSearchModeLayout().getSearchView().setText(null);
        }
        exitSearchUi();
        // The FAB animates in over 300 ms except when the tab position is 3, where it is reset
        // instead; updateFabState then has the final say.
        if (!isThirdTabSelected()) {
            fabController.showAnimated(300);
        } else {
            fabController.reset();
        }

        updateFabState();

        // Replays the pager callbacks for the current tab so the FAB icon and the delete-mode
        // state match that tab again.
        onPageScrolled(mainFragment.getCurrentTabPosition(), 0.0F, 0);
        onPageSelected(mainFragment.getCurrentTabPosition());

        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (searchFragment != null) {
            transaction.hide(searchFragment);
        }
        // Allowing state loss keeps the hide from throwing when it runs after the state has been
        // saved.
        transaction.commitAllowingStateLoss();

        View current = mainFragment.getView();
        if (current != null) {
            current.animate().alpha(1).withLayer();
        }
        Analytics.getInstance().trackUserActivityOut(this);
    }

    public boolean isInSearchUi() {
        return inSearchUi;
    }

    /**
     * Hidden in delete mode, while dragging, or in search. On tab position 3 it is visible only
     * when a voicemail adapter exists and its list is empty or it is not in delete mode, hidden
     * when voicemail is unavailable, and otherwise left as it is. On other tabs it is visible only
     * in normal action bar mode.
     */
    public void updateFabState() {
        if (actionBarController != null && (actionBarController.getMode() == ActionBarController.Mode.DELETE
                || mainFragment.isDragging() || inSearchUi)) {
            setFabVisible(false);

        } else if (mainFragment != null && (isThirdTabSelected())) {
            CallLogListener2 p = mainFragment.getVoicemailFragment();
            if (p != null) {
                VoicemailCursorAdapter voicemailCursorAdapter = (VoicemailCursorAdapter) p.getAdapter();

                setFabVisible(voicemailCursorAdapter != null && (voicemailCursorAdapter.isListEmpty()
                        || !voicemailCursorAdapter.isInDeleteMode()));
            } else if (mainFragment.isVoicemailUnavailable()) {
                setFabVisible(false);
            }
        } else if (!isThirdTabSelected() && actionBarController != null) {
            setFabVisible(actionBarController.getMode() == ActionBarController.Mode.NORMAL);
        }
    }

    public void refreshFavoritesList() {
        if (mainFragment != null) {
            mainFragment.refreshFavorites();
        }
    }

    /**
     * Consumed and cleared by the next onResume, which opens the plain dialpad without animation.
     */
    public void markPendingDialpadShow() {
        pendingDialpadShow = true;
    }

    /**
     * Consumed by the next onResume, which opens the dialpad with the emergency extra.
     */
    public void markPendingEmergencyDialpad() {
        pendingEmergencyDialpad = true;
    }

    public void hideFloatingActionButton() {
        fabController.setShown(false);
    }

    public void hideSearchKeyboard() {
        searchFragment.setKeyboardHidden(true);
    }

    @Override
    public void showOverflowMenu() {
        // Dismisses any snackbar first; the alias manager adjusts the menu items before the popup
        // shows.
        SnackbarManager.dismissCurrent();
        final DialtactsOverflowPopup popupMenu = createOverflowMenu(actionBarController.getMenuAnchor());
        Analytics.getInstance().trackEvent(this, CoreTag.Event.MAIN_MENU_3DOTS_CLICK);
        AliasManager.getInstance().updateMenu(this, popupMenu.getMenu());
        popupMenu.show();
    }

    public void onUpdateStateChanged() {
        showUpdatePopupAndBubbles();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case 1:
                // Only the first speech match is kept, and onResume applies it to the search view.
                if (resultCode == RESULT_OK) {
                    ArrayList<String> matches = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    if (matches.size() > 0) {
                        voiceSearchResult = matches.get(0);
                    }
                }
                break;

            case 3:
                updateFabState();
                break;

            case 2:
                if (resultCode == RESULT_OK && intent != null) {
                    Uri uri = intent.getData();
                    // The picked contact uri goes to the speed dial fragment together with the
                    // code saved by startContactPicker.
                    if (uri != null && mainFragment != null && mainFragment.getSpeedDialFragment() != null) {
                        mainFragment.getSpeedDialFragment().onContactPicked(uri, pendingPickRequestCode);
                    }
                }
                break;

            case 80:
                // The onboarding extra is removed so onResume's dual SIM check no longer sees it;
                // the dual SIM popup then shows here if DualSimExperienceOnboardingActivity asks
                // for it.
                getIntent().removeExtra("DISPLAY_ONBOARDING");
                if (DualSimExperienceOnboardingActivity.shouldShowAfterOnboarding(this)) {
                    resourceReleaser = DualSimManager.getInstance(this).showDualSimPopup(this);
                }
                break;

            case 5048:
                // On Android 10 and above, a result other than OK while the app is still not the
                // default dialer brings up the default apps dialog.
                if (resultCode != RESULT_OK
                        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                        && !NetworkUtils.isDefaultDialer(this)) {
                    resourceReleaser = BannerHelper.showDefaultAppsDialog(this);
                }
                break;
            default:
                break;
        }

        // super runs for every request code, including those handled above.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Called only so the NumberInfoManager singleton exists; the returned instance is not
        // used.
        NumberInfoManager.getInstance(this);
    }

    @Override
    public void onBackPressed() {
        // Ignored after the state has been saved. Otherwise search mode is left first, then delete
        // mode, and only then does voicemail playback stop before the default back handling.
        if (stateSaved) {
            return;
        }
        if (isInSearchUi()) {
            hideSearchUi();
            ActionBarSearchModeLayout.hideKeyboard(dragLayout);
        } else if (actionBarController.getMode() == ActionBarController.Mode.DELETE) {
            // Delete mode is left on both the call log and voicemail lists, whichever of the two
            // is showing.
            mainFragment.getCallLogFragment().exitDeleteMode();
            if (mainFragment.getVoicemailFragment() != null) {
                mainFragment.getVoicemailFragment().exitDeleteMode();
            }
        } else {
            if (mainFragment != null) {
                CallLogListener2 p = mainFragment.getVoicemailFragment();

                if (p != null) {
                    p.stopPlayback();
                }
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.floating_action_button) {
            // Tab position 2 outside search opens the contacts app, with a toast if none is found;
            // any other case opens the dialpad with animation, matching the icon chosen in
            // onPageSelected.
            if (mainFragment.getCurrentTabPosition() == 2 && !isInSearchUi()) {
                ActivityHelper.startActivityWithToast(this, StringUtils.createContactsAppIntent(),
                        R.string.generic_contactManagementApp_notFound);
            } else {
                SnackbarManager.dismissCurrent();
                showDialpad(true);
                mainFragment.dismissPopups();
            }
        } else {
            Log.wtf(TAG, "Unexpected onClick event from " + view);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // When the first-use flow has to run, this activity finishes at once, leaving the
        // receiver, handlers and listeners unset; onDestroy checks each for null.
        if (FirstUseActivity.startIfNeeded(this)) {
            finish();
            return;
        }

        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                if ("com.orange.phone.companion.action.REFRESH_PLUGIN_LIST".equals(action)) {
                    refreshFavoritesList();
                } else if ("com.orange.labs.dialler.ACTION_CALL_STARTED_FROM_CONTACT_CARD".equals(action)) {
                    callStartedFromContactCard = true;
                }
            }
        };

        // Register an handler on received intent action
        final IntentFilter filter = new IntentFilter("com.orange.phone.companion.action.REFRESH_PLUGIN_LIST");
        filter.addAction("com.orange.labs.dialler.ACTION_CALL_STARTED_FROM_CONTACT_CARD");

        // The receiver is unregistered in onDestroy.
        registerReceiver(refreshReceiver, filter);

        SphereRegistrar.registerIfPermitted(this);

        setContentView(R.layout.dialtacts_activity);
        firstLaunch = true;
        currentOrientation = getResources().getConfiguration().orientation;

        setupFab();

        // A fresh start adds the list fragment under "favorites"; a restore reads back the search,
        // launch, orientation, FAB and popup state that onSaveInstanceState wrote.
        if (bundle == null) {
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.dialtacts_frame, new ListsFragment(), "favorites");
            transaction.commit();

            lastOrientation = currentOrientation;
        } else {
            searchQuery = bundle.getString("search_query");
            inSearchUi = bundle.getBoolean("in_regular_search_ui");
            firstLaunch = bundle.getBoolean("first_launch");
            lastOrientation = bundle.getInt("last_orientation");

            // Depends on setupFab having already run above.
            setFabVisible(bundle.getBoolean("is_fab_shown"));
            isActivityRestarting = bundle.getBoolean("is_activity_restarting");

            showSendCorrespondentPopup = bundle.getBoolean("show_send_correspondent_number_popup");
            sendCorrespondentPopupChecked = bundle.getBoolean("send_correspondent_number_popup_checked", true);
        }
        setupActionBar();

        dragLayout = (SpeedDialDragLayout) findViewById(R.id.dialtacts_mainlayout);
        dragLayout.setActivity(this);

        // One-time work for a real launch: suggestions, the terms popup, the theme check,
        // dismissing the progress overlay, and launch analytics with accessibility, version,
        // language and SIM details.
        if (firstLaunch) {
            SuggestedCallManager.getInstance(this).updateSuggestions(this);
            SuggestedCallNotifier.refresh(this, null);

            TermsAndConditionsManager.getInstance().showPopupIfNeeded(this);

            // The dialog returned by the theme check becomes the current dialog, so later popups
            // see whether it is showing.
            resourceReleaser = ThemesManager.checkThemesOnStart(this);

            OverlayProgressBarActivity.dismissOnLayout(this, dragLayout);

            // Trigger dialer launch analytic and first user in
            Bundle analyticsTagBundle = new Bundle();
            AccessibilityBundleHelper.addAccessibilityInfo(this, analyticsTagBundle);
            VersionMigration.addVersionInfo(this, analyticsTagBundle);
            DeviceUtil.putLanguage(this, analyticsTagBundle);
            DeviceUtil.putSimInfo(this, analyticsTagBundle);

            AbstractAnalytics analytics = Analytics.getInstance();
            Context context = getApplicationContext();
            analytics.trackEvent(context, CoreTag.Event.LAUNCH_APP, analyticsTagBundle);
            analytics.trackUserActivityIn(context, this, CoreTag.Activity.FAVORITES, SphereBundles.newBundle());

            if (VersionUtils.isAtLeastNougatMr1()) {
                new LanguageChangeRefreshTask().execute(this);
            }
        }

        // The launch intent goes through the same handler chain as intents delivered later.
        onNewIntent(getIntent());

        // The delayed multi-service and overlay checks run on a real launch or after recreate(),
        // not after a plain configuration restore.
        if (firstLaunch || isActivityRestarting) {
            scheduleMultiServiceCheck();
            scheduleConfigRefresh();
        }

        showNotificationWarning();
        subscriptionsListener = MultiServiceService.registerSubscriptionListener(this);

        // Cleared only after the checks above have read it.
        isActivityRestarting = false;
        if (!InitHelper.isInitialized(this)) {
            InitHelper.initialize(this);
        }

        DoNotDisturbManager.getInstance(this).showActivationNotification(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (actionBarController != null && pendingSearchText != null) {
            ActionBarSearchModeLayout layout = actionBarController.getSearchModeLayout();
            if (layout != null) {
                layout.getSearchView().setText(pendingSearchText);
            }
            pendingSearchText = null;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (subscriptionsListener != null) {
            MultiServiceService.unregisterSubscriptionListener(this, subscriptionsListener);
        }

        if (actionBarController != null) {
            actionBarController.release();
        }

        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
        }

        if (searchFragment != null) {
            searchFragment.onDestroy();
        }

        if (mainFragment != null) {
            mainFragment.onDestroy();
        }

        if (multiServiceHandler != null) {
            multiServiceHandler.removeCallbacksAndMessages(null);
        }

        if (configHandler != null) {
            configHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        final int itemId = menuItem.getItemId();
        if (itemId == R.id.app_new_release_available) {
            Analytics.getInstance().trackEvent(getApplicationContext(), CoreTag.Event.UPDATE_APP_FROM_MENU);
            AppHelper.openStore(this);
        } else if (itemId == R.id.antispam_activated || itemId == R.id.antispam_deactivated) {
            startActivity(new Intent(this, SpamProtectionActivity.class));
        } else if (itemId == R.id.discover_our_features) {
            final Intent intent = new Intent(this, SlideShowActivity.class);
            intent.putExtra("EXTRA_COMING_FROM_MENU", true);
            startActivity(intent);
        } else if (itemId == R.id.menu_orange_news) {
            final Intent newsIntent = new Intent(this, OrangeNewsActivity.class);
            startActivity(newsIntent);
            Analytics.getInstance().trackEvent(this, CoreTag.Event.SETTINGS_ORANGE_NEWS_CLICKED);
        } else if (itemId == R.id.menu_help_and_feedback) {
            openHelp();
            mainFragment.dismissPopups();
            return true;
        } else if (itemId == R.id.delete_call_logs) {
            mainFragment.getCallLogFragment().startDeleteMode();
            return true;
        } else if (itemId == R.id.manage_favorites) {
            ODPopup.showPopup(this, R.color.cbg_05,
                    R.drawable.ic_custompopup_favorite,
                    R.string.manage_favorites_title, R.string.manage_favorites_content,
                    R.string.manage_favorites_positive_btn, -1, -1);
            return true;
        } else if (itemId == R.id.delete_voicemails) {
            mainFragment.getVoicemailFragment().startDeleteMode();
        } else if (itemId == R.id.menu_call_settings) {
            openSettings();
            mainFragment.dismissPopups();
            return true;
        } else if (itemId == R.id.menu_debug) {
            // The debug screens start only when an activity in this package resolves the action,
            // and the two debug entries are skipped while a test monkey is running.
            if (!ActivityManager.isUserAMonkey()) {
                Intent debugIntent = new Intent("com.orange.labs.dialler.debug.DEBUG_ACTIVITY").setPackage(getPackageName());
                if (getPackageManager().queryIntentActivities(debugIntent, 0).size() > 0) {
                    startActivity(debugIntent);
                }
            }
            return true;
        } else if (itemId == R.id.menu_demo) {
            Intent se = new Intent("com.orange.labs.dialler.debug.DEMO_ACTIVITY").setPackage(getPackageName());
            if (getPackageManager().queryIntentActivities(se, 0).size() > 0) {
                startActivity(se);
            }
            return true;
        } else if (itemId == R.id.menu_myorange_debug) {
            if (!ActivityManager.isUserAMonkey()) {
                Intent i = new Intent("com.orange.labs.dialler.myorange.debug.DEBUG_ACTIVITY").setPackage(getPackageName());
                if (getPackageManager().queryIntentActivities(i, 0).size() > 0) {
                    startActivity(i);
                }
            }
            return true;
        }

        return AliasManager.getInstance().onMenuItemSelected(this, menuItem);
    }

    @Override
    public void onNewIntent(Intent intent) {
        setIntent(intent);
        invalidateOptionsMenu();

        if (intent == null) {
            return;
        }

        if (handleRestartIntent(intent)) {
            return;
        }

        // With the phone permission, the in-call screen is shown and this activity finishes.
        if (isCallButtonIntent(intent)) {
            finish();
            return;
        }

        if (handlePhoneAccountIntent(intent)) {
            return;
        }

        if (handleContactCardIntent(intent)) {
            return;
        }

        if (handleAirplaneIntent(intent)) {
            return;
        }

        if (handleThemeIntent(intent)) {
            return;
        }

        if (handleNewServicesIntent(intent)) {
            return;
        }

        if (showPendingDialog()) {
            return;
        }

        // The reload callback does anything only if the list fragment is attached.
        if (ConfigUpdatedReceiver.handleFirstConfigIntent(this, intent, () -> {
            if (mainFragment != null) {
                CompanionPlugin.refreshPlugins(this);
                ThemesManager.reload();
                showSpamPromoIfNeeded(this);
                mainFragment.reloadConfig();
                refreshFavoritesList();
            }
        })) {
            return;
        }

        // Reached only when no handler consumed the intent; onboarding and deep links then get
        // their turn.
        stateSaved = false;
        OnBoardingActivity.startIfRequested(this, intent);
        DeepLinkReceiverActivity.handleDeepLinkIntent(this, intent);
    }

    @Override
    protected void onPause() {
        UpdateInfoStore.getInstance(this).removeListener(updateCheckListener);

        if (needsRefresh) {
            hideSearchUi();
            needsRefresh = false;
        }

        BadgeCountUpdater.scheduleBadgeUpdate(this);

        AliasManager.getInstance().dismissDialog();
        mainHandler.removeCallbacksAndMessages(null);
        contextCheckPending = false;

        SnackbarManager.hideCurrent();

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        UpdateInfoStore.getInstance(this).addListener(updateCheckListener);

        // Skipped right after recreate() so the update popup does not reopen during the restart.
        if (!isActivityRestarting) {
            showUpdatePopupAndBubbles();
        }

        stateSaved = false;

        if (!TextUtils.isEmpty(voiceSearchResult)) {
            actionBarController.showSearchMode();

            if (actionBarController.getSearchModeLayout() != null) {
                actionBarController.getSearchModeLayout().getSearchView().setText(voiceSearchResult);
            }
            voiceSearchResult = null;
        }

        // Runs before firstLaunch is cleared, because the default-tab choice reads that flag.
        applyLaunchIntent(getIntent());

        firstLaunch = false;

        fabController.moveTo(getFabTargetPosition(), false);

        // Set by openDialpad when it hid the button with animation; the button animates back in
        // over 300 ms.
        if (pendingFabAnimation) {
            pendingFabAnimation = false;
            fabController.showAnimated(300);
        }

        if (pendingDialpadShow) {
            showDialpad(false);
            pendingDialpadShow = false;
        }

        if (pendingEmergencyDialpad) {
            openDialpad(false, null, null, true);
            pendingEmergencyDialpad = false;
        }

        if (callStartedFromContactCard && isInSearchUi()) {
            hideSearchUi();
            callStartedFromContactCard = false;
        }

        if (showSendCorrespondentPopup) {
            // When this dialog's callback fires, the displayed flag is recorded, the spam promo
            // check runs and the pending flag is cleared.
            resourceReleaser = SendPhoneNumberPermissionManager
                    .getInstance(this)
                    .showPermissionDialog(this, sendCorrespondentPopupChecked, di -> {
                        SendPhoneNumberPermissionManager.getInstance(this).setDialogDisplayed(true);
                        showSpamPromoIfNeeded(this);
                        showSendCorrespondentPopup = false;
                    });
        }

        AliasManager.getInstance().onAliasScreenShown(this, actionBarController);

        if (getIntent().hasExtra("DISPLAY_ONBOARDING")) {
            SnackbarManager.dismissCurrent();
            getIntent().removeExtra("DISPLAY_ONBOARDING");
        }

        scheduleContextCheck();

        // The dual SIM popup opens only when no other dialog is currently showing.
        if ((resourceReleaser == null || !resourceReleaser.isShowing())
                && DualSimExperienceOnboardingActivity.shouldShowPopup(this, getIntent())) {
            resourceReleaser = DualSimManager.getInstance(this).showDualSimPopup(this);
        }

        DialerPreferences.getInstance().handlePendingPermissionRequest(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
            // The force_first_launch extra is consumed here, so the restored instance starts with
            // firstLaunch true.
            if (getIntent().hasExtra("force_first_launch")) {
                getIntent().removeExtra("force_first_launch");
                firstLaunch = true;
            }
            outState.putString("search_query", searchQuery);
            outState.putBoolean("in_regular_search_ui", inSearchUi);
            outState.putBoolean("first_launch", firstLaunch);
            outState.putInt("last_orientation", currentOrientation);
            outState.putBoolean("is_fab_shown", fabController.isVisible());
            outState.putBoolean("is_activity_restarting", isActivityRestarting);

            outState.putBoolean("show_send_correspondent_number_popup", showSendCorrespondentPopup);
            // The checkbox state is saved only while the popup is pending, and read from the
            // current dialog when one exists.
            if (showSendCorrespondentPopup) {
                outState.putBoolean("send_correspondent_number_popup_checked",
                        resourceReleaser != null && resourceReleaser.isRememberChecked());
            }

            stateSaved = true;
        } catch (IllegalStateException ignored) {
        }
    }

    @Override
    protected void onUserLeaveHint() {
        // Called when home button is first pressed
        super.onUserLeaveHint();
        // Stops any voicemail playback when the user leaves the screen.
        if (mainFragment != null) {
            CallLogListener2 p = mainFragment.getVoicemailFragment();

            if (p != null) {
                p.stopPlayback();
            }
        }
    }

    @Override
    public void recreate() {
        super.recreate();
        isActivityRestarting = true;
    }

    @Override
    public void onNavigateBack() {
        onBackPressed();
    }

    @SuppressLint("MissingPermission")
    private boolean isCallButtonIntent(Intent intent) {
        if (Intent.ACTION_CALL_BUTTON.equals(intent.getAction()) && PermissionUtils.hasPhonePermission(this)) {
            getTelecomManager().showInCallScreen(false);
            return true;
        }
        return false;
    }

    /**
     * Handles dial intents and intents that carry a phone account. An account already present goes
     * straight to the sphere check; otherwise the user picks one asynchronously, and true is
     * returned right away so the chain stops.
     */
    private boolean handlePhoneAccountIntent(Intent intent) {
        boolean isDialFromExternal = isDialIntent(intent);
        PhoneAccountHandle initiatedFrom = InitiateCallUtil.getPhoneAccountHandle(intent);
        if (isDialFromExternal || initiatedFrom != null) {
            if (initiatedFrom != null) {
                handleSphereAccount(initiatedFrom);
            } else {
                // No phone account in the intent: let the user select one
                InitiateCallUtil.selectAccountForCall(this, intent.getData(), (selected) -> {
                    // With no account selected, the dialpad opens without one.
                    if (selected == null) {
                        dialFromExternal(null);
                    } else {
                        // we add the selected account to the intent for future use
                        Intent newIntent = getIntent();
                        // The selected account is written into the current intent so later reads
                        // of it carry the choice.
                        InitiateCallUtil.putPhoneAccountHandle(newIntent, selected);
                        setIntent(newIntent);
                        handleSphereAccount(selected);
                    }
                });
            }
            return true;
        }
        return false;
    }

    @Override
    public void clear() {
        if (!isInSearchUi()) {
            showSearchUi(true);
            if (isThirdTabSelected()) {
                CallLogListener2 p = mainFragment.getVoicemailFragment();

                if (p != null) {
                    p.stopPlayback();
                }
            }
        }
    }

    /**
     * A rotation only syncs the orientations and keeps the current tab. Otherwise it applies, in
     * this order: a requested tab with an optional sphere, the calls content type, or the default
     * tab.
     */
    protected void applyLaunchIntent(Intent intent) {
        if (orientationChanged()) {
            lastOrientation = currentOrientation;
        } else if (intent.hasExtra("EXTRA_SHOW_TAB")) {
            // For example, an intent from createShowTabIntent with tab 1 and no sphere ends in
            // setCurrentTab(1); a missing value reads as 0.
            int tab = intent.getIntExtra("EXTRA_SHOW_TAB", 0);
            final String showingTab = "Show the given tab : " + tab;
            intent.removeExtra("EXTRA_SHOW_TAB");

            if (intent.hasExtra("EXTRA_SHOW_SPHERE")) {
                final String sphere = intent.getStringExtra("EXTRA_SHOW_SPHERE");
                final String showingSphere = "Show the given sphere : " + sphere;
                intent.removeExtra("EXTRA_SHOW_SPHERE");

                final SphereManager sphereManager = SphereManager.getInstance();
                // When a different sphere is requested, the sphere manager switches and recreates,
                // and the tab is not set on this instance.
                if (!sphereManager.getId2().equals(sphere)) {
                    sphereManager.switchAndRecreate(this, sphere);
                    return;
                }
            }

            setIntent(intent);
            mainFragment.setCurrentTab(tab);
        } else if ("vnd.android.cursor.dir/calls".equals(intent.getType())) {
            // An intent of the calls directory type opens tab 1.
            mainFragment.setCurrentTab(1);
        } else {
            final Set<String> categories = intent.getCategories();
            // A launcher intent clears search mode and sets firstLaunch so showDefaultTab picks
            // the tab as it would on a fresh start; the launcher category is removed from the set
            // getCategories returned.
            if (categories != null && categories.contains(Intent.CATEGORY_LAUNCHER)) {
                categories.remove(Intent.CATEGORY_LAUNCHER);
                if (isInSearchUi()) {
                    hideSearchUi();
                }
                firstLaunch = true;
            }

            // During an active call the current tab is kept.
            if (CallManager.getInstance().hasActiveCall()) {
                // Call already active.
                mainFragment.setCurrentTab(mainFragment.getCurrentTabPosition());
            } else {
                final String lastTab = "Show the correct tab when missed calls have been fetched, firstLaunch : " + firstLaunch;
                mainFragment.showDefaultTab(firstLaunch);
            }
        }
    }

    // The text has been changed
    @Override
    public void onSearchTextChanged(String text) {
        // Every change to the search field goes through applySearchQuery, which ignores text that
        // has not changed.
        applySearchQuery(text);
    }

    @Override
    public void setHint(String hint) {
        // The hint is passed on only while the search fragment is visible.
        if (searchFragment != null && searchFragment.isVisible()) {
            searchFragment.setQueryHint(hint);
        }
    }

    /**
     * True for the DIAL and TOUCH_DIALER actions, and for VIEW with a "tel" uri. For example, VIEW
     * of tel:123 gives true, while VIEW of an http uri or no data gives false.
     */
    private boolean isDialIntent(Intent intent) {
        final String action = intent.getAction();
        if (Intent.ACTION_DIAL.equals(action) || "com.android.phone.action.TOUCH_DIALER".equals(action)) {
            return true;
        }
        if (Intent.ACTION_VIEW.equals(action)) {
            final Uri data = intent.getData();
            if (data != null && "tel".equals(data.getScheme())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing after the state has been saved or the fragment manager is destroyed. It reuses
     * the "search" fragment if one exists and adds a new one to the list frame otherwise, then
     * hides the tabs and popups and fades the list out when animating.
     */
    private void showSearchUi(boolean animate) {
        if (stateSaved || getFragmentManager().isDestroyed()) {
            return;
        }
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (inSearchUi && searchFragment != null) {
            ft.hide(searchFragment);
        }

        inSearchUi = true;
        fabController.setShown(false);

        Fragment existingSearchFragment = getSupportFragmentManager().findFragmentByTag("search");

        if (animate) {
            // A fade-in when animating; otherwise no transition at all.
            ft.setCustomAnimations(android.R.anim.fade_in, 0);
        } else {
            ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        }

        if (existingSearchFragment == null) {
            existingSearchFragment = new GlobalSearchFragment();
            ft.add(R.id.dialtacts_frame, existingSearchFragment, "search");
        } else {
            ft.show(existingSearchFragment);
        }

        // Hiding the search fragment's menu keeps its options out of the activity's menu.
        existingSearchFragment.setMenuVisibility(false);
        ft.commitAllowingStateLoss();

        if (mainFragment != null) {
            if (animate) {
                mainFragment.getView().animate().alpha(0).withLayer();
            }
            mainFragment.setTabsVisible(false);
            mainFragment.dismissPopups();
        }

        SnackbarManager.dismissCurrent();
        Analytics.getInstance().trackUserActivityIn(getApplicationContext(), this, CoreTag.Activity.SEARCH,
                SphereBundles.newBundle());
    }

    private boolean handleAirplaneIntent(Intent intent) {
        // The airplane dialog becomes the current dialog, and the action is cleared so the same
        // intent does not show it again.
        if ("ACTION_DISABLE_AIRPLANE_MODE".equals(intent.getAction())) {
            resourceReleaser = InitiateCallUtil.showAirplaneModeDialog(this);
            intent.setAction(null);
            setIntent(intent);
            return true;
        }
        return false;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        if (fragment instanceof GlobalSearchFragment) {
            searchFragment = (GlobalSearchFragment) fragment;
        } else if (fragment instanceof ListsFragment) {
            mainFragment = (ListsFragment) fragment;
            mainFragment.addPageListener(this);

            updateFabState();
        }
    }

    /**
     * If the account's sphere is the current one, the dialpad opens with that account; otherwise
     * firstLaunch is set and the sphere manager switches and recreates.
     */
    private void handleSphereAccount(PhoneAccountHandle handle) {
        final SphereManager sphereManager = SphereManager.getInstance();
        String sphereName = sphereManager.getSphereNameForHandle(handle);

        if (sphereManager.getId2().equals(sphereName)) {
            final String displayingDialpad = "Current sphere matches selected phone account: display dialpad for sphere " + sphereName;
            dialFromExternal(handle);
        } else {
            final String switchingSphere = "Current sphere does match selected phone account: request switch to " + sphereName;
            firstLaunch = true;
            sphereManager.switchAndRecreate(this, sphereName);
        }
    }

    public void setFabVisible(boolean visible) {
        if (fabController != null) {
            fabController.setShown(visible);
        }
    }

    /**
     * Cancels the drag through the registered controller, if one is attached.
     */
    public void onDragCancelled() {
        final DragDropController controller = speedDialDragListener;
        if (controller != null) {
            controller.cancel();
        }
    }

    /**
     * A data uri opens the card directly. Otherwise the number is looked up in the user's country,
     * and a match that is the primary contact opens by its uri, while anything else opens by
     * number in the sphere.
     */
    private void openContactCard(Intent intent) {
        String sphereId = null;
        Uri contactCardUri = null;

        if (intent.hasExtra("EXTRA_SPHERE")) {
            sphereId = intent.getStringExtra("EXTRA_SPHERE");
        }

        if (intent.getData() != null) {
            contactCardUri = intent.getData();
            ContactCardActivity.openContactCardForContactUri(this, contactCardUri, sphereId);
        } else {
            final String number = intent.getStringExtra("EXTRA_NUMBER");
            final NumberInfoManager numberInfoManager = NumberInfoManager.getInstance(this);
            final String userCountry = numberInfoManager.getUserCountry();
            final ContactInfo info = new CallLogQuery(this, userCountry).findContact(number, userCountry);
            if (info != null && info.primary) {
                ContactCardActivity.openContactCardForContactUri(this, info.contactUri, sphereId);
            } else {
                // Contact card opened from lookup result
                ContactCardActivity.openContactCardInSphere(this, number, sphereId);
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        updateFabState();
        mainFragment.setPagerEnabled(!enabled);
    }

    /**
     * Drag positions are truncated to int pixels; a drop and a drag end are both treated as the
     * end of the drag. Returning true keeps the view receiving the rest of the drag's events.
     */
    public boolean onDragSpeedDial(View v, DragEvent event) {
        if (event.getAction() == DragEvent.ACTION_DRAG_LOCATION) {
            if (speedDialDragListener != null) {
                speedDialDragListener.dispatchDragOver(v, (int) event.getX(), (int) event.getY());
            }
            mainFragment.getSpeedDialFragment().onDragLocation((int) event.getX(), (int) event.getY());
        } else if (event.getAction() == DragEvent.ACTION_DROP || event.getAction() == DragEvent.ACTION_DRAG_ENDED) {
            if (speedDialDragListener != null) {
                speedDialDragListener.dispatchDrop();
            }
            mainFragment.getSpeedDialFragment().onDragFinished();
        }

        return true;
    }

    @Override
    public void callNumber(String number) {
        InitiateCallUtil.placeCallFromDialer(this,
                (number == null ? "" : number),
                false,
                SphereManager.getInstance().getCurrentSphere().getAccounts(),
                new CallBlockingListener(this)
        );
        // Makes the next onPause leave search mode.
        needsRefresh = true;
    }

    // SnackBar callback
    public void showVoicemailsDeletedSnackbar(CallLogAdapter adapter, int count) {
        // The count is passed twice, once to select the plural form and once to fill it in; for
        // example, 3 gives the plural text with 3 inserted.
        final String message = getResources().getQuantityString(R.plurals.voicemails_logDeleted_snackbar, count, count);
        final CallLogMenuListener listener = new CallLogMenuListener(this, adapter);

        View snackBarParent = findViewById(android.R.id.content);
        SnackbarManager.showCustom(snackBarParent, fabController, message, getString(R.string.generic_snackbar_undo), listener, false);
    }

    /**
     * A non-null phone account handle means the dialpad is opened for a dial request from outside.
     */
    private void openDialpad(boolean showAnimation, PhoneAccountHandle handle, Uri uri, boolean goToEmergency) {
        // Started with request code 3, so onActivityResult recomputes the FAB state when the
        // dialpad returns.
        final Intent intent = new Intent(this, DialpadActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, handle);
        bundle.putParcelable("PHONE_URI_EXTRA", uri);
        intent.putExtras(bundle);
        if (goToEmergency) {
            intent.putExtra("SHOULD_GO_TO_EMERGENCY", true);
        }

        startActivityForResult(intent, 3);

        int enterAnimId = 0;
        // When animating, the FAB is hidden and flagged to animate back in on the next onResume.
        // The dialpad slides in from the side in landscape, with the side set by layout direction,
        // and from the bottom in portrait; without animation both transition ids are 0.
        if (showAnimation) {
            pendingFabAnimation = true;
            fabController.setShown(false);

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                enterAnimId = ActivityHelper.isRtlLayout() ?
                        R.anim.dialpad_slide_in_left : R.anim.dialpad_slide_in_right;
            } else {
                enterAnimId = R.anim.slide_in_bottom;
            }
        }
        overridePendingTransition(enterAnimId, 0);
    }

    /**
     * Nothing runs unless the config is active; the alias sync is scheduled only when the alias
     * service is enabled.
     */
    private void handleMultiServiceConfig(MultiServiceConfig config) {
        if (config.isActive()) {
            MultiServiceService.start(this);

            if (config.aliasService.isEnabled()) {
                AliasManager.getInstance().scheduleSync(this);
            }
        }
    }

    public void setShowCorrespondentPopup(boolean show) {
        showSendCorrespondentPopup = show;
    }

    public void showDialpad(boolean showAnimation) {
        openDialpad(showAnimation, null, null, false);
    }

    /**
     * Opens the dialpad for a dial request received from outside, with the given phone account.
     */
    private void dialFromExternal(PhoneAccountHandle handle) {
        // Clearing the action and the account extra means handlePhoneAccountIntent will no longer
        // match this intent if it is read again.
        Intent intent = getIntent();
        intent.setAction(null);
        InitiateCallUtil.removeAccountExtra(intent);
        openDialpad(false, handle, intent.getData(), false);
        Analytics.getInstance().trackEvent(getApplicationContext(), CoreTag.Event.DIAL_FROM_EXTERNAL, SphereBundles.newBundle());
    }

    /**
     * The regular menu and the debug menu are both inflated into one popup, and the alias manager
     * then configures its items.
     */
    private DialtactsOverflowPopup createOverflowMenu(View anchorView) {
        final Context wrapper = new ContextThemeWrapper(this, R.style.CallSheetPopupMenu);
        DialtactsOverflowPopup popupMenu = new DialtactsOverflowPopup(this, wrapper, anchorView);

        popupMenu.inflate(R.menu.dialtacts_options);

        popupMenu.inflate(R.menu.debug_dialtacts_options);
        AliasManager.getInstance().configureToolbar(popupMenu);

        // Dispatch click events to the Dialtacts Activity.
        popupMenu.setOnMenuItemClickListener(this);
        return popupMenu;
    }

    @Override
    public void onPageSelected(int tabIndex) {
        SnackbarManager.dismissCurrent();

        // True when the list has no voicemail fragment, which guards every use of that fragment
        // below.
        boolean voicemails = mainFragment.getVoicemailFragment() == null;

        // A page change leaves delete mode on both the call log and the voicemail lists.
        if (actionBarController != null && actionBarController.getMode() == ActionBarController.Mode.DELETE) {

            if (mainFragment.getCallLogFragment() != null) {
                mainFragment.getCallLogFragment().exitDeleteMode();
            }

            if (!voicemails) {
                mainFragment.getVoicemailFragment().exitDeleteMode();
            }
        }

        if (fabController != null) {
            int tab = mainFragment.getCurrentTabPosition();
            updateFabState();
            // Tab position 2 gets the contacts icon and any other tab the dialpad icon, matching
            // what onClick opens.
            if (tab == 2) {
                fabController.setIcon(getResources().getDrawable(R.drawable.ic_actionbutton_contact),
                        getResources().getString(R.string.contacts_btn_contentDescription));
            } else {
                fabController.setIcon(getResources().getDrawable(R.drawable.ic_actionbutton_dialpad),
                        getResources().getString(R.string.general_dialpad_btn_contentDescription));
            }
        }

        if (!voicemails) {
            mainFragment.getVoicemailFragment().onShown();
        }

    }

    @Override
    public void onPageScrollStateChanged(int position) {
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onDragStart(int x, int y, SpeedDialViewHolder2 selected) {
        removeModeLayout = actionBarController.getRemoveModeLayout();
        mainFragment.setPagingEnabled(false);
    }

    @Override
    public void onDragOver(int x, int y, SpeedDialViewHolder2 fallingTile, SpeedDialViewHolder2 underTile) {

        // Each drag position is forwarded to the remove target so it can track whether the tile is
        // over it.
        if (removeModeLayout != null) {
            removeModeLayout.onDragOver(x, y);
        }
    }

    @Override
    public void onDragEnd(SpeedDialAdapter.SpeedDialType from) {
        if (removeModeLayout != null) {
            // A tile dropped on the remove target leaves the speed dial.
            if (removeModeLayout.isDragOver() && speedDialDragListener != null) {
                speedDialDragListener.cancel();
            }
            removeModeLayout.onDragEnd();
        }

        // Remove mode is left and paging unlocked whether or not the tile was dropped on the
        // target.
        actionBarController.exitRemoveMode();
        mainFragment.setPagingEnabled(true);
    }

    @Override
    public void attachDragDropController(DragDropController controller) {
        speedDialDragListener = controller;
        if (controller != null) {
            controller.addListener(this);
        }
    }

    @Override
    public void showContact(Uri uri) {
        InteractionLauncher.startInteraction(this, uri, null);
        // Makes the next onPause leave search mode.
        needsRefresh = true;
    }

    @Override
    public ActionBarHost getActionBarHost() {
        return actionBarController;
    }

    public void showRecentsDeletedSnackbar(CallLogAdapter adapter, int count) {
        final String message = getResources().getQuantityString(R.plurals.recents_logDeleted_snackbar, count, count);
        // Undo for deleted recents goes through CallLogPopupListener, while deleted voicemails use
        // CallLogMenuListener.
        final CallLogPopupListener listener = new CallLogPopupListener(this, adapter);

        View snackBarParent = findViewById(android.R.id.content);
        SnackbarManager.showCustom(snackBarParent, fabController, message, getString(R.string.generic_snackbar_undo), listener, false);
    }

    /**
     * The search field of the action bar.
     */
    public ActionBarSearchModeLayout getSearchBar() {
        // May be null, which is why other callers here check the layout before using it.
        return actionBarController.getSearchModeLayout();
    }

    /**
     * The button is hidden while the contacts list is being moved, and comes back as the state
     * of the screen allows once it stops.
     */
    @Override
    public void onScrollingChanged(boolean scrolling) {
        if (scrolling) {
            setFabVisible(false);
        } else {
            updateFabState();
        }
    }

    /**
     * Start activity to select contact
     */
    public void startContactPicker(String number, int pickContactCode) {
        pendingPickRequestCode = pickContactCode;
        VoicemailInfo voicemailInfo = new VoicemailInfo(number);
        voicemailInfo.lookupContact(this);
        Intent returnIntent = StringUtils.createPickContactIntent(this, voicemailInfo);
        startActivityForResult(returnIntent, 2);
    }

    /**
     * Creates a new intent for launching the activity on the specified tab.
     *
     * @param context  the application's context.
     * @param tab      to open the intent with.
     * @param sphereId the sphere to show, if any.
     * @return an intent with the appropriate data set.
     */
    public static Intent createShowTabIntent(Context context, Integer tab, String sphereId) {
        // The new-task flag lets a context that is not an activity start this screen. A null tab
        // or an empty sphere id adds no extra; for example, (ctx, 0, "work") carries tab 0 and
        // sphere "work".
        final Intent intent = new Intent(context, DialtactsActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (tab != null) {
            intent.putExtra("EXTRA_SHOW_TAB", tab);
        }

        if (!TextUtils.isEmpty(sphereId)) {
            intent.putExtra("EXTRA_SHOW_SPHERE", sphereId);
        }

        return intent;
    }

    /**
     * When SnackbarManager.needsTermsAccepted returns false, any snackbar is dismissed and nothing
     * more happens. Otherwise the spam settings either update the banner anchored on the content
     * view and FAB, or the current snackbar is dismissed.
     */
    private void showSpamPromoIfNeeded(Context context) {
        if (!SnackbarManager.needsTermsAccepted(context)) {
            SnackbarManager.dismissCurrent();
            return;
        }

        SpamProtectionSettings spamSettings = SpamProtectionSettings.getInstance(context);

        if (spamSettings.shouldShowBanner(context.getApplicationContext())) {
            spamSettings.updateBanner(findViewById(android.R.id.content), fabController);
        } else {
            SnackbarManager.dismissCurrent();
        }
    }
}
