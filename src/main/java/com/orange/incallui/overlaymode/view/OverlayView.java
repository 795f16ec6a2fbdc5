/*
 * A call overlay that shows caller details for numbers outside the contacts: category, colour,
 * local time, spam result or detail, roaming warning, extra cost and end-of-call actions. The
 * showIncomingCall, showOutgoingCall and showMissedCall methods pass the number to
 * initializeContentDetails. That method starts an asynchronous contact request whose listener
 * stores contactInfo and calls bindContactInfo, which fills the banners and then bindSpamInfo.
 * showOverlay runs separately on the stored contactInfo and either dismisses the overlay or shows
 * the spam report panel. Optional panels are inflated from ViewStubs on first need and then only
 * shown or hidden. A lazily built OverlayViewHandler receives the delayed messages, and dismiss
 * cancels them and discards the handler.
 */
package com.orange.incallui.overlaymode.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orange.incallui.overlaymode.OverlayListener;
import com.orange.incallui.widget.CallRoamingWarningView;
import com.orange.labs.dialler.R;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.blocking.BlockingDialogs;
import com.orange.phone.calllog.VoicemailInfo;
import com.orange.phone.contact.ContactCallHandler;
import com.orange.phone.contact.ContactDisplayData;
import com.orange.phone.contact.ContactNumberListener;
import com.orange.phone.multiservice.MultiServiceAccount;
import com.orange.phone.multiservice.NumberInfoManager;
import com.orange.phone.premiumnumber.PremiumNumberInfo;
import com.orange.phone.reversedirectory.ReverseDirectoryInfo;
import com.orange.phone.reversedirectory.ReverseDirectoryUtils;
import com.orange.phone.settings.SendPhoneNumberPermissionManager;
import com.orange.phone.settings.multiservice.MultiServiceConfig;
import com.orange.phone.settings.multiservice.ServiceBase;
import com.orange.phone.spam.SpamApi;
import com.orange.phone.spam.SpamResources;
import com.orange.phone.spam.SpamStatus;
import com.orange.phone.spam.SpamTypeEnum;
import com.orange.phone.spam.SpamTypes;
import com.orange.phone.spam.widget.CallSpamDetailView;
import com.orange.phone.spam.widget.CallSpamReportView;
import com.orange.phone.spam.widget.CallSpamResultView;
import com.orange.phone.spam.widget.ReportSelectionListener;
import com.orange.phone.suggestedcalls.CreateCallReminderActivity;
import com.orange.phone.util.ActivityHelper;
import com.orange.phone.util.CallInfo;
import com.orange.phone.util.ColorUtils;
import com.orange.phone.util.ContactPhoneUtils;
import com.orange.phone.util.DateInfo;
import com.orange.phone.util.InitiateCallUtil;
import com.orange.phone.util.PhoneNumberFormatter;
import com.orange.phone.util.SimInfo;
import com.orange.phone.util.SimOperatorUtils;
import com.orange.phone.util.StringUtils;
import com.orange.phone.util.TextDirectionUtils;
import com.orange.phone.util.TimeFormatUtil;
import com.orange.phone.widget.CustomTextClock;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class OverlayView extends RelativeLayout implements OverlayEventListener {

    static final String TAG = OverlayView.class.getSimpleName();

    // Lifecycle
    private static final int MSG_FETCH_TIMER_FINISHED = 42;
    /**
     * A 5 s (5000 ms) delay for MSG_FETCH_TIMER_FINISHED. showOverlay posts it, and each spam
     * report restarts it.
     */
    private static final long FETCH_TIMER_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(5);
    private static final int MSG_CLOSE_ON_CALLING_TIMER_FINISHED = 43;
    /**
     * A 10 s (10000 ms) delay for the message that bindContactInfo posts on outgoing calls.
     * showOutgoingCall, showOverlay and dismiss cancel it.
     */
    private static final long CLOSE_ON_CALLING_TIMER_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(10);

    // Indirect references
    private LinearLayout detailsContainer;
    private LinearLayout mainInfosContainer;
    /**
     * Its click action changes over time: the constructor makes it only hide the view, while
     * showMissedCall and showOverlay replace that with dismiss, which also notifies the listener.
     */
    private ImageView closeButton;

    // Listener
    private OverlayListener listener;
    /**
     * Found directly in the inflated layout rather than through a stub, so it is never null after
     * construction.
     */
    private OverlayCallAdditionalCostView additionalCostView;
    private CallRoamingWarningView roamingWarningView;
    /**
     * These panels stay null until first needed; each is inflated from its ViewStub at most once
     * and afterwards only toggled between VISIBLE and GONE.
     */
    private CallSpamReportView spamReportView;
    private CallSpamResultView spamResultView;
    private CallSpamDetailView spamDetailView;
    private OverlayBlockNumberOrCountryView blockNumberOrCountryView;
    /**
     * Null until the contact listener delivers loaded data. showOverlay dismisses while it is
     * null, and the end-call actions fall back to phoneNumber.
     */
    ContactDisplayData contactInfo; // Package private, accessed from the contact listener
    /**
     * Must be set before the asynchronous contact result arrives, because bindContactInfo and
     * bindSpamInfo read it.
     */
    private boolean outgoingCall; // True if this is an outgoing call. False if it is an incoming call
    /**
     * Recomputed on each number change; when true, bindContactInfo shows the banner even for an
     * unidentified number with no recent call.
     */
    private boolean roamingWithExtraCost = false;
    /**
     * Overwritten on every bind with the premium data of the current contact, which may be null.
     */
    private PremiumNumberInfo premiumNumberInfo;
    /**
     * Last raw number accepted by initializeContentDetails; used to detect a change of number and
     * as a fallback when contactInfo is null.
     */
    private String phoneNumber;

    /**
     * Created on demand by getOverlayHandler and set back to null by dismiss, so the next use
     * after a dismissal builds a fresh one.
     */
    private OverlayViewHandler handler;

    /**
     * A single listener instance is reused for every contact request of this view.
     */
    private ContactNumberListener contactInfoListener = new OverlayContactListener(this);

    /**
     * Runs when the user picks a spam type in the report panel. It restarts the fetch timer, sends
     * a report when the number normalizes to something non-empty, offers blocking, and shows the
     * block panel.
     */
    private ReportSelectionListener reportListener = (v, spamType) -> {
        // Removing before posting keeps at most one pending timer, now due 5 s after this report.
        getOverlayHandler().removeMessages(MSG_FETCH_TIMER_FINISHED);
        getOverlayHandler().sendEmptyMessageDelayed(MSG_FETCH_TIMER_FINISHED, FETCH_TIMER_DELAY_MILLIS);

        Context context = getContext();
        if (context == null) return;
        // contactInfo is non-null here: the report panel that calls this listener is only created
        // in showOverlay after its null check, and the contact listener only assigns non-null
        // data.
        String number = contactInfo.getDisplayNumber();
        MultiServiceAccount normalizedNumber = NumberInfoManager.getInstance(context).getNormalizedNumber(number);
        // No report is sent when normalization yields an empty number, but the blocking steps
        // below still run.
        if (!TextUtils.isEmpty(normalizedNumber.getNumber())) {
            String trackEvent = outgoingCall ? "FROM_OUTGOING_CALL" : "FROM_INCOMING_CALL";
            SimInfo simInfo = new SimInfo(context);
            SpamApi.startSpamReport(context,
                    normalizedNumber,
                    true,
                    SpamTypes.getTypeName(spamType),
                    simInfo,
                    trackEvent);
        }
        if (!TextUtils.isEmpty(number)) {
            BlockingDialogs.blockAfterReport(context, spamType, number, null);
        }
        // mccDifferent is true only when an MCC can be derived from the number and it is not the
        // subscription's MCC; a null result is treated as the same country.
        String numberMcc = SimOperatorUtils.normalizeNumber(number);
        boolean mccDifferent = numberMcc != null && !SimOperatorUtils.isSubscriptionMcc(getContext(), numberMcc);
        if (blockNumberOrCountryView == null) {
            final ViewStub blockStub = findViewById(R.id.overlay_content_block_number_or_country);
            blockStub.setLayoutResource(R.layout.overlay_call_view_block);
            // A ViewStub can be inflated only once, after which it leaves the hierarchy; the
            // view inflated on the first report is reused for later reports.
            blockNumberOrCountryView = (OverlayBlockNumberOrCountryView) blockStub.inflate();
        }
        blockNumberOrCountryView.updateForNumber(number, mccDifferent, spamType, this);
    };

    /**
     * Both shorter constructors chain into the three-argument one, which inflates the layout and
     * wires the fixed views.
     */
    public OverlayView(Context context) {
        this(context, null);
    }

    /**
     * Lazily creates the handler, so a call after dismiss yields a new handler with no pending
     * messages.
     */
    private OverlayViewHandler getOverlayHandler() {
        if (handler == null) {
            handler = new OverlayViewHandler(this);
        }
        return handler;
    }

    /**
     * Does nothing if the roaming panel was never inflated.
     */
    private void hideRoamingWarningView() {
        if (roamingWarningView != null) {
            roamingWarningView.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes the last-call date only when the result panel exists, its date text is visible,
     * and the contact carries a caller tag.
     */
    private void updateLastCallText() {
        if (spamResultView != null) {

            TextView lastCall = spamResultView.getLastCallDateText();
            if ((lastCall == null) || lastCall.getVisibility() != View.VISIBLE) return;

            CallInfo callInfo = (contactInfo != null) ? contactInfo.getCallerTag() : null;
            if (callInfo != null) {
                lastCall.setText(TimeFormatUtil.formatShortDate(getContext(), callInfo.getDate()));
            }
        }
    }

    /**
     * Starts a new contact lookup only when the number really changed. Equal raw strings return at
     * once; otherwise, once a number is stored, two spellings that format to the same display
     * string for the default locale country also count as unchanged, and the stored raw string is
     * kept. phoneNumber must be non-null because equals is called on it.
     */
    public void initializeContentDetails(String phoneNumber) {
        if (phoneNumber.equals(this.phoneNumber)) return; // Number without format has not changed

        // The number has changed, but is it the same number ?
        String country = Locale.getDefault().getCountry();

        // On the first call nothing is stored yet, so the formatted comparison is skipped.
        if (this.phoneNumber != null) {
            String formattedNumber = PhoneNumberFormatter.formatNumberForDisplay(phoneNumber, country);
            String previousFormattedNumber = PhoneNumberFormatter.formatNumberForDisplay(this.phoneNumber, country);

            if (formattedNumber.equals(previousFormattedNumber)) {
                return;
            }
        }

        this.phoneNumber = phoneNumber;

        // Roaming is re-evaluated for each new number before the asynchronous lookup, so
        // roamingWithExtraCost is current when bindContactInfo runs.
        checkRoamingWithExtraCost();
        // The result arrives later through contactInfoListener, which stores it in contactInfo and
        // binds it.
        ContactCallHandler.getInstance(getContext()).requestContactInfo(new OverlayLabelItem(phoneNumber), contactInfoListener);
        // A new number hides the end-call buttons; showMissedCall and showOverlay turn them back
        // on afterwards.
        setEndCallButtonsVisible(false);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * Hiding also removes the click listeners, so no end-call action stays bound while the buttons
     * are gone.
     */
    private void setEndCallButtonsVisible(boolean visible) {
        if (!visible) {
            findViewById(R.id.overlay_content_end_call_buttons).setVisibility(GONE);
            findViewById(R.id.endcall_recall).setOnClickListener(null);
            findViewById(R.id.endcall_message).setOnClickListener(null);
            findViewById(R.id.endcall_reminder).setOnClickListener(null);
            findViewById(R.id.endcall_contact).setOnClickListener(null);
        } else {
            // The handlers below capture the application context once and use it for analytics and
            // for starting activities.
            final Context context = getContext().getApplicationContext();
            findViewById(R.id.overlay_content_end_call_buttons).setVisibility(VISIBLE);
            // Each action dismisses the overlay first, then records an analytics event, then acts
            // on the number.
            findViewById(R.id.endcall_recall).setOnClickListener(view -> {
                dismiss();
                Analytics.getInstance().trackEvent(context, CoreTag.Event.OVERLAY_END_OF_CALL_CALL_BACK);
                // Falls back to the raw number when no contact data has arrived yet.
                String numberToCall = contactInfo != null ? contactInfo.getDisplayNumber() : phoneNumber;
                InitiateCallUtil.placeCallFromDialer(context,
                        numberToCall,
                        false,
                        new ArrayList<>(),
                        null);
            });
            findViewById(R.id.endcall_message).setOnClickListener(view -> {
                dismiss();
                Analytics.getInstance().trackEvent(context, CoreTag.Event.OVERLAY_END_OF_CALL_SEND_MESSAGE);
                String numberToSend = contactInfo != null ? contactInfo.getDisplayNumber() : phoneNumber;
                ActivityHelper.startActivitySafe(context, StringUtils.getSendMessageIntent(numberToSend));
            });
            findViewById(R.id.endcall_reminder).setOnClickListener(view -> {
                dismiss();
                Analytics.getInstance().trackEvent(context, CoreTag.Event.OVERLAY_END_OF_CALL_CREATE_REMINDER);
                Intent reminderIntent = new Intent(getContext(), CreateCallReminderActivity.class);
                // The reminder screen receives the number, the contact label as the lookup-key
                // extra, and a fixed origin tag.
                reminderIntent.putExtra("EXTRA_PHONE_NUMBER", contactInfo != null ? contactInfo.getDisplayNumber() : phoneNumber);
                reminderIntent.putExtra("EXTRA_CONTACT_LOOKUP_KEY", (contactInfo != null) ? contactInfo.getLabel() : null);
                reminderIntent.putExtra("EXTRA_ORIGIN", "overlay_end_of_call");
                ActivityHelper.startActivitySafe(context, reminderIntent);
            });
            findViewById(R.id.endcall_contact).setOnClickListener(view -> {
                dismiss();
                Analytics.getInstance().trackEvent(context, CoreTag.Event.OVERLAY_END_OF_CALL_ADD_CONTACT);
                // The contact lookup on the voicemail info runs before the add-contact intent is
                // built from it.
                VoicemailInfo voicemailInfo = new VoicemailInfo(contactInfo != null ? contactInfo.getDisplayNumber() : phoneNumber);
                voicemailInfo.lookupContact(context);
                Intent addToContacts = StringUtils.getAddContactIntent(context, voicemailInfo);
                ActivityHelper.startActivitySafe(context, addToContacts);
            });
        }
    }

    /**
     * Compares the SIM's MCC with the network's MCC; the warning shown is for the network's MCC,
     * and otherwise any existing warning is hidden.
     */
    private void checkRoamingWithExtraCost() {
        Context context = getContext();
        String simMcc = SimOperatorUtils.getSimMcc(context);
        String networkMcc = SimOperatorUtils.getMccFromNetwork(context);
        roamingWithExtraCost = SimOperatorUtils.isRoamingCountry(context, simMcc, networkMcc);

        if (roamingWithExtraCost) {
            showRoamingWarning(networkMcc);
        } else {
            hideRoamingWarningView();
        }
    }

    /**
     * Inflates the overlay layout into this view, which starts hidden until a bind or showOverlay
     * makes it visible.
     */
    public OverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.overlay_call_view, this);
        setVisibility(View.GONE);

        // Initialize indirect references
        // Here, we leverage the fact that the View has been fully inflated
        closeButton = findViewById(R.id.overlay_top_banner_close);
        // Initially the close button only hides the view and does not notify the listener.
        closeButton.setOnClickListener(view -> hide());

        detailsContainer = findViewById(R.id.overlay_content_details_global_container);
        mainInfosContainer = findViewById(R.id.overlay_content_details_main_infos);
        additionalCostView = findViewById(R.id.overlay_content_additional_cost);

    }

    /**
     * Shows the bottom banner with the number, aligned for bidirectional text, plus its country
     * name, whose label is hidden when no name is found.
     */
    private void bindBottomBanner(String pNumber) {
        findViewById(R.id.overlay_content_banner_bottom).setVisibility(View.VISIBLE);

        TextView phoneNumberText = findViewById(R.id.overlay_bottom_banner_phone_number);
        phoneNumberText.setText(pNumber);

        TextDirectionUtils.setAlignedTextDirection(phoneNumberText, pNumber);

        String countryCode = ContactPhoneUtils.getCountryName(getContext(), pNumber);
        TextView countryIso = findViewById(R.id.overlay_bottom_banner_country);

        if (!TextUtils.isEmpty(countryCode)) {
            countryIso.setText(countryCode);
        } else {
            countryIso.setVisibility(View.GONE);
        }
    }

    public void setListener(OverlayListener listener) {
        this.listener = listener;
    }

    /**
     * Order: hide the view, report onHidden then onDismissed, then cancel both delayed messages
     * and drop the handler. The handler may be null if no timer was ever needed.
     */
    public void dismiss() {
        hide();
        if (listener != null) {
            listener.onHidden();
            listener.onDismissed();
        }
        if (handler != null) {
            if (handler.hasMessages(MSG_CLOSE_ON_CALLING_TIMER_FINISHED)) {
                handler.removeMessages(MSG_CLOSE_ON_CALLING_TIMER_FINISHED);
            }
            if (handler.hasMessages(MSG_FETCH_TIMER_FINISHED)) {
                handler.removeMessages(MSG_FETCH_TIMER_FINISHED);
            }
            // Discarding the handler means any later timer starts on a new handler.
            handler = null;
        }
    }

    /**
     * Inflates the roaming warning on first use, then shows it for the given MCC.
     */
    private void showRoamingWarning(String mcc) {

        if (roamingWarningView == null) {
            final ViewStub warningStub = findViewById(R.id.overlay_content_roaming_warning);
            warningStub.setLayoutResource(R.layout.call_roaming_warning);
            roamingWarningView = (CallRoamingWarningView) warningStub.inflate();
        }

        roamingWarningView.setVisibility(View.VISIBLE);
        roamingWarningView.updateForMcc(mcc);
    }

    /**
     * The direction flag is set before the lookup starts, so the later bind sees it.
     */
    public void showIncomingCall(String newNumber) {
        outgoingCall = false;
        initializeContentDetails(newNumber);
    }

    /**
     * Marks the call as outgoing before the lookup and cancels any close timer left pending by an
     * earlier outgoing bind.
     */
    public void showOutgoingCall(String newNumber) {
        outgoingCall = true;
        initializeContentDetails(newNumber);

        // Stop any delayed closing of the view that could be in-flight

        Handler outgoingHandler = getOverlayHandler();
        if (outgoingHandler.hasMessages(MSG_CLOSE_ON_CALLING_TIMER_FINISHED)) {
            outgoingHandler.removeMessages(MSG_CLOSE_ON_CALLING_TIMER_FINISHED);
        }
    }

    /**
     * Only changes visibility; unlike dismiss it neither notifies the listener nor cancels timers.
     */
    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * Order matters: initializeContentDetails may hide the end-call buttons for a new number, so
     * they are shown again only after it returns.
     */
    public void showMissedCall(String formattedNumber, long dateMs) {
        initializeContentDetails(formattedNumber);
        updateLastCallText();
        setMissedCallInfo(dateMs);
        setEndCallButtonsVisible(true);
        hideRoamingWarningView();

        // The close button on the top-right corner dismisses the overlay
        closeButton.setOnClickListener(view -> {
            dismiss();
        });
    }

    /**
     * Posts the fetch timer and makes the view visible. It then clears earlier panels and
     * dismisses in every case where the overlay should not stay: no contact data, a hidden name, a
     * number that is already identified but not premium, a contact, an emergency number, a pending
     * lookup, antispam turned off, no permission to send the number, or a spam type the user
     * already chose. Otherwise it shows the spam report panel.
     */
    public void showOverlay() {

        Handler overlayHandler = getOverlayHandler();
        overlayHandler.removeMessages(MSG_CLOSE_ON_CALLING_TIMER_FINISHED);
        overlayHandler.sendEmptyMessageDelayed(MSG_FETCH_TIMER_FINISHED, FETCH_TIMER_DELAY_MILLIS);
        setVisibility(View.VISIBLE);

        // Reset previous states
        detailsContainer.setVisibility(View.GONE);
        if (spamResultView != null) {
            spamResultView.setVisibility(View.GONE);
        }
        if (spamDetailView != null) {
            spamDetailView.setVisibility(View.GONE);
        }

        // If contactInfo is null, we do not have enough information to display a good overlay!
        if (contactInfo == null) {
            dismiss();
            return;
        }

        // Immediately close under specific conditions

        if (contactInfo.isNameEmpty()) {
            dismiss();
            return;
        } else if (contactInfo.hasAnyInfo() && !contactInfo.hasPremiumNumber()) {
            dismiss();
            return;
        } else if (contactInfo.isInContacts()) {
            dismiss();
            return;
        } else if (contactInfo.isEmergency()) {
            dismiss();
            return;
        } else if (contactInfo.isPending()) {
            dismiss();
            return;
        }

        // Immediately close when antispam is disabled
        MultiServiceConfig config = MultiServiceConfig.getInstance();
        ServiceBase antispamService = config.antispamService;

        if (antispamService == null || !antispamService.isEnabled()) {
            dismiss();
            return;
        }

        SendPhoneNumberPermissionManager permissionManager = SendPhoneNumberPermissionManager.getInstance(getContext());
        // Without the permission to send the number, no report panel is offered and the overlay
        // closes.
        if (permissionManager.hasPermission()) {

            closeButton.setOnClickListener(view -> {
                dismiss();
            });

            SpamStatus spamStatus = contactInfo.getSpamStatus();
            // The user already classified this number, so there is nothing to report.
            if (spamStatus != null && spamStatus.userChoice) {
                if (spamReportView != null) {
                    spamReportView.setVisibility(View.GONE);
                }
                dismiss();
            } else {
                // Create only when necessary
                if (spamReportView == null) {
                    final ViewStub spamReportStub = findViewById(R.id.overlay_content_spam_report_stub);
                    spamReportStub.setLayoutResource(R.layout.call_spam_report);
                    spamReportView = (CallSpamReportView) spamReportStub.inflate();
                    // The close button and the report listener are wired once, when the panel is
                    // inflated.
                    spamReportView.showCloseButton();
                    spamReportView.setOnCloseClickListener(view -> {
                        dismiss();
                    });
                    spamReportView.setReportListener(reportListener);
                }
                spamReportView.setVisibility(View.VISIBLE);
            }
            // Reached only when the report panel path ran; the other branch dismissed the overlay.
            setEndCallButtonsVisible(true);
            hideRoamingWarningView();
        } else {
            dismiss();
        }
    }

    /**
     * When the spam detail panel exists, the missed-call text goes into its user-review label
     * instead of the details area. findViewById searches the whole hierarchy, including inflated
     * stubs.
     */
    private void setMissedCallInfo(long dateMs) {
        TextView textView;
        if (spamDetailView != null) {
            textView = findViewById(R.id.call_spam_detail_user_review_label);
        } else {
            textView = findViewById(R.id.overlay_content_details_missed_call_info);
        }

        if (textView.getVisibility() != View.VISIBLE) textView.setVisibility(View.VISIBLE);
        String shortDate = TimeFormatUtil.formatShortDate(getContext(), dateMs);
        textView.setText(getContext().getString(R.string.overlay_missed_call_information_text, shortDate));
    }

    /**
     * Colour depends on the contact state flags and on a seed string, which is the display name
     * or, when that is empty, the display number.
     */
    private int computeBannerColor(Context context, ContactDisplayData contactInfo) {
        String displayName = contactInfo.getDisplayName();

        return ColorUtils.getContactColor(context, contactInfo.isNameEmpty(), contactInfo.isEmergency(), contactInfo.isPending(),
                contactInfo.hasExtraInfo(), contactInfo.isUnidentified(), TextUtils.isEmpty(displayName) ? contactInfo.getDisplayNumber() : displayName);
    }

    /**
     * Binds loaded contact data. It hides the view when there is nothing to show: no roaming extra
     * cost, an unidentified number and no recent call. For example, an unidentified number with no
     * recent call is still shown when roaming with extra cost.
     */
    void bindContactInfo(ContactDisplayData contactInfo) {
        Context context = getContext();
        if (context == null) return;
        String pNumber = contactInfo.getDisplayNumber();

        if (!roamingWithExtraCost && contactInfo.isUnidentified() && !contactInfo.hasRecentCall()) {
            // Nothing to show for this number
            setVisibility(View.GONE);
        } else {
            // Make the view visible so we can tune it immediately with information
            setVisibility(View.VISIBLE);
            bindBottomBanner(pNumber);

            detailsContainer.setVisibility(View.VISIBLE);
            mainInfosContainer.setVisibility(View.VISIBLE);

            // Close automatically after a delay on outgoing calls
            if (outgoingCall) {
                // Posted on every bind of an outgoing call; showOutgoingCall and showOverlay
                // remove pending ones.
                getOverlayHandler().sendEmptyMessageDelayed(MSG_CLOSE_ON_CALLING_TIMER_FINISHED, CLOSE_ON_CALLING_TIMER_DELAY_MILLIS);
            }

            // Default color
            int textColorId = ColorUtils.getDefaultTextColorForState(context, contactInfo.isNameEmpty(), contactInfo.isEmergency());

            // Tint close button
            Drawable drawable = closeButton.getDrawable().mutate();
            drawable.setTint(textColorId);

            TextView contactName = findViewById(R.id.overlay_content_details_displayed_name);
            TextView contactCategoryText = findViewById(R.id.overlay_content_details_category);

            ImageView contactCategoryImage = findViewById(R.id.overlay_content_details_category_icon);
            // The name shown defaults to the number, becomes the private-number label when the
            // name is empty, and becomes the display name when one exists.
            String displayName = contactInfo.getDisplayNumber();
            String contactDataName = contactInfo.getDisplayName();
            if (contactInfo.isNameEmpty()) {
                displayName = context.getString(R.string.generic_phoneNumber_privateNumber_label);
            } else if (!TextUtils.isEmpty(contactDataName)) {
                displayName = contactDataName;
            }
            contactName.setTextColor(textColorId); // Change the name color according to the new colour value
            contactName.setVisibility(View.VISIBLE);
            contactName.setText(displayName);

            if (TextUtils.isEmpty(contactDataName)) {
                // The name displayed is the phone number : take care of bidi algorithm
                // So that the displayed number is correctly ordered
                TextDirectionUtils.setAlignedTextDirection(contactName, displayName);
            }

            // Category priority: reverse directory, then recent call, then premium number info;
            // with none of these, both category views are hidden.
            ReverseDirectoryInfo reverseDirectoryInfo = contactInfo.getReverseDirectory();
            premiumNumberInfo = contactInfo.getPremiumInfo();

            if (reverseDirectoryInfo != null) {
                contactCategoryText.setVisibility(View.VISIBLE);
                contactCategoryText.setText(ReverseDirectoryUtils.getCategoryLabel(context, reverseDirectoryInfo));
                contactCategoryText.setTextColor(textColorId);

                contactCategoryImage.setImageResource(ReverseDirectoryUtils.getContactIcon(reverseDirectoryInfo));
                contactCategoryImage.setVisibility(View.VISIBLE);

                Analytics.getInstance().trackEvent(context, CoreTag.Event.OVERLAY_BANNER_WITH_REVERSE_DIRECTORY_DISPLAYED);

            } else if (contactInfo.hasRecentCall()) {

                contactCategoryText.setVisibility(View.VISIBLE);
                contactCategoryText.setText(R.string.category_external_profile);
                contactCategoryText.setTextColor(textColorId);

                contactCategoryImage.setImageResource(R.drawable.icn_category_annuairesexchanges);
                contactCategoryImage.setVisibility(View.VISIBLE);

                Analytics.getInstance().trackEvent(context, CoreTag.Event.OVERLAY_BANNER_WITH_CALLER_ID_DISPLAYED_FROM_EXCHANGE_OR_OTHER_EXTERNAL_DIRECTORY);

            } else if (premiumNumberInfo != null) {
                contactCategoryText.setTextColor(textColorId);

                // For satellite numbers, the default category text is set only when the premium
                // info has no category of its own.
                if (premiumNumberInfo.isSatellite()) {
                    contactCategoryImage.setVisibility(View.VISIBLE);
                    contactCategoryImage.setImageResource(R.drawable.icn_category_satellite);

                    if (TextUtils.isEmpty(premiumNumberInfo.category)) {
                        contactCategoryText.setVisibility(View.VISIBLE);
                        contactCategoryText.setText(R.string.premiumNumbers_satellite_default_category);
                    }
                } else if (premiumNumberInfo.isEcallM2m()) {
                    contactCategoryImage.setVisibility(View.VISIBLE);
                    contactCategoryImage.setImageResource(R.drawable.icn_category_ecallm2m);

                    contactCategoryText.setVisibility(View.VISIBLE);
                    contactCategoryText.setText(R.string.premiumNumbers_m2m_ecall_default_category);
                } else if (premiumNumberInfo.isExtraCost()) {
                    contactCategoryText.setVisibility(View.VISIBLE);
                    contactCategoryText.setText(R.string.premiumNumbers_type_extra_cost_default_category);
                } else if (!TextUtils.isEmpty(premiumNumberInfo.category)) {
                    contactCategoryText.setVisibility(View.VISIBLE);
                    contactCategoryText.setText(premiumNumberInfo.category);
                }
            } else {
                contactCategoryText.setVisibility(View.GONE);
                contactCategoryImage.setVisibility(View.GONE);
            }
            // Colour and local time are applied after the category so they cover every branch
            // above.
            int backgroundColor = computeBannerColor(context, contactInfo);
            detailsContainer.setBackgroundColor(backgroundColor);
            bindLocalTime(contactInfo.getDisplayNumber(), textColorId);
            bindSpamInfo(contactInfo);

            // updateCostDisplay returns the visibility to apply to the cost view; for incoming
            // calls the view is left as it was.
            if (premiumNumberInfo != null && outgoingCall) {
                // The additional cost is only shown for outgoing calls
                additionalCostView.setVisibility(additionalCostView.updateCostDisplay(premiumNumberInfo));
            }
        }
    }

    /**
     * Decides between a result panel and a detail panel. Pending lookups and hidden names show
     * neither. With antispam on and no other info, the spam status drives the choice. Otherwise
     * only the last call is shown, and only when a caller tag exists and the number has no other
     * info.
     */
    private void bindSpamInfo(ContactDisplayData contactInfo) {

        if (!contactInfo.isLoaded()) return;

        Context context = getContext();

        CallInfo callInfo = contactInfo.getCallerTag();

        SpamStatus spamStatus = contactInfo.getSpamStatus();
        SpamTypeEnum spamTypeEnum = spamStatus != null ? spamStatus.getSpamType() : null;
        // An empty description when there is no status makes the result panel depend only on the
        // caller tag in the branches below.
        String spamStatusDescription = spamStatus != null ? SpamResources.getSpamDetailText(context, spamStatus) : "";

        MultiServiceConfig config = MultiServiceConfig.getInstance();
        ServiceBase antispamService = config.antispamService;

        boolean showResult = true;
        boolean showDetail;

        if (!contactInfo.isPending() && !contactInfo.isNameEmpty()) {
            // Spam information is only used for a contact which is not otherwise identified
            if (antispamService != null && antispamService.isEnabled() && !contactInfo.hasAnyInfo()) {
                // A null spam type also enters this branch; with a null status it falls through to
                // the last branch, where the result shows only if a caller tag exists.
                if (spamTypeEnum != SpamTypeEnum.UNKNOWN && spamTypeEnum != SpamTypeEnum.ERROR && spamTypeEnum != SpamTypeEnum.NO_DATA) {
                    if (spamStatus != null && spamStatus.userChoice) {
                        // Specific variant depending on user choice
                        switch (spamStatus.getSpamType()) {
                            case SCAM:
                                Analytics.getInstance().trackEvent(context, CoreTag.Event.OVERLAY_BANNER_WITH_MALICIOUS_BY_USER_DISPLAYED);
                                break;
                            case ACCEPTABLE:
                                Analytics.getInstance().trackEvent(context, CoreTag.Event.OVERLAY_BANNER_WITH_APPROVED_BY_USER_DISPLAYED);
                                break;
                            case TELEMARKETING:
                                Analytics.getInstance().trackEvent(context, CoreTag.Event.OVERLAY_BANNER_WITH_TELEMARKETING_BY_USER_DISPLAYED);
                                break;
                            default:
                                break;
                        }
                        // Clearing callInfo makes the result panel bind the spam status instead of
                        // the last call.
                        callInfo = null;
                        showDetail = false;
                    } else if (spamStatus != null && spamStatus.isSpam) {
                        // Show the details for an incoming call without offline status,
                        // else show the result without more details
                        if (!outgoingCall && !spamStatus.hasOfflineStatus()) {
                            showDetail = true;
                            showResult = false;
                        } else {
                            showResult = true;
                            showDetail = false;
                        }
                        switch (spamStatus.getSpamType()) {
                            case SCAM:
                                Analytics.getInstance().trackEvent(context, CoreTag.Event.OVERLAY_BANNER_WITH_MALICIOUS_BY_COMMUNITY_DISPLAYED);
                                break;
                            case ACCEPTABLE:
                                Analytics.getInstance().trackEvent(context, CoreTag.Event.OVERLAY_BANNER_WITH_APPROVED_BY_COMMUNITY_DISPLAYED);
                                break;
                            case TELEMARKETING:
                                Analytics.getInstance().trackEvent(context, CoreTag.Event.OVERLAY_BANNER_WITH_TELEMARKETING_BY_COMMUNITY_DISPLAYED);
                                break;
                            default:
                                break;
                        }
                        callInfo = null;
                    } else {
                        // No last call: show the spam status description only if not empty
                        if (callInfo == null) {
                            showResult = !TextUtils.isEmpty(spamStatusDescription);
                        }
                        showDetail = false;
                    }
                } else {
                    // No information on this number
                    if (callInfo == null) {
                        showResult = !TextUtils.isEmpty(spamStatusDescription);
                    }
                    if (spamTypeEnum == SpamTypeEnum.UNKNOWN) {
                        Analytics.getInstance().trackEvent(context, CoreTag.Event.OVERLAY_BANNER_WITH_NO_REPORT_DISPLAYED);
                    }
                    showDetail = false;
                }
            } else {
                // Show only the last call log, if any
                if (callInfo == null || contactInfo.hasAnyInfo()) {
                    showResult = false;
                }
                showDetail = false;
            }
        } else {
            callInfo = null;
            showDetail = false;
            showResult = false;
        }

        // The result panel is inflated only when it is about to be shown.
        if (spamResultView == null && showResult) {
            final ViewStub spamStub = findViewById(R.id.overlay_content_spam_result_stub);
            spamStub.setLayoutResource(R.layout.call_spam_result);
            spamResultView = (CallSpamResultView) spamStub.inflate();
        }

        if (showResult) {
            spamResultView.setVisibility(View.VISIBLE);
            // A caller tag takes precedence; otherwise the spam status is bound, which may be
            // null.
            if (callInfo != null) {
                spamResultView.bindCallInfo(callInfo);
            } else {
                spamResultView.bindSpamInfo(spamStatus);
            }
        } else {
            if (spamResultView != null) {
                spamResultView.setVisibility(View.GONE);
            }
        }

        if (spamDetailView == null && showDetail) {

            final ViewStub detailStub = findViewById(R.id.overlay_content_spam_detail_stub);
            detailStub.setLayoutResource(R.layout.call_spam_detail);
            spamDetailView = (CallSpamDetailView) detailStub.inflate();

            spamDetailView.showCloseButton();
            spamDetailView.setOnCloseClickListener(view -> {
                dismiss();
            });
        }

        // The detail panel replaces the details container while shown.
        if (showDetail) {
            spamDetailView.setVisibility(View.VISIBLE);
            spamDetailView.updateSpamInfo(spamStatus);

            detailsContainer.setVisibility(View.GONE);
        } else {
            // The details container is restored only if a detail panel was ever inflated;
            // otherwise it keeps the visibility set by bindContactInfo.
            if (spamDetailView != null) {
                spamDetailView.setVisibility(View.GONE);
                detailsContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the number's local time only when its time zone differs from the device's, tinting the
     * icon and clock with the banner's text colour.
     */
    private void bindLocalTime(String pNumber, int textColor) {
        Context context = getContext();
        NumberInfoManager numberInfoManager = NumberInfoManager.getInstance(context);
        String userCountry = numberInfoManager.getUserCountry();
        DateInfo dateInfo = TimeFormatUtil.createDateInfo(numberInfoManager.getNormalizedNumber(pNumber), userCountry);
        if (dateInfo.hasForeignTimeZone(context)) {
            findViewById(R.id.overlay_content_details_local_time_container).setVisibility(View.VISIBLE);

            // Tint locale time icon
            ImageView localTimeIcon = findViewById(R.id.overlay_content_details_local_time_icon);
            Drawable drawable = localTimeIcon.getDrawable().mutate();
            drawable.setTint(textColor);

            CustomTextClock localTimeClock = findViewById(R.id.overlay_content_details_local_time);

            localTimeClock.setTextColor(textColor);
            // The clock follows the number's time zone and uses a format that includes the country
            // name; the initial text is set immediately.
            localTimeClock.setTimeZone(dateInfo.timeZone.getID());
            localTimeClock.setFormat(getContext().getString(R.string.contactCard_local_country_and_time), dateInfo.countryName);
            localTimeClock.setText(dateInfo.formatLocalTime(), TextView.BufferType.NORMAL);

            Analytics.getInstance().trackEvent(context, CoreTag.Event.OVERLAY_BANNER_WITH_LOCAL_TIME_DISPLAYED);
        }
    }

    /**
     * Only a true argument hides the end-call buttons; false leaves them as they are.
     */
    @Override
    public void onCallEnded(boolean pArgumentHasChanged) {
        if (pArgumentHasChanged) {
            // Hide the end call buttons
            setEndCallButtonsVisible(false);
        }
    }
}
