/*
 * Presents the current call or calls on a CallScreenView: a main call with its contact, category,
 * spam, cost, local time and account details, plus a smaller row for a second call. init stores
 * the context and picks the current call, and onUiReady registers this object with
 * InCallPresenter, so init must come first. Each onStateChange selects the primary and secondary
 * calls from CallManager and skips the update when nothing changed. Otherwise it reloads contact
 * data and redraws the screen, the timer, the spam banner, the conference and merge buttons, the
 * call state and the roaming warning. Contact lookups return later through WeakContactListener
 * into updateContactForNumber, which stores the result and redraws. onUiUnready unregisters the
 * listeners and clears the call and contact fields.
 */
package com.orange.incallui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.telecom.Call;
import android.telecom.DisconnectCause;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.StatusHints;
import android.telecom.TelecomManager;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Pair;
import android.view.accessibility.AccessibilityManager;

import com.google.common.base.Preconditions;
import com.orange.labs.dialler.R;
import com.orange.phone.account.AccountDisplay;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.business.alias.handle.AliasPhoneAccount;
import com.orange.phone.calllog.CallLogLabelHelper;
import com.orange.phone.contact.ContactCallHandler;
import com.orange.phone.contact.ContactDisplayData;
import com.orange.phone.contact.ContactInfo;
import com.orange.phone.multiservice.MultiServiceAccount;
import com.orange.phone.multiservice.NumberInfoManager;
import com.orange.phone.premiumnumber.PremiumNumberInfo;
import com.orange.phone.reversedirectory.ReverseDirectoryInfo;
import com.orange.phone.reversedirectory.ReverseDirectoryUtils;
import com.orange.phone.settings.SendPhoneNumberPermissionManager;
import com.orange.phone.settings.multiservice.MultiServiceConfig;
import com.orange.phone.settings.multiservice.ServiceBase;
import com.orange.phone.spam.SpamResources;
import com.orange.phone.spam.SpamStatus;
import com.orange.phone.spam.SpamTypeEnum;
import com.orange.phone.sphere.Sphere;
import com.orange.phone.sphere.SphereManager;
import com.orange.phone.sphere.analytics.SphereBundles;
import com.orange.phone.themes.activity.ThemePreferences;
import com.orange.phone.util.BlockManager;
import com.orange.phone.util.CallInfo;
import com.orange.phone.util.ContactCardUtils;
import com.orange.phone.util.DateInfo;
import com.orange.phone.util.HostHelper;
import com.orange.phone.util.InitiateCallUtil;
import com.orange.phone.util.PermissionUtils;
import com.orange.phone.util.SimOperatorUtils;
import com.orange.phone.util.ThemeUtils;
import com.orange.phone.util.TimeFormatUtil;

/**
 * Receives call-state, UI, event and details callbacks from InCallPresenter, plus per-call updates
 * from CallManager keyed by the primary call id. Every drawing path reads the view through
 * getUi(), and most return early when it is null.
 */
