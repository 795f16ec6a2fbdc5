/*
 * Drives the in-call card screen. A presenter is created by createPresenter and initialised in
 * onActivityCreated; it pushes call state, contact details, spam, cost and location data into the
 * fragment through the CallScreenView setters. Most setters store the requested visibility in a
 * matching field and apply it through setViewVisibility, which forces everything to GONE while the
 * dialpad is open. Optional panels such as the photo, spam views, location, call account and
 * secondary call are inflated from ViewStubs the first time they are needed, so their fields stay
 * null until then. After the call, showEndCallScreen swaps the call buttons for end-of-call
 * actions whose listeners call back, send a message, create a reminder, open or add the contact,
 * or report spam.
 */
package com.orange.incallui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telecom.PhoneAccountHandle;
import android.telephony.PhoneNumberUtils;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orange.companion.CompanionPlugin;
import com.orange.incallui.widget.CallAccountView;
import com.orange.incallui.widget.CallAdditionalCostView;
import com.orange.incallui.widget.CallLocationView;
import com.orange.incallui.widget.CallPhotoView;
import com.orange.incallui.widget.CallRoamingWarningView;
import com.orange.incallui.widget.CompanionCallView;
import com.orange.incallui.widget.SecondaryCallInfo;
import com.orange.labs.dialler.R;
import com.orange.phone.DialtactsActivity;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.anim.ViewAnimUtils;
import com.orange.phone.blocking.BlockingDialogs;
import com.orange.phone.calllog.VoicemailInfo;
import com.orange.phone.contact.ContactDisplayData;
import com.orange.phone.database.BlockedHelper;
import com.orange.phone.dialog.Dialog2;
import com.orange.phone.firstuse.FirstUsePermissionExplanationActivity;
import com.orange.phone.location.LocationCallback;
import com.orange.phone.location.LocationTracker;
import com.orange.phone.location.LocationTrackerFactory;
import com.orange.phone.multiservice.MultiServiceAccount;
import com.orange.phone.multiservice.NumberInfoManager;
import com.orange.phone.multiservice.MultiserviceSettings;
import com.orange.phone.premiumnumber.PremiumNumberInfo;
import com.orange.phone.reversedirectory.ImageLoadCallback;
import com.orange.phone.reversedirectory.ReverseDirectoryInfo;
import com.orange.phone.reversedirectory.ReverseDirectoryUtils;
import com.orange.phone.settings.DialerPreferences;
import com.orange.phone.settings.DialerTimers;
import com.orange.phone.settings.UserSettingsManager;
import com.orange.phone.spam.SpamStatus;
import com.orange.phone.spam.SpamTypes;
import com.orange.phone.spam.SpamApi;
import com.orange.phone.spam.widget.CallSpamDetailView;
import com.orange.phone.spam.widget.CallSpamReportView;
import com.orange.phone.spam.widget.CallSpamResultView;
import com.orange.phone.spam.widget.ReportSelectionListener;
import com.orange.phone.sphere.Sphere;
import com.orange.phone.sphere.SphereManager;
import com.orange.phone.suggestedcalls.CreateCallReminderActivity;
import com.orange.phone.util.ActivityHelper;
import com.orange.phone.util.InitiateCallUtil;
import com.orange.phone.util.StringUtils;
import com.orange.phone.util.PermissionUtils;
import com.orange.phone.util.SimInfo;
import com.orange.phone.util.SimOperatorUtils;
import com.orange.phone.util.ColorUtils;
import com.orange.phone.util.TextDirectionUtils;
import com.orange.phone.util.ContactCardUtils;
import com.orange.phone.util.CallInfo;
import com.orange.phone.themes.ThemedContextWrapper;
import com.orange.phone.widget.CustomTextClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment that acts as the CallScreenView for CallScreenPresenter. View references are bound in
 * onViewCreated, and several setters dereference them without null checks, so those setters need
 * the view to exist first.
 */
public class CallCardFragment extends BaseFragment implements CallScreenView {

    private CallPhotoView photoView;
    private TextView categoryTextView;
    private ImageView categoryImageView;
    private TextView callSubjectView;
    private TextView nameView;
    private TextView phoneNumberView;
    private TextView labelView;
    private TextView callTypeLabel;
    private TextView elapsedTimeView;
    private TextView callStateLabel;
    private ImageView callStateIcon;
    private ImageView endCallActionButton;
    private View labelAndNumberContainer;
    private View primaryCallInfoContainer;
    private View dateInfoContainer;
    private CustomTextClock dateInfoClock;
    private ImageView dateInfoIcon;
    private RelativeLayout callCardContainer;
    private TextView callCardSecondaryText;
    private View manageConferenceButton;
    private View mergeToConferenceButton;
    private View callStateButton;
    private TextView connectionServiceMessage;
    private ImageView hdAudioIcon;
    private ImageView forwardIcon;

    private ImageView reverseDirectoryImage;
    private ImageView reverseDirectoryIcon;
    private CallSpamResultView spamResultView;
    private CallSpamDetailView spamDetailView;
    private CallSpamReportView spamReportView;
    private CallAccountView callAccountView;
    private View numberIdIssueButton;

    private CompanionCallView companionCallView;
    /**
     * Inflated lazily by setSecondaryInfo; it stays null while no secondary call has been shown.
     */
    SecondaryCallInfo secondaryCallInfo;
    CallLocationView locationView;
    private CallRoamingWarningView roamingWarningView;

    /**
     * Location tracker built once in showLocation with ringerCallback; it is started there,
     * restarted after a permission grant, and stopped in onDestroy.
     */
    private LocationTracker ringer;
    private CallAdditionalCostView additionalCostView;
    private ImageView workProfileIcon;

    /**
     * Holds whichever popup was shown last (permission, add-contact, block or number-issue), so
     * dismissPopup and isPopupShowing act only on the most recent one.
     */
    private Dialog2 popupDialog;

    /**
     * Set by setSphere. The message button, the themed context cache and the reminder and contact
     * intents all read it, so it must be set before those run.
     */
    private Sphere sphere;

    /**
     * Each of these fields remembers the visibility last requested for one view.
     * setDialpadOpened(false) restores the views from them, so a setter that skips its field will
     * not survive a dialpad open and close cycle.
     */
    private int hdAudioVisibility = View.GONE;
    private int categoryVisibility = View.GONE;
    private int forwardIconVisibility = View.GONE;
    private int secondaryTextVisibility = View.GONE;
    private int labelAndNumberVisibility = View.GONE;
    private int labelVisibility = View.GONE;
    private int phoneNumberVisibility = View.GONE;
    private int callTypeVisibility = View.GONE;
    private int locationVisibility = View.GONE;
    private int dateInfoVisibility = View.GONE;
    private int spamResultVisibility = View.GONE;
    private int additionalCostVisibility = View.GONE;
    private int connectionServiceVisibility = View.GONE;
    private int reverseIconVisibility = View.GONE;
    private int spamDetailVisibility = View.GONE;
    private int spamReportVisibility = View.GONE;
    private int callSubjectVisibility = View.GONE;
    private int categoryImageVisibility = View.GONE;
    private int roamingVisibility = View.GONE;
    private int secondaryVisibility = View.GONE;
    private int manageConferenceVisibility = View.GONE;
    private int mergeButtonVisibility = View.GONE;
    private int companionVisibility = View.GONE;

    /**
     * Last color applied by applyTextColor; setCallAccount reuses it so a call account view
     * inflated later matches the other labels.
     */
    private int textColor = Color.WHITE;
    /**
     * Current photo filter state. updatePhotoFilter reapplies the alpha only when the computed
     * state differs from this one.
     */
    private CallPhotoView.FilterStatus filterStatus = CallPhotoView.FilterStatus.NONE;

    /**
     * Listener handed to LocationTrackerFactory.create in showLocation; it is given a reference to
     * this fragment.
     */
    private LocationCallback ringerCallback = new EmergencyLocationListener(this);

    private LinearLayout endCallButtonMain;
    private TextView endCallContactText;
    private ImageView endCallContactImage;
    /**
     * Account handle from the last setCallbackNumber call; the call-back button uses it as the
     * only destination SIM when it is not null.
     */
    private PhoneAccountHandle phoneAccountHandle;

    private Animation pulseAnimation;
    private CallButtonLayout callButtonLayout;

    /**
     * True while a call-state message is held on screen, either by the 3000 ms timer in
     * setCallStateLabel or by shrinkForDialpad hiding the label; while it is true, a new
     * non-enabled label is only stored as pending.
     */
    private boolean restoringCallStateLabel = false;
    /**
     * Label text deferred while restoringCallStateLabel is true; the 3000 ms timer in
     * setCallStateLabel shows it.
     */
    private CharSequence pendingCallStateLabel;
    /**
     * Maps a sphere id to its ThemedContextWrapper so each sphere's tinted context is built only
     * once; see getThemedContext.
     */
    private Map themedContextCache = new HashMap();

