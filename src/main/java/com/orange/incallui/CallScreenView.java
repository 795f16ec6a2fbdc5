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
	/**
	 * Set a call duration for the primary caller info.
	 */
	void setCallDuration(long a_callTime);

	/**
	 * Set the contact photo of the primary caller info.
	 */
	void setPrimaryPhoto(Drawable a_drawable);

	/**
	 * Set the name of the primary caller info.
	 */
	void setPrimaryName(String a_name);

	/**
	 * Set details for the primary caller info.
	 */
	void setCallerInfo(String a_name, Drawable a_photo, boolean a_isConference);

	/**
	 * Set details for the primary caller info.
	 */
	void setCallerNumber(String a_number, boolean a_isConference);

	/**
	 * Set the account label for the call.
	 */
	void setAccountLabel(String a_label, boolean a_isConference, PhoneAccountHandle a_account);

	/**
	 * Set the visibility of the secondary caller info.
	 */
	void setSecondaryVisible(boolean a_isVisible);

	/**
	 * Set the call type label of the primary caller.
	 */
	void setCallTypeLabel(boolean a_isMerged, String a_mergedCallNumbers, boolean a_isConference, boolean a_isBlind);

	/**
	 * Set the visibility and state of the swap button.
	 */
	void setSwapButtonState(boolean a_visible, boolean a_enabled);

	/**
	 * Clear all the details of the primary caller info.
	 */
	void clearPrimaryInfo();

	/**
	 * Set the call duration of the secondary caller info.
	 */
	void setSecondaryDuration(long a_duration);

	/**
	 * Set the photo of the secondary caller info.
	 */
	void setSecondaryPhoto(Drawable a_drawable);

	/**
	 * Set the label of the secondary caller info.
	 */
	void setSecondaryLabel(String a_label);

	/**
	 * Set the details of the secondary caller info.
	 */
	void setSecondaryInfo(String a_name, String a_label);

	/**
	 * Set the visibility and state of the merge button.
	 */
	void setMergeButtonState(boolean a_visible, boolean a_enabled);

	/**
	 * Set the visibility of the secondary caller label.
	 */
	void setSecondaryLabelVisible(boolean a_isVisible);

	/**
	 * Clear the details of the secondary caller info.
	 */
	void clearSecondaryInfo();

	/**
	 * Set the status text of the call.
	 */
	void setStatusText(String a_text);

	/**
	 * Set the state of the end call button.
	 */
	void setEndCallEnabled(boolean a_enabled);

	/**
	 * Set the label for the call provider.
	 */
	void setCallProviderLabel(String a_label);

	/**
	 * Set the visibility and state of the manage conference button.
	 */
	void setManageConferenceVisible(boolean a_enabled);

	/**
	 * Check if the UI is visible.
	 */
	boolean isUiVisible();

	/**
	 * Set the visibility and state of the mute button.
	 */
	void setMuteEnabled(boolean a_enabled);

	/**
	 * Set the visibility of the dialpad button.
	 */
	void setDialpadVisible(boolean a_visible);

	/**
	 * Set the state of the speakerphone button.
	 */
	void setSpeakerEnabled(boolean a_enabled);

	/**
	 * Set the visibility of the keypad button.
	 */
	void setKeypadVisible(boolean a_visible);

	/**
	 * Set the visibility and state of the record button.
	 */
	void setRecordVisible(boolean a_enabled);

	/**
	 * Set the visibility and state of the add call button.
	 */
	void setAddCallEnabled(boolean a_enabled);

	/**
	 * Set the visibility and state of the merge button.
	 */
	void setMergeVisible(boolean a_enabled);

	/**
	 * Set the visibility and state of the swap button.
	 */
	void setSwapVisible(boolean a_enabled);

	/**
	 * Set the visibility and state of the end call button.
	 */
	void setEndCallVisible(boolean a_enabled);

	/**
	 * Set the visibility and state of the manage button.
	 */
	void setManageVisible(boolean a_enabled);

	/**
	 * Set the visibility and state of the emergency button.
	 */
	void setEmergencyVisible(boolean a_enabled);

	/**
	 * Set the visibility and state of the special call button.
	 */
	void setSpecialCallVisible(boolean a_enabled);

	/**
	 * Set the visibility of the conference call section.
	 */
	void setConferenceVisible(boolean a_enabled);

	/**
	 * Set the label of the conference call.
	 */
	void setConferenceLabel(String a_label);

	/**
	 * Dismiss the currently showing dialogs.
	 */
	void dismissDialogs();

	/**
	 * Set the premium number info.
	 */
	void setPremiumInfo(PremiumNumberInfo a_premiumInfo);

	/**
	 * Set the Sphere label.
	 */
	void setSphereLabel(String a_labelText);

	/**
	 * Set the Sphere icon.
	 */
	void setSphere(Sphere a_sphere);

	/**
	 * Set the reverse directory info.
	 */
	void setReverseDirectoryInfo(ReverseDirectoryInfo a_sortInfo);

	/**
	 * Set the visibility of the second call button.
	 */
	void setSecondaryCallVisible(boolean a_visible);

	/**
	 * Sets the icon that stands for the given call state on the call screen.
	 */
	void setCallStateIcon(CallState callState, Drawable callStateIcon);

	/**
	 * Shows the spam status of the current caller.
	 */
	void setSpamStatus(SpamStatus a_spamStatus);

	/**
	 * Shows spam details, with the last call from the same number as extra context when that call
	 * is known.
	 */
	void setSpamDetails(SpamStatus a_spamStatus, CallInfo a_lastCallForNumber);

	/**
	 * Fills the primary caller area from resolved contact data.
	 */
	void setPrimaryContact(ContactDisplayData a_contactData);

	/**
	 * Updates the shown contact info; forcePhotoUpdate asks for the photo to be redrawn even when
	 * it looks unchanged.
	 */
	void setContactInfo(ContactDisplayData a_contactData, boolean forcePhotoUpdate);

	/**
	 * Shows or hides the spam warning banner.
	 */
	void setSpamBannerVisible(boolean a_visible);

	/**
	 * Shows or hides the call header area.
	 */
	void setCallHeaderVisible(boolean a_visible);

	/**
	 * Shows or hides the hold control.
	 */
	void setHoldVisible(boolean a_visible);

    /**
     * Enables or disables the swap control without changing its visibility.
     */
    void setSwapEnabled(boolean a_enabled);

	/**
	 * Hide the label of the primary call.
	 */
	void hideLabel();

    /**
     * Shows the name and number of a call that is waiting.
     */
    void setWaitingInfo(String a_name, String a_number);
}