public class CallScreenPresenter extends Presenter<CallScreenView>
        implements InCallStateListener, CallUiListener, InCallEventListener, InCallDetailsListener, CallManager.CallUpdateListener {
    /**
     * Never assigned in this class, so it keeps the int default of 0. It stands for "no call" in
     * the last primary and secondary id fields used for change detection in onStateChange.
     */
    private static int unknownCallId;
    /**
     * Set the first time a non-empty spam text is seen, so the banner analytics event fires at
     * most once per presenter instance.
     */
    private boolean spamBannerShown;
    /**
     * The primary call state recorded at the last accepted onStateChange, or 0 when there was no
     * primary call. It is part of the key that decides whether an update can be skipped.
     */
    private int lastCallState = 0;
    private Call2 primaryCall;
    /**
     * Together with lastSecondaryCallId, lastState and currentState, holds the inputs of the last
     * accepted onStateChange so that a repeat with identical inputs returns early.
     */
    private int lastPrimaryCallId = unknownCallId;
    private Call2 secondaryCall;
    private int lastSecondaryCallId = unknownCallId;
    private InCallPresenter.InCallState lastState;
    private InCallPresenter.InCallState currentState;
    /**
     * Contact data for the primary call. It is replaced by the synchronous cached lookup, by async
     * lookup results, by sphere changes and by the forced basic contact, and it is cleared in
     * onUiUnready.
     */
    private ContactDisplayData primaryContactInfo;
    private ContactDisplayData secondaryContactInfo;
    private boolean callerIdTracked = false;
    /**
     * Copied from the old primary call when the primary slot becomes empty, so the account of a
     * finished call stays readable through getLastPhoneAccountHandle.
     */
    private PhoneAccountHandle lastPhoneAccountHandle;
    private Context context;
    /**
     * Started with a 1000 ms period in onStateChange while isRinging holds. Each tick runs
     * updateCallTimer, which also stops the timer once the condition no longer holds.
     */
    private final CountdownTimer updateTimer =
            new CountdownTimer(this::updateCallTimer);
    /**
     * The primary state seen at the previous onStateChange. It lets primaryCallEnded detect a move
     * from state 4 to state 10 between two updates.
     */
    private int lastPrimaryState = 0;
    /**
     * These one-shot flags (with callerIdTracked) make each analytics event fire only once for the
     * life of this presenter, however often the display is redrawn.
     */
    private boolean localTimeTracked = false;
    private boolean addressBookTracked = false;
    /**
     * Captured from the old primary call when the primary slot empties, so isLastCallEmergency
     * still answers after the call is gone.
     */
    private boolean lastCallWasEmergency = false;
    /**
     * Once set through forceBasicContactDisplay, onStateChange builds a bare ContactInfo from the
     * number instead of loading contact data. Nothing in this class resets it.
     */
    private boolean forceBasicContact = false;

    /**
     * The context stays null until init runs, and most drawing methods use it.
     */
    CallScreenPresenter() {
        spamBannerShown = false;
    }

    /**
     * Merging is offered only when the primary call can merge, is not already a manageable
     * conference, and a secondary call exists to merge with.
     */
    private boolean shouldShowMergeToConference() {
        boolean canMerge = primaryCall != null
                && primaryCall.hasCapability(Call.Details.CAPABILITY_MERGE_CONFERENCE)
                && !primaryCall.hasCapability(Call.Details.CAPABILITY_MANAGE_CONFERENCE)
                && secondaryCall != null;
        String message = "shouldShowMergeToConference " + canMerge;
        return canMerge;
    }

    /**
     * Timer tick. It stops the timer when the view is gone or the primary call is not in state 3.
     * Elapsed time is now minus the connect time: with a connect time of 1,000,000 and a clock of
     * 1,065,000, the view gets 65,000 ms.
     */
    private void updateCallTimer() {
        CallScreenView ui = (CallScreenView) getUi();
        if (ui == null || !isRinging()) {
            updateTimer.stop();
            return;
        }

        // primaryCall is non-null here because isRinging tested it above.
        long timeMillis = primaryCall.getConnectTime();
        long duration = System.currentTimeMillis() - timeMillis;
        ui.setElapsedTime(duration);

        // The running extra-cost figure is fed the same duration, but only for non-emergency calls
        // whose contact data flags a premium number.
        if (!primaryCall.isEmergency()) {
            ContactDisplayData contactInfo = getContactInfo();
            if (contactInfo != null && contactInfo.getPremiumInfo() != null
                    && contactInfo.getPremiumInfo().isPremium) {
                ui.setAdditionalCost(duration);
            }
        }


    }

    /**
     * Redraws the HD icon, the call state row and the callback-number line. It needs a view, a
     * primary call and an account handle. For alias spheres only the callback label uses the alias
     * handle; updateCallState still reads the call's own handle.
     */
    private void refreshPhoneAccount() {
        CallScreenView ui = (CallScreenView) getUi();
        if (ui == null || primaryCall == null || primaryCall.getAccountHandle2() == null) {
            return;
        }

        String sphereId = primaryCall.getSphere();
        PhoneAccountHandle accountHandle = primaryCall.getAccountHandle2();

        // An alias sphere replaces the call's handle with the alias account handle, which
        // updateCallerAccountLabel then uses for its line-number comparison.
        if (SphereManager.isAlias(sphereId)) {
            accountHandle = AliasPhoneAccount.getAliasHandle(context);
        }

        updateCallHeaderVisibility();
        updateCallState(primaryCall);
        updateCallerAccountLabel(accountHandle);
    }

    /**
     * Full redraw of the primary area. It loads cached contact data if none is held, clears every
     * flag, then turns on only what this call needs. Conference calls take a short branch, and
     * other calls are drawn from primaryContactInfo. The spam banner is updated last.
     */
    private void refreshPrimaryDisplay() {
        CallScreenView ui = (CallScreenView) getUi();
        if (ui == null || primaryCall == null) {
            return;
        }

        if (primaryContactInfo == null) {
            // The synchronous load returns whatever is cached, which may still be null.
            // loadContactIfNeeded then asks for an async result that arrives later through
            // updateContactForNumber and triggers another redraw.
            primaryContactInfo = ContactCallHandler.loadContactInfo(context, primaryCall);
            loadContactIfNeeded(primaryCall, true);
        }

        // The reset must come before refreshPhoneAccount. Run afterwards, it would hide the
        // account row and HD icon that refreshPhoneAccount has just set.
        resetDisplayFlags();
        refreshPhoneAccount();

        String sphereId = primaryCall.getSphere();
        Sphere sphere = SphereManager.getInstance().getSphereByName(sphereId);

        // For a conference the participant count is children plus one, so two child calls show 3.
        // This branch returns before the spam banner update, and it also refreshes the manage
        // button and the secondary row.
        if (primaryCall.isConferenceCall()) {
            String conferenceString = getConferenceStatusText(primaryCall);
            primaryCall.setDisplayName(conferenceString);
            int participantCount = primaryCall.getChildren().size() + 1;
            ui.setName(conferenceString, false);
            ui.setPhoneNumberAndLabel(context.getString(R.string.callScreen_conference_participantsCount, participantCount), null);
            ui.setPhoneNumberAndLabelVisible(true, false);
            ui.setSphere(sphere);
            ui.setCategoryImage(context.getDrawable(R.drawable.icn_category_conferencecall));
            ui.setCategoryVisible(true);
            ui.setPhoto((Drawable) null);
            ui.updateBackgroundColor(primaryContactInfo);

            updateConferenceState();
            updateSecondaryDisplay();
            return;
        }

        PhoneAccountHandle phoneAccountHandle = primaryCall.getAccountHandle2();
        // Without an account handle the name fields and spam banner keep whatever the reset left:
        // hidden or earlier values.
        if (phoneAccountHandle == null) {
            return;
        }

        // Cached data may be missing until the async lookup answers, so the fields are blanked now
        // and filled by the redraw that follows the lookup.
        if (primaryContactInfo == null) {
            // No contact info yet, clear the primary fields
            ui.setName((String) null, false);
            ui.setPhoneNumberAndLabel(null, null);
            ui.setPhoneNumberAndLabelVisible(false, false);
            ui.setDateInfoVisible(false);
            ui.setCallTypeLabelVisible(false);
            ui.setReverseDirectoryIconVisible(false);
            ui.setPhoto((Drawable) null);
            ui.setSphere(sphere);
        } else {
            // Contact info found, show everything
            String message = "Update primary display info for " + primaryCall.getNumber()
                    + " callForAlias=" + sphereId
                    + " contact=" + primaryContactInfo.getDisplayNumber();

            String displayName = getDisplayName(context, primaryContactInfo, phoneAccountHandle);

            // The call is flagged unknown only when neither known-number data nor a reverse
            // directory entry exists.
            primaryCall.setUnknownFlag(!(primaryContactInfo.isKnownNumberAvailable()
                    || primaryContactInfo.hasReverseDirectory()));

            if (!addressBookTracked) {
                addressBookTracked = true;

                // The address-book test uses the contact's display number, not the raw call
                // number.
                Analytics.getInstance().trackEvent(context,
                        InitiateCallUtil.isInContacts(context, primaryContactInfo.getDisplayNumber()) ?
                                CoreTag.Event.IS_CONTACT_FROM_ADDRESS_BOOK :
                                CoreTag.Event.IS_NOT_CONTACT_FROM_ADDRESS_BOOK);
            }

            boolean hasChildNumber = !TextUtils.isEmpty(primaryCall.getChildAddress());
            boolean hasFormattedNumber = !TextUtils.isEmpty(primaryCall.getCallSubject());
            boolean isSpecialOutgoing = isOutgoingSpecialCall(primaryCall);

            // A number key becomes the subject only for special outgoing calls; for other calls it
            // hides the subject. Only contacts that support number keys reach this branch.
            if (primaryContactInfo.supportsNumberKey()) {
                if (isSpecialOutgoing) {
                    ui.setCallSubject(primaryCall.getNumberKey());
                    ui.setCallSubjectVisible(!TextUtils.isEmpty(primaryCall.getNumberKey()));
                } else {
                    ui.setCallSubjectVisible(false);
                }
            }

            PremiumNumberInfo premiumInfo = primaryContactInfo.getPremiumInfo();
            // Shown for premium or extra-cost numbers, and only if the number is satellite or the
            // call is not an emergency. A premium, non-satellite number on an emergency call
            // therefore stays hidden.
            ui.setAdditionalCostVisible((premiumInfo != null && (premiumInfo.isPremium || premiumInfo.isExtraCost()) && (premiumInfo.isSatellite() || !primaryCall.isEmergency())));

            // Label precedence: special outgoing calls get none; a child address gives the
            // formatted child_number string; a non-empty call subject comes next; otherwise
            // getContactLabel chooses between the label and the number.
            String label = isSpecialOutgoing ? null :
                    hasChildNumber ? context.getString(R.string.child_number,  primaryCall.getChildAddress()) :
                            hasFormattedNumber ? primaryCall.getCallSubject()
                                    : getContactLabel(primaryContactInfo);

            // This runs after the number-key branch above, so the final subject visibility follows
            // whether the call subject is non-empty.
            ui.setCallSubjectVisible(hasFormattedNumber);
            updateCallHeaderVisibility();

            // True when the shown name is just the contact's display number. It also tells setName
            // that the text is a number.
            boolean isDisplayed = displayName != null && displayName.equals(primaryContactInfo.getDisplayNumber());

            //Always update the current display name
            primaryCall.setDisplayName(displayName);
            primaryCall.setContactId(primaryContactInfo.getContactId());

            ui.setName(displayName, isDisplayed);
            // The subtitle is dropped for child-address calls and special outgoing calls, leaving
            // only the label line.
            String subLabel = hasChildNumber || isSpecialOutgoing ? null : primaryContactInfo.getSubtitle();
            ui.setPhoneNumberAndLabel(subLabel, label);

            ui.setPhoneNumberAndLabelVisible(!TextUtils.isEmpty(subLabel), !TextUtils.isEmpty(label));

            NumberInfoManager numberInfoManager = NumberInfoManager.getInstance(context);
            String userCountry = numberInfoManager.getUserCountry();
            // The local time comes from the displayed number when the name is a number, and from
            // the label otherwise; either way the text is normalized against the user's country.
            DateInfo dateInfo = TimeFormatUtil.createDateInfo(
                    numberInfoManager.getNormalizedNumber((isDisplayed) ? displayName : label), userCountry);
            boolean isLocalTimeShown = dateInfo.hasForeignTimeZone(context);

            // Both local-time analytics events are decided on the first full redraw only. The
            // international-call event carries the country code of the number.
            if (!localTimeTracked) {
                localTimeTracked = true;
                if (isLocalTimeShown) {
                    Analytics.getInstance().trackEvent(context, CoreTag.Event.DISPLAY_LOCAL_TIME_IN_CALL);
                }
                if (dateInfo.isDifferentCountry(context)) {
                    Bundle b = new Bundle();
                    b.putString("country_code", dateInfo.countryCode);
                    Analytics.getInstance().trackEvent(context, CoreTag.Event.INTERNATIONAL_CALL, b);
                }
            }

            if (isLocalTimeShown) {
                ui.setLocalTime(dateInfo.timeZone.getID(), dateInfo.countryName);
                ui.setDateInfoVisible(true);
            } else {
                ui.setDateInfoVisible(false);
            }

            // Hidden contacts get the SIP call-type label; all others hide the call-type line.
            if (primaryContactInfo.isHidden()) {
                ui.setCallTypeLabel(context.getString(R.string.incall_call_type_label_sip));
                ui.setCallTypeLabelVisible(true);
            } else {
                ui.setCallTypeLabelVisible(false);
            }

            ui.setReverseDirectoryIconVisible(primaryContactInfo.hasExtraInfo());
            ui.setPhoto(primaryContactInfo.getDrawable());
            ui.setSphere(sphere);

            // Becomes true only in the final default branch below, for a named, non-voicemail,
            // non-conference contact with no photo URI.
            boolean showUnknownUsingQuickPhotoId = false;
            if (primaryContactInfo.isVoicemail()) {
                ui.setCategoryImage(context.getDrawable(R.drawable.icn_category_voicemail));
                ui.setCategoryVisible(true);
            } else {
                ui.setCategoryVisible(false);
            }

            // Category precedence: a reverse directory entry on a non-voicemail contact, then
            // emergency, then premium data, then a recent call, then the default. A voicemail
            // category shown above may be overwritten by a later branch.
            if (primaryContactInfo.hasReverseDirectory() && !primaryContactInfo.isVoicemail()) {
                ReverseDirectoryInfo reverseInfo = primaryContactInfo.getReverseDirectory();
                ui.setCategoryVisible(true);
                ui.setCategoryHighlight(true);
                if (reverseInfo != null) {
                    ui.setCategoryImage(context.getDrawable(ReverseDirectoryUtils.getContactIcon(reverseInfo)));
                    ui.setReverseDirectoryImage(reverseInfo);
                    ui.setCategoryText(ReverseDirectoryUtils.getCategoryLabel(context, reverseInfo));
                }

                // The reverse directory name is looked up again from the normalized call number
                // instead of being taken from reverseInfo.
                String reverseDirectoryName = getReverseDirectoryName();
                if (!TextUtils.isEmpty(reverseDirectoryName)) {
                    ui.setSecondaryText(reverseDirectoryName);
                    ui.setSecondaryTextVisible(true);

                    // The caller-id analytics event fires only when a non-empty reverse directory
                    // name was actually shown.
                    if (!callerIdTracked) {
                        callerIdTracked = true;
                        Analytics.getInstance().trackEvent(context, CoreTag.Event.CALLER_ID_DISPLAYED);
                    }
                } else {
                    ui.setSecondaryTextVisible(false);
                }
            } else if (primaryContactInfo.isEmergency()) {
                // Emergency numbers hide the category and clear it, but still set its text and
                // highlight, then switch the view into emergency mode.
                ui.setCategoryVisible(false);
                ui.setCategoryText(context.getString(R.string.category_emergency_number));
                ui.setCategoryHighlight(true);
                ui.clearCategory();
                ui.setSecondaryText(null);
                ui.setEmergency(true);
            } else if (premiumInfo != null) {
                // Satellite numbers always show the satellite icon, and get the default text and
                // highlight only when no category text was supplied. Extra-cost numbers only
                // change the text; other premium numbers need a non-empty category to change
                // anything.
                if (premiumInfo.isSatellite()) {
                    ui.setCategoryVisible(true);
                    ui.setCategoryImage(context.getDrawable(R.drawable.icn_category_satellite));
                    if (TextUtils.isEmpty(premiumInfo.category)) {
                        ui.setCategoryText(context.getString(R.string.premiumNumbers_satellite_default_category));
                        ui.setCategoryHighlight(true);
                    }
                } else if (premiumInfo.isEcallM2m()) {
                    ui.setCategoryVisible(true);
                    ui.setCategoryImage(context.getDrawable(R.drawable.icn_category_ecallm2m));
                    ui.setCategoryText(context.getString(R.string.premiumNumbers_m2m_ecall_default_category));
                    ui.setCategoryHighlight(true);
                } else if (premiumInfo.isExtraCost()) {
                    ui.setCategoryText(context.getString(R.string.premiumNumbers_type_extra_cost_default_category));
                    ui.setCategoryHighlight(true);
                } else if (!TextUtils.isEmpty(premiumInfo.category)) {
                    ui.setCategoryHighlight(true);
                    ui.setCategoryText(premiumInfo.category);
                }
            } else if (primaryContactInfo.hasRecentCall()) {
                ui.setCategoryVisible(true);
                ui.setCategoryImage(context.getDrawable(R.drawable.icn_category_annuairesexchanges));
                ui.setCategoryText(context.getString(R.string.category_external_profile));
                ui.setCategoryHighlight(true);
            } else {
                ui.setSecondaryTextVisible(false);
                // The default branch marks nameless numbers with the private-number icon. Named
                // contacts without a photo URI fall through to the avatar logic below.
                if (!primaryContactInfo.isVoicemail() && !primaryCall.isConferenceCall()) {
                    if (primaryContactInfo.isNameEmpty()) {
                        ui.setCategoryVisible(true);
                        ui.setCategoryImage(context.getDrawable(R.drawable.icn_category_privatenumber));
                    } else {
                        ui.setCategoryVisible(false);
                        showUnknownUsingQuickPhotoId = primaryContactInfo.getPhotoUri() == null;
                    }
                }
            }

            if (showUnknownUsingQuickPhotoId) {
                // A positive resource id means the sphere theme supplies an avatar. A photo-style
                // avatar replaces the photo; otherwise the avatar is drawn as the category image
                // with its label hidden.
                int avatarId = ThemeUtils.getAvatarResource(sphereId);
                if (avatarId > 0) {
                    int colorId = ThemePreferences.getInstance().getSphereTheme(sphereId);
                    if (ThemeUtils.isPhotoAvatar(sphereId)) {
                        // Create avatar resource
                        ui.setPhoto(ThemeUtils.getAvatarDrawable(context, colorId, displayName, avatarId));
                    } else {
                        // Create an avatar
                        ui.setCategoryImage(ThemeUtils.getAvatarDrawable(context, colorId, displayName, avatarId));
                        ui.setCategoryVisible(true);
                        ui.setCategoryLabelVisible(false);
                    }
                } else {
                    // Show the contact initials
                    String initials = ContactCardUtils.getInitial(primaryContactInfo);
                    if (!TextUtils.isEmpty(initials)) {
                        ui.setInitials(initials);
                        ui.setCategoryLabelVisible(true);
                    } else {
                        ui.setCategoryLabelVisible(false);
                    }
                }
            } else {
                ui.setCategoryLabelVisible(false);
            }

            // Avatar visibility is only changed when reverse directory is enabled; otherwise it
            // stays hidden from the reset.
            if (ReverseDirectoryUtils.isReverseDirectoryEnabled()) {
                ((CallScreenView) getUi()).setAvatarVisible(primaryContactInfo.shouldShowAvatar(context, label));
            }

            ui.updateBackgroundColor(primaryContactInfo);
        }
        // Reached by every non-conference call with an account handle, whether or not contact data
        // exists, but updateSpamBanner returns at once when there is none.
        updateSpamBanner();
    }

    /**
     * Decides three independent outputs: the spam result banner, the spam detail panel and the
     * report action. It needs a view, a primary call, HostHelper enabled and contact data with
     * spam checking on. callInfo is nulled on paths where the last-call data must not be shown.
     */
    private void updateSpamBanner() {
        CallScreenView ui = (CallScreenView) getUi();
        if (ui == null || primaryCall == null
                || !HostHelper.isEnabled(context)
                || primaryContactInfo == null
                || !primaryContactInfo.isSpamCheckEnabled())  {
            return;
        }


        // Spam related
        CallInfo callInfo = primaryContactInfo.getCallerTag();
        SpamStatus spamStatus = primaryContactInfo.getSpamStatus();
        SpamTypeEnum spamType = (null != spamStatus) ? spamStatus.getSpamType() : null;
        // The spam text stays empty when there is no status or the primary call is in state 10, so
        // no banner is built from it then.
        String spamString = (null != spamStatus && primaryCall.getState() != 10) ?
                SpamResources.getSpamDetailText(context, spamStatus) : "";

        // Check for possible contact details
        ServiceBase service = MultiServiceConfig.getInstance().antispamService;
        boolean isPremiumAddressFound = primaryContactInfo.isPremiumAddressFound();
        boolean isKnownNumberAvailable = primaryContactInfo.isKnownNumberAvailable();
        PremiumNumberInfo pnInfo = primaryContactInfo.getPremiumInfo();
        boolean isNumberInContacts = primaryContactInfo.isInContacts();
        boolean isUnidentified = primaryContactInfo.isUnidentified();

        boolean showSpamBanner = false;
        boolean showSpamDetail = false;
        boolean showDisableActionSpam = false;
        boolean spamStatusFromUser = false;
        // Unidentified callers, nameless numbers and sphere type 2 never get a banner: every flag
        // stays false.
        if (isUnidentified || primaryContactInfo.isNameEmpty()
                || primaryCall.getSphereType() == 2) {
            // Unidentified contacts, private numbers and this sphere type get no banner
            callInfo = null;
        } else if (null != pnInfo && pnInfo.isSatellite()) {
            if (spamStatus != null && spamStatus.userChoice) {
                callInfo = null;
                spamStatusFromUser = true;
            } else if (primaryCall.getState() == 10) {
                showDisableActionSpam = secondaryCall == null
                        && SendPhoneNumberPermissionManager.getInstance(context).hasPermission();
                ui.setAdditionalCostVisible(false);
                callInfo = null;
            }
            showSpamBanner = callInfo != null || !TextUtils.isEmpty(spamString);
        } else if (null != service && service.isEnabled()
                && !isKnownNumberAvailable
                && (!isPremiumAddressFound || isNumberInContacts)) {
            // Service is active, number not found in our internal DB
            // Or the number is in the contacts book, does not matter
            if (SpamTypeEnum.UNKNOWN != spamType
                    && SpamTypeEnum.ERROR != spamType
                    && SpamTypeEnum.NO_DATA != spamType)  {
                // A status chosen by the user always shows the banner without the last-call data.
                if (spamStatus != null && spamStatus.userChoice) {
                    callInfo = null;
                    spamStatusFromUser = true;
                    showSpamBanner = true;
                } else {
                    // Spam status returned by the server
                    String message = "Spam status was given by the server " + spamStatus;
                    // With a second call, or a primary not in state 10, the server's answer is
                    // shown. Otherwise the call has reached state 10 alone and only the report
                    // action is offered.
                    if (null != secondaryCall || primaryCall.getState() != 10) {
                        if (spamStatus != null && spamStatus.isSpam) {
                            callInfo = null;
                            // Trace: in state 4, a spam number not in contacts reaches here only
                            // when userChoice is false, so showSpamDetail becomes true and
                            // showSpamBanner false: the detail panel replaces the banner.
                            if (primaryCall.getState() == 4 && !isNumberInContacts) {
                                showSpamDetail = !spamStatus.userChoice;
                                String detailMessage = "Incoming call for unknown number: show spam details "
                                        + showSpamDetail;
                                showSpamBanner = !showSpamDetail;
                            } else {
                                showSpamBanner = true;
                            }
                        } else if (null == callInfo) {
                            String lastCallMessage = "No last call for it, we'll show only "
                                    + spamString + " if not empty";
                            showSpamBanner = !TextUtils.isEmpty(spamString);
                        } else {
                            showSpamBanner = true;
                        }
                    } else {
                        // Check the permission to allow to disable
                        showDisableActionSpam = SendPhoneNumberPermissionManager.getInstance(context).hasPermission();
                        callInfo = null;
                    }
                }
            } else {
                // No spam status returned by the server
                String message = "No information on this number, the spam status is " + spamType;

                // Same split as above without a server answer. Before state 10, or with a second
                // call, the banner shows the last call or the spam text. At state 10 alone only
                // the report action is offered.
                if (null != secondaryCall
                        || primaryCall.getState() != 10) {
                    if (null == callInfo) {
                        String lastCallMessage = "No last call for it, we'll show only "
                                + spamString + " if not empty";
                        showSpamBanner = !TextUtils.isEmpty(spamString);
                    } else {
                        showSpamBanner = true;
                    }
                } else {
                    // Check the permission to allow to disable
                    showDisableActionSpam = SendPhoneNumberPermissionManager.getInstance(context).hasPermission();
                    callInfo = null;
                }
            }
        } else {
            // Only the last call of the number can be shown
            showSpamBanner = null != callInfo && (!isPremiumAddressFound || isNumberInContacts);
            String message = "We show only the last call log : " + showSpamBanner;
        }

        // Disable banner if not displayed
        ui.setSpamResultVisible(showSpamBanner);
        ui.setSpamDetailVisible(showSpamDetail);
        ui.setSpamReportVisible(showDisableActionSpam);
        if (showSpamBanner) {
            ui.showSpamResult(spamStatus, callInfo);
        }
        if (showSpamDetail) {
            ui.showSpamDetail(spamStatus);
        }
        // A non-empty spam text comes only from getSpamDetailText, which is reached only with a
        // non-null spamStatus. Whether the event is the user or the server variant follows
        // spamStatusFromUser.
        if (!spamBannerShown && !TextUtils.isEmpty(spamString) ) {
            spamBannerShown = true;
            switch (spamStatus.getSpamType()) {
                case SCAM:
                    if (spamStatusFromUser) {
                        Analytics.getInstance().trackEvent(context, CoreTag.Event.BANNER_MALICIOUS_USER);
                    } else {
                        Analytics.getInstance().trackEvent(context, CoreTag.Event.BANNER_MALICIOUS_SERVER);
                    }
                    break;
                case TELEMARKETING:
                    if (spamStatusFromUser) {
                        Analytics.getInstance().trackEvent(context, CoreTag.Event.BANNER_TELEMARKETING_USER);
                    } else {
                        Analytics.getInstance().trackEvent(context, CoreTag.Event.BANNER_TELEMARKETING_SERVER);
                    }
                    break;
                case ACCEPTABLE:
                    if (spamStatusFromUser) {
                        Analytics.getInstance().trackEvent(context, CoreTag.Event.BANNER_ACCEPTABLE_USER);
                    } else {
                        Analytics.getInstance().trackEvent(context, CoreTag.Event.BANNER_ACCEPTABLE_SERVER);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @SuppressLint("missingPermission")
    private String getSphereLabel(Call2 call) {
        // The label is the alias of the sphere named by the call.
        Sphere sphere = SphereManager.getInstance().getSphereByName(call.getSphere());
        return sphere.getAlias();
    }

    /**
     * Provider label precedence: none for conferences, then the status-hints label, then the
     * gateway app label while dialing through a gateway with a view present, and finally the
     * sphere alias.
     */
    private String getCallProviderLabel(Call2 call) {
        if (call.isConferenceCall()) {
            return null;
        }

        StatusHints hints = call.getStatusHints2();
        if (hints != null && !TextUtils.isEmpty(hints.getLabel())) {
            return hints.getLabel().toString();
        } else {
            if (isGatewayCall()) {
                if (getUi() != null) {
                    PackageManager pm = context.getPackageManager();
                    try {
                        // The gateway provider package name is resolved to an app label. An
                        // unknown package gives no label instead of falling back to the sphere
                        // alias.
                        ApplicationInfo info = pm.getApplicationInfo(call.getGatewayInfo2()
                                .getGatewayProviderPackageName(), 0);
                        return pm.getApplicationLabel(info).toString();
                    } catch (PackageManager.NameNotFoundException nnfe) {
                        return null;
                    }
                }
            }
            return getSphereLabel(call);
        }
    }

    /**
     * Fills the account row. Without phone permission it returns before touching the view. Alias
     * spheres use the first account of their sphere. A missing handle or an empty label hides the
     * row.
     */
    private void updateCallAccountInfo(Call2 call) {

        if (!PermissionUtils.hasPhonePermission(context)) {
            return;
        }

        CallScreenView ui = (CallScreenView) getUi();
        PhoneAccountHandle accountHandle = call.getAccountHandle2();

        SphereManager sphereManager = SphereManager.getInstance();

        String sphereId = call.getSphere();
        if (SphereManager.isAlias(sphereId)) {
            Sphere sphere = sphereManager.getSphereByName(sphereId);
            accountHandle = (PhoneAccountHandle) sphere.getAccounts().get(0);
        }

        String label = AccountDisplay.getInstance().getAccountLabel(context, accountHandle);
        if (accountHandle == null || TextUtils.isEmpty(label)) {
            ui.setCallAccountVisible(false);
            return;
        }

        Pair<Drawable, Boolean> icon = AccountDisplay.getInstance().getAccountIcon(context, accountHandle, sphereManager.getSphereByName(sphereId));
        Drawable iconDrawable = icon == null ? null : icon.first;
        // With no icon pair the row gets no drawable and is treated as tintable.
        boolean iconTintable = icon == null ? true : icon.second;

        ui.setCallAccount(label, iconDrawable, iconTintable);
        ui.setCallAccountVisible(true);
    }

    /**
     * Builds the state line from the state, disconnect cause, provider label and Wi-Fi property,
     * and also refreshes the account row. Callers have already checked that the view exists.
     */
    private void updateCallState(Call2 call) {
        CallScreenView ui = (CallScreenView) getUi();
        int state = call.getState();
        DisconnectCause cause = call.getDisconnectCause();
        String providerLabel = getCallProviderLabel(call);
        updateCallAccountInfo(call);

        Drawable callStateIcon = getCallIcon(call);
        boolean isWifi = call.hasProperty2(Call.Details.PROPERTY_WIFI);

        CallStatus stateInfo =
                CallStatus.create(context, state, cause, providerLabel, isWifi);

        ui.setCallState(stateInfo, callStateIcon);

    }

    /**
     * Returns null when reverse directory is disabled or the normalized primary number has no
     * entry.
     */
    private String getReverseDirectoryName() {
        if (ReverseDirectoryUtils.isReverseDirectoryEnabled()) {

            NumberInfoManager numberInfoManager = NumberInfoManager.getInstance(context);
            MultiServiceAccount name = numberInfoManager.getNormalizedNumber(this.primaryCall.getNumber());
            ReverseDirectoryInfo reverseDirectoryInfo = numberInfoManager.getReverseDirectoryInfo(name);

            if (reverseDirectoryInfo != null) {
                return reverseDirectoryInfo.getName();
            }
        }
        return null;
    }

    /**
     * Reads the subscription address of the primary call's PhoneAccount from TelecomManager.
     * getNumberFromUri turns a tel: URI such as "tel:555" into "555".
     */
    private String getSubscriptionNumber() {
        PhoneAccountHandle accountHandle = primaryCall.getAccountHandle2();
        if (accountHandle != null) {
            PhoneAccount account = InCallPresenter.getInstance().getTelecomManager().getPhoneAccount(accountHandle);
            if (account != null) {
                return getNumberFromUri(account.getSubscriptionAddress());
            }
        }
        return null;
    }

    /**
     * A gateway call is a primary call in a dialing state, per CallStateUtils, that carries
     * non-empty gateway info.
     */
    private boolean isGatewayCall() {
        return primaryCall != null
                && CallStateUtils.isDialing(primaryCall.getState())
                && primaryCall.getGatewayInfo2() != null
                && !primaryCall.getGatewayInfo2().isEmpty();
    }

    /**
     * Puts every optional element of the screen into its hidden or off state, so a redraw starts
     * from a known baseline and only shows what the current call needs.
     */
    private void resetDisplayFlags() {

        CallScreenView ui = (CallScreenView) getUi();

        if (ui == null) {
            return;
        }

        ui.setCallAccountVisible(false);
        ui.setPendingVisible(false);
        ui.setCallSubjectVisible(false);
        ui.setCategoryHighlight(false);
        ui.setCategoryVisible(false);
        ui.setHdAudioIconVisible(false);
        ui.setCallSubjectVisible(false);
        ui.setReverseDirectoryIconVisible(false);
        ui.setPhoneNumberAndLabelVisible(false, false);
        ui.setCallTypeLabelVisible(false);
        ui.setDateInfoVisible(false);
        ui.setSpamResultVisible(false);
        ui.setAdditionalCostVisible(false);
        ui.setAvatarVisible(false);
        ui.setEmergency(false);
        ui.setSecondaryTextVisible(false);
        ui.setSpamDetailVisible(false);
        ui.setSpamReportVisible(false);
        ui.setManageConferenceVisible(false);
        ui.setMergeButtonVisible(false);
        ui.setSecondaryEmpty(false);
        ui.setCategoryLabelVisible(false);
    }

    /**
     * Only state 3 counts. This gates the timer and the HD audio icon.
     */
    private boolean isRinging() {
        return primaryCall != null && primaryCall.getState() == 3;
    }

    private void updateCallHeaderVisibility() {
        // The HD icon needs state 3, the high-definition audio property and no call subject, so a
        // subject line takes its place.
        boolean visible = isRinging()
                && primaryCall.hasProperty2(Call.Details.PROPERTY_HIGH_DEF_AUDIO)
                && TextUtils.isEmpty(primaryCall.getCallSubject());
        ((CallScreenView) getUi()).setHdAudioIconVisible(visible);
    }

    /**
     * These two helpers call the view without a null check; their callers only reach them after
     * checking the view or right after other view calls.
     */
    private void updateConferenceState() {
        ((CallScreenView) getUi()).setManageConferenceVisible(canManageConference());
    }

    private void updateMergeState() {
        ((CallScreenView) getUi()).setMergeButtonVisible(shouldShowMergeToConference());
    }

    private boolean canManageConference() {
        return primaryCall != null && primaryCall.hasCapability(Call.Details.CAPABILITY_MANAGE_CONFERENCE);
    }

    PhoneAccountHandle getLastPhoneAccountHandle() {
        return lastPhoneAccountHandle;
    }

    ContactDisplayData getContactInfo() {
        return primaryContactInfo;
    }

    boolean isPrivateNumberCall() {
        // A call counts as a private number when contact data exists and its name is empty.
        return primaryContactInfo != null
                && primaryContactInfo.isNameEmpty();
    }

    /**
     * The conference manager opens, and the analytics event is sent, only when the in-call
     * activity exists. A missing activity makes the click do nothing.
     */
    void onManageConferenceClicked() {
        if (primaryCall == null) {
            return;
        }

        String message = "manageConferenceClicked() : " + primaryCall;
        InCallActivity inCallActivity = InCallPresenter.getInstance().getInCallActivity();
        if (inCallActivity != null) {
            inCallActivity.setConferenceManagerVisible(true);
            Analytics.getInstance().trackEvent(context, CoreTag.Event.CONFERENCE_CALL_MANAGE,
                    SphereBundles.newSphereBundle(primaryCall.getSphere()));
        }
    }

    void onMergeToConferenceClicked() {
        if (primaryCall == null) {
            return;
        }

        Analytics.getInstance().trackEvent(context, CoreTag.Event.MERGE_CONFERENCE,
                SphereBundles.newSphereBundle(primaryCall.getSphere()));

        String message = "mergeToConferenceClicked() : " + primaryCall;
        // The merge request is keyed by the primary call's id, passed to CallController.
        String number = primaryCall.getId();
        CallController.getInstance().merge(number);
    }

    void onCallScreenTapped() {
        InCallPresenter.getInstance().onCallScreenTapped();
    }

    /**
     * Swapping unholds the secondary call by id; the next state change then reorders the primary
     * and secondary slots.
     */
    void onSwapCallClicked() {
        if (secondaryCall == null) {
            return;
        }

        String message = "Swapping call to foreground: " + secondaryCall;
        CallController.getInstance().unholdCall(secondaryCall.getId());

        Analytics.getInstance().trackEvent(context, CoreTag.Event.CALLS_SWAP);
    }

    /**
     * Takes effect on the next onStateChange in which the primary call changed.
     */
    public void forceBasicContactDisplay() {
        forceBasicContact = true;
    }

    /**
     * Four cases: no secondary call hides the row; a conference shows its status text as held; a
     * call with contact data shows its name; a call still waiting for contact data hides the row
     * until setContactInfo redraws it.
     */
    void updateSecondaryDisplay() {
        CallScreenView ui = (CallScreenView) getUi();
        if (ui == null) {
            return;
        }

        if (secondaryCall == null) {
            ui.setSecondaryInfo(false, null, false, false);
        } else {
            if (secondaryCall.isConferenceCall()) {
                String conferenceString = getConferenceStatusText(secondaryCall);
                ui.setSecondaryInfo(true, conferenceString, false, true);
            } else if (secondaryContactInfo != null) {
                String message = "updateSecondaryDisplayInfo() " + secondaryContactInfo;

                String displayName = getDisplayName(context, secondaryContactInfo, secondaryCall.getAccountHandle2());
                // As for the primary, this flags a name that is just the number; the flag goes in
                // the third argument, the same slot as contactNameIsNumber.
                boolean contactNameIsNumber = displayName != null && displayName.equals(secondaryContactInfo.getDisplayNumber());
                // The row shows as held when the call can swap a conference or is in state 8.
                boolean isOnHold = secondaryCall.hasCapability(Call.Details.CAPABILITY_SWAP_CONFERENCE)
                        || secondaryCall.getState() == 8;

                ui.setSecondaryInfo(true, displayName, contactNameIsNumber, isOnHold);
            } else {
                // Contact is unknown
                ui.setSecondaryInfo(false, null, false, false);
            }
        }
    }

    /**
     * Ended means no primary call, or a primary in state 9 or 10.
     */
    boolean isCallEnded() {
        return primaryCall == null
                || primaryCall.getState() == 9
                || primaryCall.getState() == 10;
    }

    boolean isLastCallEmergency() {
        return lastCallWasEmergency;
    }

    private Drawable getCallIcon(Call2 call) {
        StatusHints statusHints = call.getStatusHints2();
        if (statusHints != null && statusHints.getIcon() != null) {
            // The icon comes from the status hints only; without hints or an icon, setCallState
            // gets null.
            return statusHints.getIcon().loadDrawable(context);
        }
        return null;
    }

    private String getConferenceStatusText(Call2 conferenceCall) {
        // The generic-conference property selects the in-call status string; other conferences get
        // the conference status string.
        boolean isSecondary = conferenceCall.hasProperty2(Call.Details.PROPERTY_GENERIC_CONFERENCE);
        String message = "getConferenceString: " + isSecondary;

        final int resString = isSecondary ? R.string.callScreen_inCall_callStatus :
                R.string.callScreen_confCall_callStatus;

        Resources res = context.getResources();

        return res.getString(resString);
    }

    private boolean isOutgoingSpecialCall(Call2 call) {
        if (call == null) {
            return false;
        }
        // The state test reads primaryCall while the other tests read the argument; the only
        // caller passes primaryCall. It needs state 4 or 5, a non-empty active number key and
        // sphere type 1.
        return (primaryCall.getState() == 4
                || primaryCall.getState() == 5)
                && !TextUtils.isEmpty(call.getNumberKey())
                && call.getSphereType() == 1
                && call.isNumberKeyActive();
    }

    @Override
    public void onUiUnready(CallScreenView callScreenView) {
        // Stops every InCallPresenter callback and the CallManager update for the primary id, then
        // drops the call and contact references. The next onStateChange after onUiReady rebuilds
        // them.
        super.onUiUnready(callScreenView);
        InCallPresenter.getInstance().removeInCallStateListener(this);
        InCallPresenter.getInstance().removeCallUiListener(this);
        InCallPresenter.getInstance().removeInCallEventListener(this);
        InCallPresenter.getInstance().removeInCallDetailsListener(this);
        if (primaryCall != null) {
            CallManager.getInstance().removeCallUpdateListener(primaryCall.getId(), this);
        }

        primaryCall = null;
        primaryContactInfo = null;
        secondaryContactInfo = null;
        lastPhoneAccountHandle = null;
    }

    void onEndCallClicked() {
        if (primaryCall == null) {
            return;
        }

        String message = "endCallClicked() : disconnecting call " + primaryCall;

        // The id is read before the state change and is what CallController uses to find the call
        // to disconnect.
        final String number = primaryCall.getId();

        // The call is marked state 9 and listeners are told before the disconnect request, so
        // screens show the ending state without waiting for telecom.
        primaryCall.setState(9);
        CallManager.getInstance().notifyCallUpdated(primaryCall);

        CallController.getInstance().disconnectCall(number);

        // Ending a conference with no other call turns off the secondary display mode.
        if (primaryCall.isConferenceCall()
                && secondaryCall == null) {
            ((CallScreenView) getUi()).setSecondaryDisplayMode(false, false);
        }
    }

    /**
     * Must run before onUiReady, because every drawing path uses the context. A conference gets a
     * null contact, since loadContactIfNeeded never looks one up for conferences.
     */
    public void init(Context context) {
        Preconditions.checkNotNull(context);
        this.context = context;
        Call2 call = CallManager.getInstance().getCurrentCall();
        if (call != null) {
            primaryCall = call;
            CallManager.getInstance().addCallUpdateListener(call.getId(), this);
            if (!call.isConferenceCall()) {
                loadContactInfo(call, true);
            } else {
                setContactInfo((ContactDisplayData)null, true);
            }
        }
        // The first state pass uses a null old state. It returns early when no view is attached
        // yet, leaving the real pass to the later callbacks.
        this.onStateChange(null, InCallPresenter.getInstance().getInCallState(), CallManager.getInstance());
    }

    @Override
    public void onUiReady(CallScreenView callScreenView) {
        super.onUiReady(callScreenView);
        // The roaming warning starts hidden; updateCallerAccount shows it again after a state
        // change.
        callScreenView.hideRoamingWarning();
        // The redraw runs when contact data is already held or the primary is a conference, which
        // needs no contact data; otherwise it waits for the lookup or a state change.
        if (primaryContactInfo == null) {
            if (primaryCall != null
                    && primaryCall.isConferenceCall()) {
                refreshPrimaryDisplay();
            }
        } else {
            refreshPrimaryDisplay();
        }
        // Listeners are added after the first redraw, so callbacks only arrive once the view is
        // ready.
        InCallPresenter.getInstance().addInCallStateListener(this);
        InCallPresenter.getInstance().addCallUiListener(this);
        InCallPresenter.getInstance().addInCallEventListener(this);
        InCallPresenter.getInstance().addInCallDetailsListener(this);
    }

    boolean isPrimaryUnidentified() {
        return primaryContactInfo != null
                && primaryContactInfo.isUnidentified();
    }

    @Override
    public void onRefreshRequested() {
        if (primaryCall == null) {
            return;
        }

        refreshPrimaryDisplay();
    }

    private void loadContactInfo(Call2 call, boolean isPrimary) {
        // The listener wrapper carries isPrimary, so the async result knows which slot it belongs
        // to when it comes back through updateContactForNumber.
        ContactCallHandler.getInstance(context).requestContactInfo(call,
                new WeakContactListener(this, isPrimary));
    }

    boolean isPrimaryEmergency() {
        return primaryContactInfo != null
                && primaryContactInfo.isEmergency();
    }

    @Override
    public void onStateChange(InCallPresenter.InCallState oldState, InCallPresenter.InCallState newState, Call2 call) {
        // Overload used for call-specific notifications; it ignores the call and reruns the full
        // update against the CallManager singleton.
        this.onStateChange(oldState, newState, CallManager.getInstance());
    }

    @Override
    public void onStateChange(InCallPresenter.InCallState oldState, InCallPresenter.InCallState newState, CallManager callManager) {
        String message = "onStateChange() " + newState;

        CallScreenView ui = (CallScreenView) getUi();
        Call2 newSecondaryCall = null;
        if (ui == null) {
            return;
        }

        Call2 newPrimaryCall = null;

        // An incoming state shows the incoming call alone: the secondary stays null. Without an
        // incoming call nothing is updated.
        if (newState == InCallPresenter.InCallState.INCOMING) {
            newPrimaryCall = callManager.getIncomingCall();
            if (newPrimaryCall == null) {
                return;
            }

            ui.setPendingVisible(false);
        } else if (newState == InCallPresenter.InCallState.PENDING_OUTGOING
                || newState == InCallPresenter.InCallState.OUTGOING) {
            // Outgoing states prefer the outgoing call and fall back to the pending outgoing call.
            // The secondary comes from the swapped selection with nothing ignored.
            newPrimaryCall = callManager.getOutgoingCall();
            if (newPrimaryCall == null) {
                newPrimaryCall = callManager.getPendingOutgoingCall();
            }

            if (newPrimaryCall == null) {
                return;
            }

            newSecondaryCall = selectCallToDisplay(callManager, null, true);

            ui.setElapsedTime(0L);
            ui.setPendingVisible(false);
        } else if (newState == InCallPresenter.InCallState.INCALL) {
            // In-call: the primary is chosen first, then the secondary with the primary excluded.
            // Any other state leaves both null, which clears the primary below.
            newPrimaryCall = selectCallToDisplay(callManager, null, false);
            newSecondaryCall = selectCallToDisplay(callManager, newPrimaryCall, true);
        }

        final int primaryId = newPrimaryCall != null ? newPrimaryCall.getUniqueId() : unknownCallId;
        final int secondaryId = newSecondaryCall != null ? newSecondaryCall.getUniqueId() : unknownCallId;

        // A slot counts as changed when the call id or its state differs from the stored call.
        boolean primaryChanged = !(Call2.hasSameId(primaryCall, newPrimaryCall))
                || !(Call2.haveSameState(primaryCall, newPrimaryCall));
        boolean secondaryChanged = !(Call2.hasSameId(secondaryCall, newSecondaryCall))
                || !(Call2.haveSameState(secondaryCall, newSecondaryCall));

        // Example: the same call, the same state and the same old and new InCallState as last time
        // means every test holds, and the update is skipped.
        if (!primaryChanged && !secondaryChanged
                && lastPrimaryCallId == primaryId
                && lastSecondaryCallId == secondaryId
                && lastState == oldState && currentState == newState
                && lastCallState == (newPrimaryCall == null ? 0 : newPrimaryCall.getState())) {
            // Nothing changed since the last update
            return;
        }

        lastPrimaryCallId = primaryId;
        lastSecondaryCallId = secondaryId;
        lastState = oldState;
        lastCallState = (newPrimaryCall == null ? 0 : newPrimaryCall.getState());
        currentState = newState;

        secondaryCall = newSecondaryCall;
        Call2 oldPrimaryCall = primaryCall;
        primaryCall = newPrimaryCall;

        // The empty secondary placeholder shows only in the in-call state with no second call.
        ui.setSecondaryEmpty(newState == InCallPresenter.InCallState.INCALL
                && newSecondaryCall == null);

        // Contact data is reloaded when the primary call changed, or when the manage-conference
        // button no longer matches the call's capability.
        if (primaryCall != null && (primaryChanged
                || ui.isManageConferenceVisible() != canManageConference())) {
            if (!forceBasicContact) {
                // Always load the primary, in case a new call has been added
                // or the state changed
                if (null != oldPrimaryCall) {
                    // The update listener moves from the old primary id to the new one, so only
                    // the shown call's updates reach this presenter.
                    callManager.removeCallUpdateListener(oldPrimaryCall.getId(), this);
                }
                callManager.addCallUpdateListener(primaryCall.getId(), this);
                primaryContactInfo = ContactCallHandler.loadContactInfo(context, primaryCall);
                refreshPrimaryDisplay();
                loadContactIfNeeded(primaryCall, true);
            } else {
                // Force basic information to the contact data
                ContactInfo info = new ContactInfo(primaryCall.getNumber());
                info.forceBasic = true;
                // The forced path wraps a basic ContactInfo built from the raw number and does not
                // start an async lookup.
                primaryContactInfo = new ContactDisplayData(context, info);
                refreshPrimaryDisplay();
            }
        }
        // Conferences are redrawn on every accepted update so the participant count follows the
        // children list.
        if (primaryCall != null && primaryCall.isConferenceCall()) {
            refreshPrimaryDisplay();
        }

        // When the primary slot empties, the old call's emergency flag and account handle are kept
        // and its update listener is removed.
        if (oldPrimaryCall != null && primaryCall == null) {
            lastCallWasEmergency = oldPrimaryCall.isEmergency();
            lastPhoneAccountHandle = oldPrimaryCall.getAccountHandle2();
            callManager.removeCallUpdateListener(oldPrimaryCall.getId(), this);
        }

        if (secondaryCall == null) {
            secondaryContactInfo = null;
            updateSecondaryDisplay();
        } else {
            // The secondary contact is reloaded only when the secondary call or its state changed;
            // the row is redrawn in every case.
            if (secondaryChanged) {
                secondaryContactInfo = ContactCallHandler.loadContactInfo(context, secondaryCall);
                loadContactIfNeeded(secondaryCall, false);
            }
            updateSecondaryDisplay();
        }

        if (isRinging()) {
            updateTimer.start(1000L);
        } else {
            updateTimer.stop();
        }

        updateSpamBanner();


        updateConferenceState();
        updateMergeState();

        // A missing primary is given state 2, but isCallStateDisplayable returns false for a null
        // call anyway.
        int callState = primaryCall != null ? primaryCall.getState() : 2;
        ((CallScreenView) getUi()).setCallStateVisible(isCallStateDisplayable(primaryCall, callState));

        announceStateChange(oldState, newState);

        // True only when there is no secondary call, the primary is in state 10 now and was in
        // state 4 at the previous update. lastPrimaryState is overwritten just below, so this test
        // must come first.
        boolean primaryCallEnded = secondaryCall == null
                && primaryCall != null
                && primaryCall.getState() == 10
                && lastPrimaryState == 4;

        ReverseDirectoryInfo reverseInfo = null;
        if (primaryCall != null) {
            lastPrimaryState = primaryCall.getState();

            updateCallState(primaryCall);
            if (primaryContactInfo != null) {
                reverseInfo = primaryContactInfo.getReverseDirectory();
            }
        }

        boolean callerIdAvailable = reverseInfo != null
                && !TextUtils.isEmpty(reverseInfo.getName());

        // The secondary display mode turns off when a call left state 4 and ended. It turns on at
        // state 10 alone with HostHelper enabled. In every other case it is left unchanged.
        if (primaryCallEnded) {
            ((CallScreenView) getUi()).setSecondaryDisplayMode(false, callerIdAvailable);
        } else if (shouldShowSecondaryHint(primaryCall, secondaryCall)) {
            ((CallScreenView) getUi()).setSecondaryDisplayMode(true, callerIdAvailable);
        }

        updateCallerAccount((CallScreenView) getUi(), primaryCall, secondaryCall);
    }

    /**
     * Stores a spam status even before any lookup by creating empty contact data. A later lookup
     * result replaces the whole object.
     */
    public void updateSpamStatus(SpamStatus spamStatus) {
        if (primaryContactInfo == null) {
            primaryContactInfo = new ContactDisplayData();
        }
        primaryContactInfo.setSpamStatus(spamStatus);

        // Check if we need to hide the banner
        updateSpamBanner();
    }

    @Override
    public void onDetailsChanged(Call2 call, Call.Details details) {
        refreshPhoneAccount();
        updateConferenceState();

        // Update the merge state only when the merge capability has changed
        if (call.hasCapability(Call.Details.CAPABILITY_MERGE_CONFERENCE)
                != Call.Details.can(details.getCallCapabilities(), Call.Details.CAPABILITY_MERGE_CONFERENCE)) {
            updateMergeState();
        }
    }

    @Override
    public void onCallChanged(Call2 conferenceCall) {
        // Only conference updates trigger a redraw: they change the participant count and the
        // status text.
        if (conferenceCall != null && conferenceCall.isConferenceCall()) {
            refreshPrimaryDisplay();
        }
    }

    @Override
    public void onRefreshPrimaryDisplay() {
        if (primaryCall == null) {
            return;
        }

        refreshPrimaryDisplay();
    }

    @Override
    public void onSphereIdChange(Call2 call, String number, String sphereId, boolean isAliasChanged, boolean isClickToCall) {
        // Events for calls other than the current primary are ignored.
        if (primaryCall == null || !primaryCall.getId().equals(call.getId())) {
            // Not applicable - not current call
            return;
        }

        // A changed alias or a click-to-call reloads and redraws the contact; the view's contact
        // update runs either way.
        if (isAliasChanged || isClickToCall) {
            // Refresh and load all contact info
            String message = "onSphereIdChange  sphere=" + sphereId + " callerChanged="
                    + isAliasChanged + " number=" + primaryCall.getNumber() + " clickToCall=" + isClickToCall;
            primaryContactInfo = ContactCallHandler.loadContactInfo(context, primaryCall);
            setContactInfo(primaryContactInfo, true);
            loadContactIfNeeded(primaryCall, true);

        }

        ((CallScreenView) getUi()).updateContact(primaryContactInfo, isClickToCall);
    }

    @SuppressLint("missingPermission")
    private void updateCallerAccountLabel(PhoneAccountHandle accountHandle) {

        // In emergency callback mode or for self-managed calls the subscription number is used.
        // Otherwise the callback number comes from the status-hints extras.
        boolean showAccountPicker = primaryCall.hasProperty2(Call.Details.PROPERTY_EMERGENCY_CALLBACK_MODE);
        boolean isSelfManagedCall = primaryCall.hasProperty2(Call.Details.PROPERTY_SELF_MANAGED);
        String displayedNumber = null;
        String callbackNumber = null;
        if (!isSelfManagedCall && !showAccountPicker) {
            // Check the "Call back via ..." number.
            StatusHints statusHints = primaryCall.getStatusHints2();
            if (statusHints != null && statusHints.getExtras() != null) {
                callbackNumber = statusHints.getExtras().getString(TelecomManager.EXTRA_CALL_BACK_NUMBER);
            }
        } else {
            callbackNumber = getSubscriptionNumber();
        }

        // With phone permission and an activity, the callback number is hidden when it matches the
        // account's own line number, except in emergency callback mode. Without them it is shown
        // as is.
        if (PermissionUtils.hasPhonePermission(context) && InCallPresenter.getInstance().getInCallActivity() != null) {
            String accountNumber = InCallPresenter.getInstance().getTelecomManager().getLine1Number(accountHandle);
            // Do not show the number of the account itself
            if (showAccountPicker || !PhoneNumberUtils.compare(callbackNumber, accountNumber)) {
                displayedNumber = callbackNumber;
            }
        } else {
            displayedNumber = callbackNumber;
        }
        ((CallScreenView) getUi()).setCallbackNumber(displayedNumber, primaryCall.hasProperty2(Call.Details.PROPERTY_SELF_MANAGED) || showAccountPicker, accountHandle);
    }

    private void loadContactIfNeeded(Call2 call, boolean isPrimary) {
        // Conferences never get an async contact lookup.
        if (call != null && !call.isConferenceCall()) {
            loadContactInfo(call, isPrimary);
        }
    }

    void updateContactForNumber(String number, ContactDisplayData info, boolean isPrimary) {
        // Results are matched by ContactCallHandler keys. A lookup for one number that finishes
        // after the primary moved to another number changes nothing.
        boolean isEqualPrimaryNumber = isPrimary && primaryCall != null && number.equals(ContactCallHandler.keyOf(primaryCall));
        boolean isEqualSecondaryNumber = !isPrimary && secondaryCall != null && number.equals(ContactCallHandler.keyOf(secondaryCall));

        // The primary contact is stored and the banner refreshed only when the number still
        // matches the current primary call.
        if (isEqualPrimaryNumber) {
            primaryContactInfo = info;
            PremiumNumberInfo pnInfo = info.getPremiumInfo();
            // Premium data is pushed to the view under the same rule as the extra-cost row:
            // premium or extra cost, and satellite or a non-emergency call.
            if (pnInfo != null && getUi() != null && primaryCall != null &&
                    (pnInfo.isPremium || pnInfo.isExtraCost()) &&
                    (pnInfo.isSatellite() || !primaryCall.isEmergency())) {
                ((CallScreenView) getUi()).setPremiumNumberInfo(pnInfo);
            }
            updateSpamBanner();
        }

        // A matching result is stored and redrawn through setContactInfo. For the primary this
        // runs after the banner update, so the screen is redrawn twice.
        if (isEqualPrimaryNumber || isEqualSecondaryNumber) {
            setContactInfo(info, isPrimary);
        }

    }

    void updateContactInfoFor(String callNumber, ContactDisplayData info) {
        CallScreenView ui = (CallScreenView) getUi();
        if (ui == null) {
            return;
        }

        // Only the photo is replaced, and only when the key still matches the primary call.
        if (primaryCall != null && callNumber.equals(ContactCallHandler.keyOf(primaryCall))) {
            ui.setPhoto(info.getDrawable());
        }
    }

    /**
     * Stores the contact data in the chosen slot and redraws only that slot.
     */
    private void setContactInfo(ContactDisplayData contactData, boolean isPrimary) {
        if (isPrimary) {
            primaryContactInfo = contactData;
            refreshPrimaryDisplay();
        } else {
            secondaryContactInfo = contactData;
            updateSecondaryDisplay();
        }
    }

    private Call2 selectCallToDisplay(CallManager callManager, Call2 ignored, boolean swapped) {
        // Order: the active call, then the background and incoming calls when not swapped, then
        // the disconnecting call, then the background (swapped) or first call. Example: with
        // active A and held B, the primary is A; the secondary skips A and returns B.
        Call2 firstCall = callManager.getActiveCall();
        if (firstCall != null && firstCall != ignored) {
            return firstCall;
        }

        // When looking for a secondary call, the held call comes last and the ringing one is never
        // chosen.
        if (!swapped) {
            Call2 secondCall = callManager.getBackgroundCall();
            if (secondCall != null && secondCall != ignored) {
                return secondCall;
            }

            Call2 firstRinging = callManager.getIncomingCall();
            if (firstRinging != null && firstRinging != ignored) {
                return firstRinging;
            }
        }

        Call2 conference = callManager.getDisconnectingCall();
        if (conference != null && conference != ignored) {
            return conference;
        }

        // A secondary call is the held one, a primary one the first of the list; the call
        // already shown as primary is not shown again as the secondary one.
        Call2 last = swapped ? callManager.getBackgroundCall() : callManager.getFirstCall();
        // Returns null when the last candidate is the excluded call, so one call never fills both
        // slots.
        return last != ignored ? last : null;
    }

    private String getDisplayName(Context context, ContactDisplayData contactDisplayData, PhoneAccountHandle phoneAccount) {
        String displayName = contactDisplayData.getDisplayName();
        // Contacts without a name fall back to the call-log label for the number, shown as an
        // allowed presentation and taking into account whether the number is blocked for this
        // account.
        if (TextUtils.isEmpty(displayName)) {
            BlockManager blockManager = BlockManager.getInstance(context);
            displayName =  CallLogLabelHelper.getDisplayName(context,
                    contactDisplayData.getDisplayNumber(),
                    CallLog.Calls.PRESENTATION_ALLOWED,
                    contactDisplayData.getDisplayNumber(),
                    blockManager.isBlockedByAccount(phoneAccount, contactDisplayData.getDisplayNumber())).toString();
        }
        return displayName;
    }

    private static String getContactLabel(ContactDisplayData contactData) {
        // A nameless contact gets its label, while a named contact gets its number. For example, a
        // contact named "Anna" shows her number on the label line.
        return TextUtils.isEmpty(contactData.getDisplayName()) ?
                contactData.getLabel() : contactData.getDisplayNumber();
    }

    private String getNumberFromUri(Uri uri) {
        return (uri == null) ? "" : uri.getSchemeSpecificPart();
    }

    private boolean isCallStateDisplayable(Call2 call, int callState) {
        if (call == null) {
            return false;
        }

        // Shown for connecting states per CallStateUtils or state 9, but never for state 4.
        boolean showCallState = CallStateUtils.isConnecting(callState)
                || callState == 9;

        return showCallState
                && callState != 4;
    }

    private boolean shouldShowSecondaryHint(Call2 primaryCall, Call2 secondaryCall) {
        // The hint needs a lone primary call in state 10 and HostHelper enabled.
        return primaryCall != null
                && secondaryCall == null
                && primaryCall.getState() == 10
                && HostHelper.isEnabled(context);
    }

    /**
     * Asks the UI for an accessibility announcement when the call enters the outgoing or the
     * incoming state, if accessibility is enabled.
     */
    private void announceStateChange(
            InCallPresenter.InCallState oldState, InCallPresenter.InCallState newState) {
        // Guards against a call made before init has set the context.
        if (context == null) {
            return;
        }
        AccessibilityManager am =
                (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (!am.isEnabled()) {
            return;
        }

        // An announcement fires only on entering the outgoing or incoming state, not while staying
        // in it.
        if ((oldState != InCallPresenter.InCallState.OUTGOING
                && newState == InCallPresenter.InCallState.OUTGOING) ||
                (oldState != InCallPresenter.InCallState.INCOMING
                        && newState == InCallPresenter.InCallState.INCOMING)) {
            if (getUi() != null) {
                ((CallScreenView) getUi()).sendAccessibilityAnnouncement();
            }
        }
    }

    private void updateCallerAccount(CallScreenView ui,
                                     Call2 primaryCall, Call2 secondaryCall) {
        if (ui == null || primaryCall == null) {
            return;
        }

        // At state 10 the warning is hidden only when no other call remains; otherwise it is left
        // as is.
        if (primaryCall.getState() == 10) {
            if (secondaryCall == null) {
                ui.hideRoamingWarning();
            }
        } else {
            // The call caches its roaming flag; null means not yet computed. The first pass
            // compares the handle's MCC with the subscription's MCC and stores both the country
            // and the flag on the call.
            Boolean supportMultiAccount = primaryCall.isRoaming();
            if (supportMultiAccount == null) {
                PhoneAccountHandle phoneAccountHandle = primaryCall.getAccountHandle2();
                if (phoneAccountHandle != null) {
                    String callerCountry = SimOperatorUtils.getMccForHandle(context, phoneAccountHandle);
                    primaryCall.setCallerCountry(callerCountry);

                    String userCountry = SimOperatorUtils.getSubscriptionMccString(context, phoneAccountHandle);

                    Boolean supportMultiaccount = SimOperatorUtils.isRoamingCountry(context, userCountry, callerCountry);
                    primaryCall.setRoaming(supportMultiaccount);

                    updateCountryLabel(ui, supportMultiaccount, callerCountry);
                }
            } else {
                // Later passes reuse the cached flag and caller country without querying
                // SimOperatorUtils again.
                updateCountryLabel(ui, supportMultiAccount, primaryCall.getCallerCountry());
            }
        }
    }

    private void updateCountryLabel(CallScreenView ui, boolean supportMultiAccount, String number) {
        // The value passed as number is the caller country code stored on the call.
        if (supportMultiAccount) {
            ui.showRoamingWarning(number);
        } else {
            ui.hideRoamingWarning();
        }
    }

    /**
     * A dialog over the end-of-call screen kept it open; once the dialog is gone the screen
     * closes as usual.
     */
    void onPopupDismissed() {
        // Acts only when the call has ended: it clears the end-call suppression and schedules
        // hiding the UI after 2500 ms.
        if (isCallEnded()) {
            InCallPresenter.getInstance().clearEndCallSuppressed();
            InCallPresenter.getInstance().scheduleHideUi(2500);
        }
    }

    boolean isIncoming() {
        // Uses the platform Call's direction, which requires the wrapped Call to be present.
        return primaryCall != null && primaryCall.getCall() != null
                && primaryCall.getCall().getDetails().getCallDirection() == Call.Details.DIRECTION_INCOMING;
    }
}