    /**
     * True while the dialpad covers the card; setViewVisibility then forces GONE and
     * updatePhotoFilter picks the DIALPAD_OPENED filter.
     */
    boolean dialpadOpened;
    /**
     * Main-looper handler created in onCreate; it runs the delayed call-state label restore and
     * the delayed accessibility announcement.
     */
    private Handler handler;
    /**
     * Result of measureAvailableHeight: whether the dialpad digits start lower than the minimum
     * height needed to keep the call status visible above them.
     */
    private boolean hasEnoughHeight;
    /**
     * False until a dialpad view has been found and measured; setElapsedTime retries the
     * measurement on each tick until it succeeds.
     */
    private boolean heightMeasured;
    private View endCallReminderButton;
    private View endCallRecallButton;
    private View endCallMessageButton;

    @Override
    public CallScreenPresenter createPresenter() {
        return new CallScreenPresenter();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The presenter is initialised with the activity only once the activity exists, which is
        // after createPresenter has run.
        super.onActivityCreated(savedInstanceState);
        ((CallScreenPresenter) getPresenter()).init(getActivity());
    }

    /**
     * Only changes button focusability; the call button layout keeps its visibility. Does nothing
     * before inflateCallButtons has run.
     */
    public void showCallButtons(boolean show) {
        if (callButtonLayout != null) {
            callButtonLayout.setButtonsFocusable(show);
        }
    }

    @Override
    public void setCategoryImageVisible(boolean visible) {
        // The stored value lets the dialpad close restore the image; the photo filter is refreshed
        // because the category image affects the avatar presentation.
        categoryImageVisibility = visible ? View.VISIBLE : View.GONE;
        setViewVisibility(categoryImageView, categoryImageVisibility);
        updatePhotoFilter();
    }

    public boolean isEndCallButtonsVisible() {
        // Used by changeCallStateLabel to keep the state label on screen while the end-of-call
        // actions are shown.
        return endCallButtonMain != null && endCallButtonMain.getVisibility() == View.VISIBLE;
    }

    public boolean isCallButtonMenuOpen() {
        return callButtonLayout != null && callButtonLayout.isMenuOpen();
    }

