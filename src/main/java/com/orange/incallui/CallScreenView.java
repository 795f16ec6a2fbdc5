/*
 * The operations a presenter uses to drive the in-call screen, extending BaseUi. Most members are
 * setters paired with separate visibility toggles. A caller supplies content such as name, number
 * and label, secondary text, category, spam status, reverse-directory data, premium-number
 * information or cost, then shows or hides the matching element on its own. Implementations
 * receive only values and flags, and the sole answer they give back is whether the
 * conference-management control is visible.
 */
package com.orange.incallui;

import android.graphics.drawable.Drawable;
import android.telecom.PhoneAccountHandle;

import com.orange.phone.contact.ContactDisplayData;
import com.orange.phone.premiumnumber.PremiumNumberInfo;
import com.orange.phone.reversedirectory.ReverseDirectoryInfo;
import com.orange.phone.spam.SpamStatus;
import com.orange.phone.sphere.Sphere;
import com.orange.phone.util.CallInfo;

/**
 * View interface of the call screen.
 */
public interface CallScreenView extends BaseUi
{
    void setCategoryImageVisible(boolean visible);

    void setCallAccountVisible(boolean visible);

    void setCallTypeLabelVisible(boolean visible);

    void setCallSubjectVisible(boolean show);

    void setReverseDirectoryIconVisible(boolean show);

    void setReverseDirectoryImage(ReverseDirectoryInfo reverseDirectoryInfo);

    void showSpamResult(SpamStatus status, CallInfo callInfo);

    void setPhoto(Drawable drawable);

    void setAdditionalCostMode(boolean enabled);

    void setElapsedTime(long duration);

    void setAdditionalCost(long cost);

    void setAdditionalCostVisible(boolean visible);

    void hideNotificationViews();

    void showRoamingWarning(String msg);

    void hideRoamingWarning();

    void setLocationVisible(boolean visible);

    void setLocalTime(String szTimeZone, String szCountry);

    void setDateInfoVisible(boolean visible);

    void setManageConferenceVisible(boolean visible);

    void setMergeButtonVisible(boolean visible);

    /**
     * The only query in the interface; every other member is a void command.
     */
    boolean isManageConferenceVisible();

    void setCompanionVisible(boolean show);

    void setWorkProfileIconVisible(boolean isManaged);

    void showEndCallScreen(boolean expand, boolean animation);

    void setElapsedTimeVisible(boolean visible);

    void setForwardIconVisible(boolean visible);

    void setSpamDetailVisible(boolean visible);

    void setSpamReportVisible(boolean visible);

    void setHdAudioIconVisible(boolean visible);

    void setReverseDirectoryIcon(String imageUrl);

    void setSpamResultVisible(boolean visible);

    void setSecondaryTextVisible(boolean visible);

    void setSecondaryText(String subTitle);

    void setCallSubject(String callSubject);

    void setCallbackNumber(String number, boolean isEmergency, PhoneAccountHandle accountHandle);

    void setPhoneNumberAndLabel(String number, String label);

    void showLocation();

    void setPhoneNumberAndLabelVisible(boolean showNumber, boolean showLabel);

    /**
     * Both updateContact and updateBackgroundColor take ContactDisplayData, but only updateContact
     * also takes a flag for the call buttons.
     */
    void updateContact(ContactDisplayData contactData, boolean showCallButtons);

    void updateBackgroundColor(ContactDisplayData contactData);

    void setCategoryText(String category);

    void setCallTypeLabel(String label);

    void setCategoryImage(Drawable drawable);

    /**
     * Secondary-call details arrive in a single call: visibility, name, and whether that call is a
     * conference or on hold.
     */
    void setSecondaryInfo(boolean show, String name, boolean isConference, boolean isOnHold);

    void setCallAccount(String callInfoLabel, Drawable photo, boolean isVoiceMail);

    /**
     * The call state is passed together with a gateway icon drawable.
     */
    void setCallState(CallStatus callState, Drawable gatewayIcon);

    void setName(String name, boolean isNumber);

    void setCategoryVisible(boolean show);

    void setSphere(Sphere sphere);

    void sendAccessibilityAnnouncement();

    void setEndCallButtonEnabled(boolean display);

    void showSpamDetail(SpamStatus p_spamStatus);

    void setPremiumNumberInfo(PremiumNumberInfo info);

    void setCategoryHighlight(boolean highlight);

    void clearCategory();

    void setEmergency(boolean emergency);

    void setInitials(String initials);

    void setCategoryLabelVisible(boolean visible);

    void setAvatarVisible(boolean visible);

    void setPendingVisible(boolean visible);

    void setCallStateVisible(boolean visible);

    void setSecondaryEmpty(boolean empty);

    /**
     * Takes two independent flags, one for showing the secondary area and one for caller-ID
     * availability, apart from setSecondaryEmpty and setSecondaryTextVisible.
     */
    void setSecondaryDisplayMode(boolean showSecondary, boolean callerIdAvailable);
}