    @Override
    public void setCallAccountVisible(boolean visible) {
        // Before setCallAccount has inflated the view this does nothing, and the request is not
        // stored in a field.
        if (callAccountView != null) {
            callAccountView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setCallTypeLabelVisible(boolean visible) {
        callTypeVisibility = visible ? View.VISIBLE : View.GONE;
        setViewVisibility(callTypeLabel, callTypeVisibility);
    }

    @Override
    public void setCallSubjectVisible(boolean show) {
        callSubjectVisibility = show ? View.VISIBLE : View.GONE;
        setViewVisibility(callSubjectView, callSubjectVisibility);
    }

    @Override
    public void setReverseDirectoryIconVisible(boolean show) {
        reverseIconVisibility = show ? View.VISIBLE : View.GONE;
        setViewVisibility(reverseDirectoryIcon, reverseIconVisibility);
    }

    @Override
    public void setReverseDirectoryImage(ReverseDirectoryInfo reverseDirectoryInfo) {
        // The category image acts as a fallback: it is hidden when the reverse directory image
        // loads and shown when loading fails.
        ImageLoadCallback callback = imageLoaded -> setCategoryImageVisible(!imageLoaded);
        ReverseDirectoryUtils.loadContactImage(getContext(), reverseDirectoryInfo, reverseDirectoryImage, callback);
    }

    @Override
    public void showSpamResult(SpamStatus status, CallInfo callInfo) {
        // Returns early while the activity is finishing so no stub is inflated into a view that is
        // going away.
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // First call inflates the spam result panel from its ViewStub; later calls reuse the same
        // view, since a ViewStub can be inflated only once.
        if (spamResultView == null) {
            ViewStub stub;

            View frameView = getView();
            if (frameView == null) {
                return;
            }

            stub = frameView.findViewById(R.id.callcard_spamresult_stub);
            stub.setLayoutResource(R.layout.call_spam_result);
            spamResultView = (CallSpamResultView) stub.inflate();
        }
        // A null callInfo means only the spam status is bound; otherwise the call info is bound
        // and the status argument is unused.
        if (callInfo == null) {
            spamResultView.bindSpamInfo(status);
        } else {
            spamResultView.bindCallInfo(callInfo);
        }
    }

    @Override
    public void setPhoto(Drawable drawable) {
        // The photo view is inflated on the first photo; if the fragment has no view yet, the
        // drawable is dropped.
        if (photoView == null) {
            ViewStub stub;

            View frameView = getView();
            if (frameView == null) {
                return;
            }

            stub = frameView.findViewById(R.id.callcard_photo_stub);
            stub.setLayoutResource(R.layout.incall_photo_layout);
            photoView = (CallPhotoView) stub.inflate();
        }
        photoView.setPhoto(drawable);
        // Refreshing the filter after the photo changes lets the alpha switch between the
        // WITH_PHOTO and WITHOUT_PHOTO values.
        updatePhotoFilter();
    }

	@Override
	public void setAdditionalCostMode(boolean enabled) {
		// Assumes onViewCreated has already bound additionalCostView.
		additionalCostView.setExtraPremiumShown(enabled);
	}

	@SuppressLint("SetTextI18n")
	@Override
    public void setElapsedTime(long duration) {

        // Called on every timer tick, so it also re-evaluates the dialpad layout each time rather
        // than only when the dialpad toggles.
        View frameView = getView();
        if (frameView == null) return;

        // The dialpad digits may not exist yet when the card first shows, so the measurement is
        // retried on each tick until a dialpad view is found.
        if(!heightMeasured){
            measureAvailableHeight();
        }

        // Reapplying the shrink or restore on each tick keeps the padding in step with
        // dialpadOpened even if the dialpad view appeared after the last toggle.
        if(dialpadOpened){
            shrinkForDialpad();
        }else{
            restoreDialpadPadding();
        }

        // A duration of -1 is passed to ViewAnimUtils.fadeIn, which decides what that value means.
        if (elapsedTimeView.getVisibility() != TextView.VISIBLE) {
            ViewAnimUtils.fadeIn(elapsedTimeView, -1);
        }

        // DateUtils.formatElapsedTime takes seconds, so the millisecond duration is divided by
        // 1000: 75000 ms gives 75 s and is shown as 01:15.
        if (DialerPreferences.getInstance().isAnimationEnabled()) {
            // Calculate the elapsed time
            String formattedElapsedTime = DateUtils.formatElapsedTime(duration / 1000);
            elapsedTimeView.setText(formattedElapsedTime);
            String durationText = CallDurationFormatter.getContentDescription(frameView.getContext(), duration);
            // An empty description is replaced by null so the view's own text is announced
            // instead.
            elapsedTimeView.setContentDescription(TextUtils.isEmpty(durationText) ? null : durationText);
        } else {
            // With animations disabled a fixed placeholder is shown instead of a ticking time.
            elapsedTimeView.setText("xx:xx");
        }
    }

	@Override
	public void setAdditionalCost(long cost) {
        additionalCostView.updateCost(cost);
	}

	@Override
    public void setAdditionalCostVisible(boolean visible) {
        additionalCostVisibility = visible ? View.VISIBLE : View.GONE;
        setViewVisibility(additionalCostView, additionalCostVisibility);
	}

    @Override
    public void hideNotificationViews() {
        // Each panel is checked for null because these views are only present once bound or
        // inflated; the stored visibility fields are not changed here.
        if (roamingWarningView != null) {
            roamingWarningView.setVisibility(View.GONE);
        }
        if (spamReportView != null) {
            spamReportView.setVisibility(View.GONE);
        }
        if (spamResultView != null) {
            spamResultView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showRoamingWarning(String msg) {
        // The warning text is built from msg before the view is shown; roamingWarningView is bound
        // in onViewCreated.
        roamingWarningView.updateForMcc(msg);
        roamingVisibility = View.VISIBLE;
        setViewVisibility(roamingWarningView, roamingVisibility);
    }

    @Override
    public void hideRoamingWarning() {
        roamingVisibility = View.GONE;
        setViewVisibility(roamingWarningView, roamingVisibility);
    }

    @Override
    public void setLocationVisible(boolean visible) {
        locationVisibility = visible ? View.VISIBLE : View.GONE;
        setViewVisibility(locationView, locationVisibility);
    }

    @Override
    public void setLocalTime(String szTimeZone, String szCountry) {
        // The clock follows the remote zone; the format string gets the country name as an
        // argument.
        dateInfoClock.setTimeZone(szTimeZone);
        dateInfoClock.setFormat(
                getString(R.string.contactCard_local_country_and_time),
                szCountry);

    }

    @Override
    public void setDateInfoVisible(boolean visible) {
        dateInfoVisibility = visible ? View.VISIBLE : View.GONE;
        setViewVisibility(dateInfoContainer, dateInfoVisibility);
    }

    @Override
    public void setManageConferenceVisible(boolean visible) {
        manageConferenceVisibility = visible ? View.VISIBLE : View.GONE;
        setViewVisibility(manageConferenceButton, manageConferenceVisibility);
    }

    @Override
    public void setMergeButtonVisible(boolean visible) {
        mergeButtonVisibility = visible ? View.VISIBLE : View.GONE;
        setViewVisibility(mergeToConferenceButton, mergeButtonVisibility);
    }

    @Override
    public boolean isManageConferenceVisible() {
        // Reads the live view rather than manageConferenceVisibility, so this returns false while
        // the dialpad forces the button to GONE.
        return manageConferenceButton.getVisibility() == View.VISIBLE;
    }

    @Override
    public Ui getUi() {
        // getUi hands the presenter this fragment as its CallScreenView.
        return asCallCardView();
    }

    public CallScreenView asCallCardView() {
        return this;
    }

    @Override
    public void setCompanionVisible(boolean show) {
        companionVisibility = show ? View.VISIBLE : View.GONE;
        setViewVisibility(companionCallView, companionVisibility);
    }

    @Override
    public void setWorkProfileIconVisible(boolean isManaged) {
        // No visibility field is stored for this icon, so closing the dialpad does not restore it.
        setViewVisibility(workProfileIcon, isManaged ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showEndCallScreen(boolean expand, boolean animation) {

        //------------------------------------------------------ manage call card
        if (!expand) {
            // Collapsing the end-call screen simply finishes the hosting activity.
            getActivity().finish();
        } else {

            // The elapsed time is forced visible on the end screen; if no tick has happened yet,
            // it is set to zero so the view reads 00:00 rather than blank.
            if (elapsedTimeView.getVisibility() != TextView.VISIBLE) {
                ViewAnimUtils.fadeIn(elapsedTimeView, -1);
                if (TextUtils.isEmpty(elapsedTimeView.getText())) {
                    setElapsedTime(0L);
                }

            }

            // The in-call buttons are hidden and made unfocusable so focus moves to the
            // end-of-call actions shown below.
            if (callButtonLayout != null) {
                callButtonLayout.setButtonsFocusable(false);
                callButtonLayout.setVisibility(View.GONE);
            }

            ContactDisplayData contact = ((CallScreenPresenter) getPresenter()).getContactInfo();
            if (contact != null) {
                // The end-of-call actions appear only when the presenter has contact info with a
                // display number; otherwise the button row keeps its current visibility.
                if (contact.getDisplayNumber() != null) {

                    // A known contact gets a view-contact action and always a call-back button. An
                    // unknown number gets an add-contact action, and its call-back button is
                    // hidden when outgoing calls to numbers not in the address book are blocked.
                    if (contact.isInContacts()) {
                        endCallContactImage.setImageResource(R.drawable.ic_viewcontact);
                        endCallContactText.setText(R.string.endCallScreen_viewContact_btn);
                        endCallRecallButton.setVisibility(View.VISIBLE);
                    } else {
                        endCallContactImage.setImageResource(R.drawable.ic_addcontact);
                        endCallContactText.setText(R.string.endCallScreen_addContact_btn);
                        if (UserSettingsManager.getInstance().isBlockNumbersNotInAddressBookForOutgoingCalls()) {
                            endCallRecallButton.setVisibility(View.GONE);
                        } else {
                            endCallRecallButton.setVisibility(View.VISIBLE);
                        }
                    }

                    if (contact.isStarred()) {
                        //if it's a vip, we don't display the reminder button
                        endCallReminderButton.setVisibility(View.GONE);
                    } else {
                        endCallReminderButton.setVisibility(View.VISIBLE);
                    }
                    // Focus is requested so the actions are reachable right away with keyboard or
                    // accessibility navigation.
                    endCallButtonMain.setVisibility(View.VISIBLE);
                    endCallButtonMain.requestFocus();
                }
            }

            // The dialpad is closed so it does not cover the end-of-call actions.
            if (getActivity() instanceof InCallActivity) {
                ((InCallActivity) getActivity()).setDialpadVisible(false);
            }
        }

    }

    @Override
    public void setElapsedTimeVisible(boolean visible) {
        // Unlike most setters this writes the view directly, so it is not overridden by an open
        // dialpad.
        elapsedTimeView.setVisibility( visible ? View.VISIBLE : View.GONE );
    }

    public void setNumberIssueVisible(boolean disable) {
        // The parameter is the visibility flag: true shows the number issue button.
        numberIdIssueButton.setVisibility(disable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setForwardIconVisible(boolean visible) {
        forwardIconVisibility = visible ? View.VISIBLE : View.GONE;
        setViewVisibility(forwardIcon, forwardIconVisibility);
    }

    @Override
    public void setSpamDetailVisible(boolean visible) {
        spamDetailVisibility = visible ? View.VISIBLE : View.GONE;
        setViewVisibility(spamDetailView, spamDetailVisibility);
    }

    @Override
    public void setSpamReportVisible(boolean visible) {
        // The report panel is inflated only when it is to be shown; hiding it before first use
        // does not inflate it.
        if (visible && spamReportView == null) {
            ViewStub stub;

            View frameView = getView();

            if (frameView == null) {
                return;
            }

            stub = frameView.findViewById(R.id.callcard_spamreport_stub);
            stub.setLayoutResource(R.layout.call_spam_report);
            spamReportView = (CallSpamReportView) stub.inflate();
            // The listener is attached once at inflation; it is the spamReportListener defined
            // below.
            spamReportView.setReportListener(spamReportListener);
        }
        spamReportVisibility = visible ? View.VISIBLE : View.GONE;
        setViewVisibility(spamReportView, spamReportVisibility);
    }

    public boolean isSpamReportVisible() {
        // Reports the requested state, so it can be true while the dialpad hides the panel.
        return spamReportVisibility == View.VISIBLE;
    }

    @Override
    public void setHdAudioIconVisible(boolean visible) {
        hdAudioVisibility = visible ? View.VISIBLE : View.GONE;
        setViewVisibility(hdAudioIcon, hdAudioVisibility);
    }

    @Override
    public void setReverseDirectoryIcon(String imageUrl) {
        String imageProxyUrl = null;
        MultiserviceSettings serviceSettings = MultiserviceSettings.getInstance();

        // The proxy host, proxy path and image URL are joined as-is, with no separator added, so
        // the settings values must carry their own slashes.
        imageProxyUrl = serviceSettings.getProxyHost()
                + serviceSettings.getProxyPath()
                + imageUrl;
        ReverseDirectoryUtils.loadImage(getContext(), imageProxyUrl, reverseDirectoryIcon);
    }

    @Override
    public void setSpamResultVisible(boolean visible) {
        // Like showSpamResult, this ignores calls while the activity is finishing;
        // setViewVisibility also ignores the view until it is inflated.
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        spamResultVisibility = visible ? View.VISIBLE : View.GONE;
        setViewVisibility(spamResultView, spamResultVisibility);
    }

    public void dismissPopup() {
        if (popupDialog != null && popupDialog.isShowing()) {
            popupDialog.dismiss();
        }
    }

    public boolean isPopupShowing() {
        return popupDialog != null && popupDialog.isShowing();
    }

    @Override
    public void setSecondaryTextVisible(boolean visible) {
        secondaryTextVisibility = visible ? View.VISIBLE : View.GONE;
        // Written straight to the view rather than through setViewVisibility, so it takes effect
        // even while the dialpad is open.
        callCardSecondaryText.setVisibility(secondaryTextVisibility);
    }

    @Override
    public void setSecondaryText(String subTitle) {
        callCardSecondaryText.setText(subTitle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to the main looper so the delayed runnables can touch views.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.call_card_fragment, parent, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The tracker is stopped when the fragment is destroyed so location updates do not outlive
        // the call screen.
        if (ringer != null) {
            ringer.stop();
        }
        // The button layout's presenter is detached here and reattached with onViewAttached in
        // onResume.
        if(callButtonLayout!=null){
            callButtonLayout.detachPresenter();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only a result for request code 5984 with location permission now granted starts
        // tracking.
        if (requestCode == 5984 && PermissionUtils.hasLocationPermission(getActivity()))
            // Start location tracking now that the permission has been granted.
            ringer.start();

        // When shouldShowSettingsPopup says so for this result, a settings popup explaining the
        // location permission is shown, and its dismissal is reported to the presenter.
        if(PermissionUtils.shouldShowSettingsPopup(getActivity(), permissions, grantResults)){
            popupDialog = FirstUsePermissionExplanationActivity.showSettingsPopup(getActivity(), new SpannableString(getString(R.string.permission_pop_up_location,getString(R.string.app_alternative_name))));
            popupDialog.setOnDismissListener(dialog -> ((CallScreenPresenter) getPresenter()).onPopupDismissed());

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reattaches the call button presenter that onDestroy detaches, once the buttons have been
        // inflated.
        if (callButtonLayout != null) {
            callButtonLayout.getPresenter().onViewAttached();
        }

        // A global layout listener goes on the parent of the primary info container. It receives
        // the fragment, the observer and the parent.
        ViewGroup parent = (ViewGroup)primaryCallInfoContainer.getParent();
        final ViewTreeObserver viewTreeObserver = parent.getViewTreeObserver();
        parent.getViewTreeObserver().addOnGlobalLayoutListener(new RemoveLayoutListener(this, viewTreeObserver, parent));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both calls go to InCallPresenter each time the fragment becomes visible.
        InCallPresenter.getInstance().scheduleEndCall();
        InCallPresenter.getInstance().clearEndCallSuppressed();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The companion view is inflated before the other views are bound so its stub is replaced
        // early.
        inflateCompanionView();
        // The pulse animation is loaded once and shared by the state label and the state icon.
        pulseAnimation = AnimationUtils.loadAnimation(view.getContext(), R.anim.call_status_pulse);

        // Get UI elements
        phoneNumberView = view.findViewById(R.id.phoneNumber);
        nameView = view.findViewById(R.id.name);
        labelView = view.findViewById(R.id.label);
        dateInfoContainer = view.findViewById(R.id.callInfoDateInfo);
        dateInfoClock = view.findViewById(R.id.callInfoDateInfoClock);
        dateInfoIcon = view.findViewById(R.id.callInfoDateInfoIcon);
        callCardContainer = view.findViewById(R.id.call_card_container);
        callStateIcon = view.findViewById(R.id.callStateIcon);
        callStateLabel = view.findViewById(R.id.callStateLabel);
        hdAudioIcon = view.findViewById(R.id.hdAudioIcon);
        forwardIcon = view.findViewById(R.id.forwardIcon);
        labelAndNumberContainer = view.findViewById(R.id.labelAndNumber);
        callTypeLabel = view.findViewById(R.id.callTypeLabel);
        workProfileIcon = (ImageView) view.findViewById(R.id.workProfileIcon);
        elapsedTimeView = view.findViewById(R.id.elapsedTime);
        callStateButton = view.findViewById(R.id.callStateButton);
        primaryCallInfoContainer = view.findViewById(R.id.primary_call_info_container);
        connectionServiceMessage = view.findViewById(R.id.connectionServiceMessage);
        categoryTextView = view.findViewById(R.id.categoryText);
        categoryImageView = view.findViewById(R.id.categoryImage);
        reverseDirectoryImage = view.findViewById(R.id.reverse_directory_image);
        callCardSecondaryText = view.findViewById(R.id.call_card_secondary_text);
        reverseDirectoryIcon = view.findViewById(R.id.reverse_directory_icon);
        endCallActionButton = view.findViewById(R.id.floating_end_call_action_button);
        // Each click handler forwards to the presenter rather than acting on the call directly.
        endCallActionButton.setOnClickListener(v -> ((CallScreenPresenter) getPresenter()).onEndCallClicked());

        manageConferenceButton = view.findViewById(R.id.manage_conference_call_button);
        manageConferenceButton.setOnClickListener(v -> ((CallScreenPresenter)getPresenter()).onManageConferenceClicked());

        mergeToConferenceButton = view.findViewById(R.id.merge_to_conference_button);
        mergeToConferenceButton.setOnClickListener(v -> ((CallScreenPresenter)getPresenter()).onMergeToConferenceClicked());

        // Elegant text height is turned off on the name and state labels.
        nameView.setElegantTextHeight(false);
        callStateLabel.setElegantTextHeight(false);
        callSubjectView = view.findViewById(R.id.callSubject);
        numberIdIssueButton = view.findViewById(R.id.number_id_issue);
        numberIdIssueButton.setOnClickListener(numberIssueClickListener);
        endCallButtonMain = view.findViewById(R.id.endcall_button_main);
        endCallContactImage = view.findViewById(R.id.endcall_contact_image);
        endCallContactText = view.findViewById(R.id.endcall_contact_text);
        endCallRecallButton = view.findViewById(R.id.endcall_recall);
        // End-of-call button listeners are set here, but the message button's listener is set only
        // by setMessageButtonVisible when the sphere is enabled.
        endCallRecallButton.setOnClickListener(callBackClickListener);
        endCallMessageButton = view.findViewById(R.id.endcall_message);
        endCallReminderButton = view.findViewById(R.id.endcall_reminder);
        endCallReminderButton.setOnClickListener(createReminderClickListener);
        View seeContactButton = view.findViewById(R.id.endcall_contact);
        seeContactButton.setOnClickListener(viewContactClickListener);

        // The cost and roaming views are bound directly rather than through a stub, so the setters
        // that use them can skip null checks.
        additionalCostView = (CallAdditionalCostView) view.findViewById(R.id.call_additional_cost_main);
        roamingWarningView = (CallRoamingWarningView) view.findViewById(R.id.roaming_warning_main);
    }

    @Override
    public void setCallSubject(String callSubject) {
        callSubjectView.setText(callSubject);
    }

    @Override
    public void setCallbackNumber(String number, boolean isEmergency, PhoneAccountHandle accountHandle) {

        // The handle is stored before the early return so the call-back button can use it even
        // when the message view is missing.
        phoneAccountHandle = accountHandle;

        if (connectionServiceMessage == null) {
            return;
        }

        // An empty number hides the callback message; otherwise the formatted number is put into
        // the emergency or regular title string.
        if (TextUtils.isEmpty(number)) {
            connectionServiceVisibility = View.GONE;
        } else {
            int id = isEmergency ? R.string.card_title_callback_number_emergency
                    : R.string.card_title_callback_number;

            String title = getString(id, PhoneNumberUtils.formatNumber(number));
            connectionServiceMessage.setText(title);
            connectionServiceVisibility = View.VISIBLE;
        }
        setViewVisibility(connectionServiceMessage, connectionServiceVisibility);
    }

    @Override
    public void setPhoneNumberAndLabel(String number, String label) {
        // The number's text direction is aligned to the number itself so digits keep their order
        // in right-to-left locales.
        phoneNumberView.setText(number);
        TextDirectionUtils.setAlignedTextDirection(phoneNumberView, number);
        labelView.setText(label);
    }

    @Override
    public void showLocation() {

        // Inflates the location panel on first use, then starts the tracker only if none exists,
        // so repeated calls do not create a second tracker.
        View frameView = getView();

        if (locationView == null) {
            ViewStub stub;

            if (frameView == null) {
                return;
            }

            stub = frameView.findViewById(R.id.callcard_location_stub);
            stub.setLayoutResource(R.layout.call_card_location);
            locationView = (CallLocationView) stub.inflate();
        }

        if (ringer == null) {
            ringer = LocationTrackerFactory.create(getActivity(), ringerCallback);
            ringer.start();
        }
    }

    public void hideEndCallButtons() {
        // Reverses showEndCallScreen: the end-of-call row is hidden and the call buttons are shown
        // again.
        if (endCallButtonMain != null) {
            endCallButtonMain.setVisibility(View.GONE);
        }
        if (callButtonLayout != null) {
            callButtonLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setPhoneNumberAndLabelVisible(boolean showNumber, boolean showLabel) {
        // The container is shown when either child is shown; for example number shown and label
        // hidden keeps the container and number visible and the label gone.
        labelAndNumberVisibility = showNumber || showLabel ? View.VISIBLE : View.GONE;
        phoneNumberVisibility = showNumber ? View.VISIBLE : View.GONE;
        labelVisibility = showLabel ? View.VISIBLE : View.GONE;

        setViewVisibility(labelAndNumberContainer, labelAndNumberVisibility);
        setViewVisibility(phoneNumberView, phoneNumberVisibility);
        setViewVisibility(labelView, labelVisibility);
    }

    @Override
    public void updateContact(ContactDisplayData contactData, boolean showCallButtons) {
        // The sphere is always looked up by the name "alias" here, which also updates the message
        // button; the background is then recolored from contactData.
        setSphere(SphereManager.getInstance().getSphereByName("alias"));
        updateBackgroundColor(contactData);
        if (showCallButtons) {
            showCallButtons(true);
        }
    }

    @Override
    public void updateBackgroundColor(ContactDisplayData contactData) {
        Context context = getContext();
        if (context == null || contactData == null) {
            return;
        }

        // The color depends on the contact flags and on the text already in nameView, so setName
        // should run before this for the color to match the shown name.
        int backgroundColor = ColorUtils.getContactColor(getThemedContext(context),
                contactData.isSpam(), contactData.isStarred(), contactData.isBusiness(), contactData.hasPremiumNumber(), contactData.isInContacts(), nameView.getText().toString());

        callCardContainer.setBackgroundColor(backgroundColor);
        // The photo filter is refreshed because it also recolors the text to suit the new
        // background.
        updatePhotoFilter();
    }

    @Override
    public void setCategoryText(String category) {
        categoryTextView.setText(category);
    }

    @Override
    public void setCallTypeLabel(String label) {
        callTypeLabel.setText(label);
    }

    @Override
    public void setCategoryImage(Drawable drawable) {
        categoryImageView.setImageDrawable(drawable);
    }

    public void startLocationTracker() {
        // Assumes showLocation has already created the tracker.
        ringer.start();
    }

    @Override
    public void setSecondaryInfo(boolean show, String name, boolean isConference, boolean isOnHold) {
        // relayout is false only when hiding a secondary call that was never inflated; every other
        // path waits for the next layout pass.
        boolean relayout = true;
        if (show) {
            if (secondaryCallInfo == null) {
                View frameView = getView();
                if (frameView == null) {
                    return;
                }

                ViewStub stub = frameView.findViewById(R.id.callcard_secondary_stub);
                stub.setLayoutResource(R.layout.incall_secondary_call_layout);
                // First use inflates the secondary call view; a click swaps the calls through the
                // presenter and then waits for the new layout.
                secondaryCallInfo = (SecondaryCallInfo) stub.inflate();
                secondaryVisibility = View.VISIBLE;
                setViewVisibility(secondaryCallInfo, View.VISIBLE);
                secondaryCallInfo.setOnClickListener(v -> {
                    ((CallScreenPresenter) getPresenter()).onSwapCallClicked();
                    listenForSecondaryLayout();
                });
            } else {
                secondaryVisibility = View.VISIBLE;
                setViewVisibility(secondaryCallInfo, View.VISIBLE);
            }
            // Call details are bound each time the secondary info is shown, whether the view is
            // new or reused.
            secondaryCallInfo.setCallInfo(name, isConference, isOnHold);
        } else {
            if (secondaryCallInfo != null) {
                secondaryVisibility = View.GONE;
                setViewVisibility(secondaryCallInfo, View.GONE);
            } else {
                relayout = false;
            }
        }
        if (relayout) {
            listenForSecondaryLayout();
        }
    }

    @Override
    public void setCallAccount(String callInfoLabel, Drawable photo, boolean isVoiceMail) {
        // The account view is inflated on first use and takes the current textColor so it matches
        // the labels colored earlier.
        if (callAccountView == null) {
            ViewStub stub;

            View frameView = getView();
            if (frameView == null) {
                return;
            }

            stub = frameView.findViewById(R.id.callcard_callaccount_stub);
            stub.setLayoutResource(R.layout.incall_call_account_layout);
            callAccountView = (CallAccountView) stub.inflate();
        }
        callAccountView.setAccount(callInfoLabel, photo, isVoiceMail);
        callAccountView.setLabelColor(textColor);
    }

    @Override
    public void setCallState(CallStatus callState, Drawable gatewayIcon) {

        // While a call subject is visible the state label is suppressed so the two do not compete
        // for the same line.
        final boolean isCallSubjectShown = callSubjectView.getVisibility() == View.VISIBLE;

        boolean showLabel = !isCallSubjectShown;
        int state = callState.getStatusCode();
        // For states that show call buttons, the buttons are inflated on demand and the number
        // issue button is hidden.
        if (CallStateUtils.shouldShowCallButtons(state)) {
            // Inflate the call buttons and hide the number issue button.
            inflateCallButtons();
            setNumberIssueVisible(false);
        }

        if (callButtonLayout != null) {
            // The buttons are disabled for state 4 and enabled for every other state.
            callButtonLayout.setEnabled(state != 4);
        }
        // A ringing call is answered or declined on the answer fragment.
        if (getActivity() instanceof InCallActivity) {
            ((InCallActivity) getActivity()).setAnswerFragmentVisible(state == 4 || state == 5);
        }

        // Check if the call state label, if any, is equal to the one already displayed.
        boolean labelIsSame = TextUtils.equals(callState.getText(), callStateLabel.getText());
        // An unchanged label needs no work beyond stopping animations for states 3 and 11; the
        // early return also skips the icon update below.
        if (labelIsSame && showLabel) {
            if ((state == 3 || state == 11)) {
                // Clear any pre-existing animation
                callStateLabel.clearAnimation();
                callStateIcon.clearAnimation();
            }
            return;
        } else if (!showLabel) {
            // Hide the label while the call subject is shown.
            changeCallStateLabel(null);
            // Dropping the gateway icon lets the block below hide the state icon along with the
            // label.
            gatewayIcon = null;
        } else {
            setCallStateLabel(callState);
        }

        // Text in states 3 and 11 is never pulsed; other states pulse after 250 ms when animations
        // are enabled, and the label is static otherwise.
        if (!TextUtils.isEmpty(callState.getText())) {
            // Clear any pre-existing call state text label animation.
            if (state == 3 || state == 11) {
                callStateLabel.clearAnimation();

            } else if (DialerPreferences.getInstance().isAnimationEnabled()) {
                // Schedule a new pulse animation.
                callStateLabel.postDelayed(() -> callStateLabel.startAnimation(pulseAnimation), 250);

            } else {
                // Clear any pre-existing animation
                callStateLabel.clearAnimation();

            }
        } else {
            // Clear any pre-existing animation
            callStateLabel.clearAnimation();
        }

        // Manage the status icon
        if (gatewayIcon != null) {
            // The icon follows the same animation rules as the label, except that its pulse starts
            // at once rather than after a delay.
            callStateIcon.setVisibility(View.VISIBLE);
            callStateIcon.setAlpha(1.0f);
            callStateIcon.setImageDrawable(gatewayIcon);

            // Now that the image is set, possibly start the associated animation
            if (state == 3 ||
                    state == 11) {
                // Clear any pre-existing animation
                callStateIcon.clearAnimation();

            } else if (!TextUtils.isEmpty(callState.getText())) {
                if (DialerPreferences.getInstance().isAnimationEnabled()) {
                    callStateIcon.startAnimation(pulseAnimation);

                } else {
                    // Clear any pre-existing animation
                    callStateIcon.clearAnimation();

                }
            } else {
                // Clear any pre-existing animation
                callStateIcon.clearAnimation();

            }

            // Animated gateway icons are started explicitly because setting an AnimationDrawable
            // does not run it.
            if (gatewayIcon instanceof AnimationDrawable) {
                ((AnimationDrawable) gatewayIcon).start();
            }
        } else {
            // Clear any pre-existing animation
            callStateIcon.clearAnimation();
            // Alpha is zeroed as well as hiding the icon, so it does not flash at full opacity
            // when it is shown again.
            callStateIcon.setAlpha(0f);

            // Hide the icon
            callStateIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void setName(String name, boolean isNumber) {
        // An empty name clears the view; a name that is a number is wrapped in a TTS spannable so
        // screen readers read the digits.
        if (TextUtils.isEmpty(name)) {
            nameView.setText(null);
        } else {
            nameView.setText(isNumber ? PhoneNumberUtils.createTtsSpannable(name) : name);
            TextDirectionUtils.setAlignedTextDirection(nameView, name);
        }
    }

    @Override
    public void setCategoryVisible(boolean show) {
        categoryVisibility = show ? View.VISIBLE : View.GONE;
        setViewVisibility(categoryTextView, categoryVisibility);
    }

    @Override
    public void setSphere(Sphere sphere) {
        // A null sphere is not accepted here; its enabled flag decides whether the end-of-call
        // message button is offered.
        this.sphere = sphere;
        setMessageButtonVisible(sphere.isEnabled());
    }

    @Override
    public void sendAccessibilityAnnouncement() {
        // The announcement waits 500 ms and is dropped if the view has been detached or
        // accessibility is off by then.
        handler.postDelayed(() -> {
            if (getView() == null || getView().getParent() == null) {
                return;
            }
            AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            AccessibilityManager accessibilityManager = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
            if (accessibilityManager == null || !accessibilityManager.isEnabled()) {
                return;
            }

            // The event is filled from the card's labels and sent through the parent, as if it
            // came from this fragment's view.
            onPopulateAccessibilityEvent(event);
            getView().getParent().requestSendAccessibilityEvent(getView(), event);
        }, 500L);
    }

    @Override
    public void setEndCallButtonEnabled(boolean display) {
        // The enabled flag doubles as the remembered state, so visibility and enabled change only
        // when the request differs from it.
        if (display != endCallActionButton.isEnabled()) {
            endCallActionButton.setVisibility(display ? View.VISIBLE : View.GONE);
            endCallActionButton.setEnabled(display);
        }
    }

    public void setDialpadOpened(boolean opened) {
        // The flag is set before the views are changed so setViewVisibility calls made later keep
        // everything hidden.
        dialpadOpened = opened;
        if (opened) {
            shrinkForDialpad();
            if (secondaryCallInfo != null) {
                secondaryCallInfo.setVisibility(View.GONE);
            }
            // Views are hidden directly instead of through setViewVisibility, so the stored
            // visibility fields keep their values for the restore branch.
            callSubjectView.setVisibility(View.GONE);
            nameView.setVisibility(View.GONE);
            categoryTextView.setVisibility(View.GONE);
            categoryImageView.setVisibility(View.GONE);
            reverseDirectoryImage.setVisibility(View.GONE);
            callCardSecondaryText.setVisibility(View.GONE);
            hdAudioIcon.setVisibility(View.GONE);
            forwardIcon.setVisibility(View.GONE);
            labelAndNumberContainer.setVisibility(View.GONE);
            labelView.setVisibility(View.GONE);
            phoneNumberView.setVisibility(View.GONE);
            callTypeLabel.setVisibility(View.GONE);
            dateInfoContainer.setVisibility(View.GONE);
            if (spamResultView != null) {
                spamResultView.setVisibility(View.GONE);
            }
            additionalCostView.setVisibility(View.GONE);
            connectionServiceMessage.setVisibility(View.GONE);
            reverseDirectoryIcon.setVisibility(View.GONE);
            if (spamDetailView != null) {
                spamDetailView.setVisibility(View.GONE);
            }
            if (spamReportView != null) {
                spamReportView.setVisibility(View.GONE);
            }
            manageConferenceButton.setVisibility(View.GONE);
            mergeToConferenceButton.setVisibility(View.GONE);
            if (companionCallView != null) {
                companionCallView.setVisibility(View.GONE);
            }
            if (locationView != null) {
                locationView.setVisibility(View.GONE);
            }
            if (roamingWarningView != null) {
                roamingWarningView.setVisibility(View.GONE);
            }
        } else {
            // Each view is restored from its stored field. The name is always shown again, and the
            // reverse directory image is set to GONE because it has no field of its own.
            restoreDialpadPadding();
            if (secondaryCallInfo != null) {
                secondaryCallInfo.setVisibility(secondaryVisibility);
            }
            callSubjectView.setVisibility(callSubjectVisibility);
            nameView.setVisibility(View.VISIBLE);
            categoryTextView.setVisibility(categoryVisibility);
            categoryImageView.setVisibility(categoryImageVisibility);
            reverseDirectoryImage.setVisibility(View.GONE);
            callCardSecondaryText.setVisibility(secondaryTextVisibility);
            hdAudioIcon.setVisibility(hdAudioVisibility);
            forwardIcon.setVisibility(forwardIconVisibility);
            labelAndNumberContainer.setVisibility(labelAndNumberVisibility);
            labelView.setVisibility(labelVisibility);
            phoneNumberView.setVisibility(phoneNumberVisibility);
            callTypeLabel.setVisibility(callTypeVisibility);
            dateInfoContainer.setVisibility(dateInfoVisibility);
            if (spamResultView != null) {
                spamResultView.setVisibility(spamResultVisibility);
            }
            additionalCostView.setVisibility(additionalCostVisibility);
            connectionServiceMessage.setVisibility(connectionServiceVisibility);
            reverseDirectoryIcon.setVisibility(reverseIconVisibility);
            if (spamDetailView != null) {
                spamDetailView.setVisibility(spamDetailVisibility);
            }
            if (spamReportView != null) {
                spamReportView.setVisibility(spamReportVisibility);
            }
            manageConferenceButton.setVisibility(manageConferenceVisibility);
            mergeToConferenceButton.setVisibility(mergeButtonVisibility);
            if (companionCallView != null) {
                companionCallView.setVisibility(companionVisibility);
            }
            if (locationView != null) {
                locationView.setVisibility(locationVisibility);
            }
            if (roamingWarningView != null) {
                roamingWarningView.setVisibility(roamingVisibility);
            }
        }
        // The filter and text color are recomputed for the new dialpad state.
        updatePhotoFilter();
    }

    private void updatePhotoFilter() {
        final CallPhotoView.FilterStatus newStatus;

        // The dialpad state takes precedence; otherwise the filter depends on whether a photo view
        // exists and holds a photo.
        if (dialpadOpened) {
            newStatus = CallPhotoView.FilterStatus.DIALPAD_OPENED;
        } else {

            final boolean hasPhoto = photoView != null && !photoView.hasNoPhoto();
            if (hasPhoto) {
                newStatus = CallPhotoView.FilterStatus.WITH_PHOTO;
            } else {
                newStatus = CallPhotoView.FilterStatus.WITHOUT_PHOTO;
            }
        }

        // The alpha is written only on a state change, for example WITHOUT_PHOTO to WITH_PHOTO
        // sets 0.4 and DIALPAD_OPENED sets 0.7.
        if (newStatus != this.filterStatus) {

            this.filterStatus = newStatus;

            float alphaForPhoto; // alpha applied for color filter
            switch (newStatus) {
                case DIALPAD_OPENED:
                    alphaForPhoto = 0.7f;
                    break;
                case WITH_PHOTO:
                    alphaForPhoto = 0.4f;
                    break;
                case WITHOUT_PHOTO:
                default:
                    alphaForPhoto = 0.0f;
                    break;
            }

            if (photoView != null) {
                photoView.setFilterAlpha(alphaForPhoto);
            }
        }

        // The text color is recomputed on every call, even when the filter state is unchanged, but
        // only when a context and contact info exist.
        ContactDisplayData c = getPresenter() == null ? null : ((CallScreenPresenter) getPresenter()).getContactInfo();

        Context context = getContext();
        if (context == null || c == null)  return;

        // The text is treated as being over a photo whenever the state is not WITHOUT_PHOTO, so an
        // open dialpad counts as photo for coloring.
        final int newTextForeground = ColorUtils.getDefaultTextColor(getThemedContext(context),
                dialpadOpened,
                newStatus != CallPhotoView.FilterStatus.WITHOUT_PHOTO,
                c.isSpam(), c.isStarred(), c.isBusiness());
        applyTextColor(newTextForeground);
    }

    private void inflateCallButtons() {

        View frameView = getView();

        // Inflates the call buttons once and links them to the hosting InCallActivity; later calls
        // do nothing.
        if (callButtonLayout == null) {
            ViewStub stub = frameView.findViewById(R.id.call_button_view_stub);
            stub.setLayoutResource(R.layout.call_button_layout);
            callButtonLayout = (CallButtonLayout) stub.inflate();
            if (getActivity() instanceof InCallActivity) {
                callButtonLayout.setInCallActivity((InCallActivity) getActivity());
            }
        }
    }

    /**
     * Inserts the companion view in the layout.
     */
    private void inflateCompanionView(){
        // Plugins are loaded before checking for a call UI plugin; without one the companion view
        // stays null and is reported as GONE.
        CompanionPlugin.getPlugins(getContext());

        boolean displayCallCardTransformation = CompanionPlugin.hasCallUiPlugin();
        if (displayCallCardTransformation) {

            View frameView = getView();
            if (frameView == null) return;

            ViewStub stub = frameView.findViewById(R.id.callcard_companion_stub);
            stub.setLayoutResource(R.layout.incall_companion_layout);
            companionCallView = (CompanionCallView) stub.inflate();
            CompanionPlugin.updateCallUiView(companionCallView);
            // Tapping the companion view opens the plugin chooser for the current contact's
            // display number.
            companionCallView.setOnClickListener(v -> CompanionPlugin.showPluginChooser(getActivity(), ((CallScreenPresenter)getPresenter()).getContactInfo().getDisplayNumber(), true));
        }
        // Update the companion view visibility.
        setCompanionVisible(displayCallCardTransformation);
    }

    private void shrinkForDialpad() {
        // When there is not enough height above the dialpad, pad the digits and hide the
        // call state.
        if (heightMeasured && !hasEnoughHeight) {
            // Nothing changes until a measurement has shown too little height and the dialpad view
            // exists.
            final View dialpadDigits = getDialpadView();

            if (dialpadDigits != null) {
                int padding = getResources().getDimensionPixelSize(R.dimen.call_screen_added_padding_when_height_not_enough_above_dialpad);
                dialpadDigits.setPadding(padding, 0, padding, 0);
                callStateButton.setVisibility(View.GONE);
                callStateLabel.setVisibility(View.GONE);
                // The label is marked as being restored so that non-enabled state updates are
                // stored as pending rather than shown while it is hidden.
                restoringCallStateLabel = true;
            }
        }
    }

    private void closeEndCallScreen() {
        InCallActivity activity = (InCallActivity) getActivity();
        if (activity == null) {
            return;
        }
        // Screen keep-on is cleared before the in-call UI is finished.
        activity.setKeepScreenOn(false);
        InCallPresenter.getInstance().finishInCallUi();
    }

    private void setMessageButtonVisible(boolean display) {
        // The click listener is attached only when the button is shown.
        if (display) {
            endCallMessageButton.setVisibility(View.VISIBLE);
            endCallMessageButton.setOnClickListener(sendMessageClickListener);
        } else {
            endCallMessageButton.setVisibility(View.GONE);
        }
    }

    private void setViewVisibility(View p_View, int p_Visibility) {
        // A null view is skipped, so callers can pass views from stubs that are not inflated yet.
        if (p_View == null) {
            return;
        }
        // Hide all views when dialpad is opened.
        p_View.setVisibility(dialpadOpened ? View.GONE : p_Visibility);
    }

    private void addViewAccessibilityText(AccessibilityEvent p_Event, View p_View) {
        if (p_View == null) {
            return;
        }
        // getText returns the event's own list, so the size check below sees what the view added.
        List<CharSequence> oldText = p_Event.getText();
        final int oldTextSize = oldText.size();
        p_View.dispatchPopulateAccessibilityEvent(p_Event);
        // Padding with null keeps one entry per view: if nameView adds nothing, index 1 holds null
        // and the call type text stays at index 2.
        if (oldTextSize == oldText.size()) {
            // Add a null so later entries match up
            oldText.add(null);
        }
    }

    private void applyTextColor(int color) {
        // The color is stored so views created later, such as the call account view, can use it.
        textColor = color;
        elapsedTimeView.setTextColor(color);
        callStateLabel.setTextColor(color);
        callSubjectView.setTextColor(color);
        nameView.setTextColor(color);
        categoryTextView.setTextColor(color);
        labelView.setTextColor(color);
        phoneNumberView.setTextColor(color);
        callTypeLabel.setTextColor(color);
        dateInfoClock.setTextColor(color);
        if (callAccountView != null)
            callAccountView.setLabelColor(color);
        // The icons are tinted by multiplying with the color rather than replacing their pixels.
        dateInfoIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        hdAudioIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    private void setCallStateLabel(CallStatus callState) {

        // An enabled status is shown at once and held for 3000 ms; the timer then shows whatever
        // pendingCallStateLabel holds and clears the restoring flag.
        if (callState.isEnabled()) {
            restoringCallStateLabel = true;
            handler.postDelayed(() -> {
                changeCallStateLabel(pendingCallStateLabel);
                restoringCallStateLabel = false;
            }, 3000);

            //we display the current message
            changeCallStateLabel(callState.getText());
        } else {
            //if we're in the timer period, we push the labe message to a pending one (wich gets to be displayed after the timer)
            pendingCallStateLabel = callState.getText();
            //if no timer, we display the message
            if (!restoringCallStateLabel) {
                changeCallStateLabel(callState.getText());
            }
        }
    }


    private void changeCallStateLabel(CharSequence label) {
        // Non-empty text shows the label at full opacity; empty text cancels the pulse and blanks
        // the label.
        if (!TextUtils.isEmpty(label)) {
            callStateLabel.setText(label);
            callStateLabel.setAlpha(1f);
            callStateLabel.setVisibility(View.VISIBLE);
        } else {

            Animation pulseAnim = callStateLabel.getAnimation();
            if (pulseAnim != null) {
                pulseAnim.cancel();
            }
            // While the end-of-call buttons are visible the old label is left in place instead of
            // blanked.
            if (!isEndCallButtonsVisible()) {
                callStateLabel.setText("");
                callStateLabel.setAlpha(0f);
                callStateLabel.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
        // Announcements put the call type before the number and leave out the secondary call;
        // other events list the number first and add the secondary caller's name when present.
        if (event.getEventType() == AccessibilityEvent.TYPE_ANNOUNCEMENT) {

            addViewAccessibilityText(event, callStateLabel);
            addViewAccessibilityText(event, nameView);
            addViewAccessibilityText(event, callTypeLabel);
            addViewAccessibilityText(event, phoneNumberView);
        } else {
            addViewAccessibilityText(event, callStateLabel);
            addViewAccessibilityText(event, nameView);
            addViewAccessibilityText(event, phoneNumberView);
            addViewAccessibilityText(event, callTypeLabel);
            if (secondaryCallInfo != null)
                addViewAccessibilityText(event, secondaryCallInfo.getNameView());
        }
    }

    /**
     * Shows the spam detail view for the given status, inflating it if needed.
     * @param p_spamStatus current spam status
     */
	@Override
	public void showSpamDetail(SpamStatus p_spamStatus) {
		// Inflates the detail panel on first use; updateSpamInfo returns the visibility to use,
		// which is stored for the dialpad restore.
		if (spamDetailView == null) {
			View frameView = getView();
			if (frameView == null) {
				return;
			}

			ViewStub stub = frameView.findViewById(R.id.callcard_spamdetail_stub);
			stub.setLayoutResource(R.layout.call_spam_detail);
			spamDetailView = (CallSpamDetailView) stub.inflate();
		}
		spamDetailVisibility = spamDetailView.updateSpamInfo(p_spamStatus);
		setViewVisibility(spamDetailView, spamDetailVisibility);
	}

    @Override
    public void setPremiumNumberInfo(PremiumNumberInfo info) {
        // The cost view decides its own visibility from the premium number info, and that value is
        // stored for the dialpad restore.
        additionalCostVisibility = additionalCostView.update(info);
        setViewVisibility(additionalCostView, additionalCostVisibility);
    }

    private Context getThemedContext(Context p_activityContext) {
        // Without a sphere the plain context is used; otherwise one wrapper per sphere id is
        // cached, built from the context passed the first time that id is seen.
        if (sphere == null) return p_activityContext;
        final String sphereId = sphere.getId2();
        if (!themedContextCache.containsKey(sphereId)) {
            themedContextCache.put(sphereId, new ThemedContextWrapper(p_activityContext, sphere.getTint()));
        }
        return (Context) themedContextCache.get(sphereId);
    }

    private void restoreDialpadPadding() {
        // Clears the padding added by shrinkForDialpad and shows the call state again; when no
        // dialpad view exists the restoring flag is left as it is.
        final View dialpadDigits = getDialpadView();
        if (dialpadDigits != null) {
            dialpadDigits.setPadding(0, 0, 0, 0);
            callStateButton.setVisibility(View.VISIBLE);
            callStateLabel.setVisibility(View.VISIBLE);
            restoringCallStateLabel = false;
        }
    }

    private void listenForSecondaryLayout() {
        // A listener is added on each call, and a LayoutReadyListener receives this fragment.
        final ViewTreeObserver viewTreeObserver = secondaryCallInfo.getViewTreeObserver();

        viewTreeObserver.addOnGlobalLayoutListener(new LayoutReadyListener(this));
    }

    private View getDialpadView() {
        // Returns null unless the host is an InCallActivity with a dialpad fragment whose view is
        // created.
        if (getActivity() instanceof InCallActivity) {
            InCallActivity inCallActivity = ((InCallActivity) getActivity());
            Fragment dialpadFragment = inCallActivity.getDialpadFragment();
            if (dialpadFragment != null) {
                View fragmentView = dialpadFragment.getView();
                if (fragmentView != null) {
                    return fragmentView.findViewById(R.id.incall_dialpad_digits);
                }
            }
        }
        return null;
    }

    private void measureAvailableHeight() {
        final View dialpadDigits = getDialpadView();
        if (dialpadDigits != null) {
            int availableHeight = getResources().getDimensionPixelSize(R.dimen.call_screen_min_available_height_to_show_call_status_above_dialpad);
            // The comparison uses the digits' top edge: with a dimension of 200 px, a top of 250
            // px counts as enough height and 150 px does not.
            hasEnoughHeight = dialpadDigits.getTop() > availableHeight;
            heightMeasured = true;
        }
    }

    /**
     * Calls the number back from the end-of-call screen.
     */
    private View.OnClickListener callBackClickListener = v -> {
        // Call-back action on the end-of-call screen: with a non-empty number it schedules the end
        // of the call UI and places the call through the stored account, or with an empty SIM list
        // when none is stored.
        Context context = getContext();
        Analytics.getInstance().trackEvent(context, CoreTag.Event.END_OF_CALL_CALL_BACK);
        String number = ((CallScreenPresenter) getPresenter()).getContactInfo().getDisplayNumber();
        if (!TextUtils.isEmpty(number)) {
            InCallPresenter.getInstance().scheduleEndCall();
            List<PhoneAccountHandle> destinationSims = new ArrayList<>();
            if(phoneAccountHandle!=null){
                destinationSims.add(phoneAccountHandle);
            }

            InitiateCallUtil.placeCallFromDialer(getActivity(), number, false, destinationSims, new ActivityRunnerCallback(CallCardFragment.this));
        }
    };

    private View.OnClickListener sendMessageClickListener = v -> {
        // The in-call UI is finished before the message intent is launched, and closeEndCallScreen
        // runs even when the number is empty.
        Analytics.getInstance().trackEvent(getContext(), CoreTag.Event.END_OF_CALL_SEND_MESSAGE);
        InCallPresenter.getInstance().finishInCallUi();
        String number = ((CallScreenPresenter) getPresenter()).getContactInfo().getDisplayNumber();
        if (!TextUtils.isEmpty(number)) {
            ActivityHelper.startActivitySafe(getActivity(), StringUtils.createMessageIntent(number));
        }
        closeEndCallScreen();
    };

    private View.OnClickListener createReminderClickListener = v -> {
        // The pending sphere is set to the current one before the reminder screen opens; the
        // number is passed in normalized form along with the contact lookup key and an origin tag.
        Context context = getContext();
        Analytics.getInstance().trackEvent(context, CoreTag.Event.END_OF_CALL_CREATE_REMINDER);
        ContactDisplayData contactDisplayData = ((CallScreenPresenter) getPresenter()).getContactInfo();
        String number = contactDisplayData.getDisplayNumber();
        if (!TextUtils.isEmpty(number)) {
            SphereManager.getInstance().setPendingSphere(sphere.getId2());
            Intent callReminderViewIntent = new Intent(context, CreateCallReminderActivity.class);
            callReminderViewIntent.putExtra("EXTRA_PHONE_NUMBER", NumberInfoManager.getInstance(context).getNormalizedNumber(number).getNumber());
            callReminderViewIntent.putExtra("EXTRA_CONTACT_LOOKUP_KEY", contactDisplayData.getLookupKey());
            callReminderViewIntent.putExtra("EXTRA_ORIGIN",
                    "end_of_call");
            context.startActivity(callReminderViewIntent);
        }
    };

    /**
     * Callback when the contact button of the end-of-call screen is pressed.
     */
    private View.OnClickListener viewContactClickListener = v -> {
        // A contact with an id opens its card in the dialer activity in a new task with the
        // current sphere; anyone else gets an add-contact popup that closes after 10 s.
        final Context context = getContext();
        if (context == null) {
            return;
        }
        ContactDisplayData contactDisplayData = ((CallScreenPresenter) getPresenter()).getContactInfo();
        if (contactDisplayData.isInContacts() && contactDisplayData.getContactId() != null) {
            Analytics.getInstance().trackEvent(context, CoreTag.Event.END_OF_CALL_SEE_CONTACT);

            final Intent openContactCard = new Intent(Intent.ACTION_MAIN, null)
                    .setClass(getActivity(), DialtactsActivity.class)
                    .setPackage(getActivity().getPackageName())
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("EXTRA_OPEN_CONTACT_CARD", true)
                    .putExtra("EXTRA_NUMBER", contactDisplayData.getDisplayNumber())
                    .putExtra("EXTRA_SPHERE", sphere.getId2())
                    .setData(contactDisplayData.getContactUri());

            ActivityHelper.startActivitySafe(getActivity(), openContactCard);
        } else {

            Analytics.getInstance().trackEvent(context, CoreTag.Event.END_OF_CALL_ADD_CONTACT);

            String number = contactDisplayData.getDisplayNumber();
            VoicemailInfo voicemailInfo = new VoicemailInfo(number);
            voicemailInfo.lookupContact(getActivity());
            popupDialog = ContactCardUtils.showAddContactPopup(context, StringUtils.getNumberWithoutPostDial(number), StringUtils.getPostDialDigits(number));
            popupDialog.dismissAfterDelay(10000L);
            popupDialog.setOnDismissListener(dialog -> {
                ((CallScreenPresenter) getPresenter()).onPopupDismissed();
            });
        }

        // The end-of-call screen closes in both branches, right after the activity or popup has
        // been started.
        closeEndCallScreen();

    };

    private ReportSelectionListener spamReportListener = (v, type) -> {
        // The contact is re-read from the presenter; with none, nothing is reported.
        ContactDisplayData contact = ((CallScreenPresenter) getPresenter()).getContactInfo();
        if (contact == null) {
            return;
        }

        InCallPresenter.getInstance().scheduleEndCall();

        ContactDisplayData contactDisplayData = ((CallScreenPresenter) getPresenter()).getContactInfo();
        String reportedNumber = null;
        if (contactDisplayData != null) {
            reportedNumber = contactDisplayData.getDisplayNumber();
        }

        Context context = getContext();
        String number = reportedNumber;
        // The report is sent to the spam service only when the normalized number is not empty, and
        // is tagged as coming from an incoming or outgoing call.
        MultiServiceAccount multiServiceAccount = NumberInfoManager.getInstance(context).getNormalizedNumber(number);
        if (!TextUtils.isEmpty(multiServiceAccount.getNumber())) {
            String origin = ((CallScreenPresenter) getPresenter()).isIncoming() ? "FROM_INCOMING_CALL" : "FROM_OUTGOING_CALL";
            SimInfo simInfo = SimInfo.create(context, ((CallScreenPresenter) getPresenter()).getLastPhoneAccountHandle());
            SpamApi.startSpamReport(context, multiServiceAccount, true, SpamTypes.getTypeName(type), simInfo, origin);
        }

        Activity activity = getActivity();
        final String normalizedNumber = SimOperatorUtils.normalizeNumber(number);
        final String region = SimOperatorUtils.getRegionOfNumber(number);

        // For report types 0 and 1, a foreign number whose country is not blocked yet, with no
        // global block on other countries, gets the country-and-number block dialog; any other
        // report with a number gets the block-after-report dialog.
        if (((type == 0) || (type == 1))
                && !UserSettingsManager.getInstance().isBlockCallsFromOtherCountries()
                && !BlockedHelper.getInstance().isCountryBlocked(activity, region)
                && (normalizedNumber != null)
                && !SimOperatorUtils.isSubscriptionMcc(activity, normalizedNumber)) {
            popupDialog = BlockingDialogs.showBlockCountryAndNumberDialog(activity, number, region);
        } else if(!TextUtils.isEmpty(number)){
		    popupDialog = BlockingDialogs.blockAfterReport(activity, type, number, (blocked, cause) -> {
                // After the block choice the UI hides after the forced end-call timeout when that
                // preference is set, otherwise after 5000 ms.
                int timeoutMillis = DialerPreferences.getInstance().isForceEnccallTimeout()
                        ? DialerTimers.getInstance().getForceEndCallTimeout()
						: 5000;
				InCallPresenter.getInstance().scheduleHideUi(timeoutMillis);
			});
		}

        // Either dialog closes itself after 10 s and tells the presenter when dismissed.
        if (popupDialog != null) {
            popupDialog.dismissAfterDelay(10000L);
            popupDialog.setOnDismissListener(
                    (dialog) -> {
                        ((CallScreenPresenter) getPresenter()).onPopupDismissed();
                    }
            );
        }
    };

    private View.OnClickListener numberIssueClickListener = (v) -> {
        // The "who is it" dialog is allowed over the lock screen and closes itself after 60 s.
        Activity activity = getActivity();
        Analytics.getInstance().trackEvent(activity, CoreTag.Event.MEA_RD_CLICK_ISSUE_WITH_THAT_NUMBER);
        popupDialog = ReverseDirectoryUtils.showWhoIsItDialog(activity, ((CallScreenPresenter) getPresenter()).getContactInfo().getDisplayNumber(), null);
        popupDialog.setOnDismissListener(
                (dialog) -> {
                     ((CallScreenPresenter) getPresenter()).onPopupDismissed();
                }
        );
        popupDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        popupDialog.show();
        popupDialog.dismissAfterDelay(60000L);
    };
    @Override
    public void setCategoryHighlight(boolean highlight) {
        // The activated state lets the label's drawable state show the highlight.
        categoryTextView.setActivated(highlight);
    }

    @Override
    public void clearCategory() {
        // Clears the content only; visibility is left as it was.
        categoryTextView.setText(null);
        categoryImageView.setImageDrawable(null);
    }

    /**
     * An emergency call shows where the phone is.
     */
    @Override
    public void setEmergency(boolean emergency) {
        // The location panel is inflated and tracking started first, because setLocationVisible
        // does nothing while locationView is null.
        if (emergency) {
            showLocation();
        }
        setLocationVisible(emergency);
    }

    /**
     * The category text shows the caller's initials over the avatar.
     */
    @Override
    public void setInitials(String initials) {
        categoryTextView.setText(initials);
    }

    @Override
    public void setCategoryLabelVisible(boolean visible) {
        // Unlike setCategoryVisible, this does not update categoryVisibility, so closing the
        // dialpad restores the older value.
        setViewVisibility(categoryTextView, visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setAvatarVisible(boolean visible) {
        // Does nothing until setPhoto has inflated the photo view.
        setViewVisibility(photoView, visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The call state pulses while the call waits to connect.
     */
    @Override
    public void setPendingVisible(boolean visible) {
        if (visible) {
            // Starts the shared pulse at once, without the 250 ms delay used in setCallState.
            callStateLabel.startAnimation(pulseAnimation);
        } else {
            callStateLabel.clearAnimation();
        }
    }

    @Override
    public void setCallStateVisible(boolean visible) {
        setViewVisibility(callStateButton, visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSecondaryEmpty(boolean empty) {
        // Only hides the view; passing false leaves it as it was, and secondaryVisibility is not
        // updated.
        if (empty) {
            setViewVisibility(secondaryCallInfo, View.GONE);
        }
    }

    @Override
    public void setSecondaryDisplayMode(boolean showSecondary, boolean callerIdAvailable) {
        // The secondary text follows caller id availability, while the secondary call view follows
        // showSecondary.
        setSecondaryTextVisible(callerIdAvailable);
        setViewVisibility(secondaryCallInfo, showSecondary ? View.VISIBLE : View.GONE);
    }
}
