package com.orange.phone.spam;

import android.content.Context;

import com.orange.phone.contact.contactcard.CallData;
import com.orange.phone.emergency.EmergencyNumbers;
import com.orange.phone.settings.DialerTimers;
import com.orange.phone.settings.SendPhoneNumberPermissionManager;
import com.orange.phone.settings.multiservice.MultiServiceConfig;
import com.orange.phone.settings.multiservice.ServiceBase;
import com.orange.phone.util.BlockManager;

/**
 * All informations to display informations in contactCard:
 * * CallData
 * * Contact Status
 * * Spam Status
 * * Reverse information ...
 */
public class ShowSpamInContactCardConfig {

    private final Context context;
    private final boolean isIdentifyUseCase;
    private CallData callData;
    private boolean isReverse;
    private boolean isContact;
    private SpamStatus spamStatus;
    private boolean isExternalProfile;
    private boolean isPremiumNumber;
    private boolean hasCallerId;
    private boolean isM2MECallNumber;

    /**
     * Constructor.
     *
     * @param context      Context
     * @param isIdentifyUseCase Identify use case.
     */
    public ShowSpamInContactCardConfig(Context context, boolean isIdentifyUseCase) {
        this.context = context;
        this.isIdentifyUseCase = isIdentifyUseCase;
    }

    public void setHasCallerId(boolean hasCallerId) {
        this.hasCallerId = hasCallerId;
    }

    /**
     * Returns true when the user already reported the number as spam
     * and the antispam service is enabled.
     *
     * @return True when the user's spam report can be reversed.
     */
    public boolean isReverseSpamEligible() {
        ServiceBase servicesAntispam = MultiServiceConfig.getInstance().antispamService;
        return spamStatus != null
                && spamStatus.userChoice
                && spamStatus.isSpam
                && servicesAntispam != null
                && servicesAntispam.isEnabled();
    }


    /**
     * Returns true when the user gave a review of the number, whatever it was, which the user can
     * erase.
     */
    public boolean hasReview() {
        return spamStatus != null && spamStatus.userChoice;
    }

    /**
     * Returns true when SPAM information should be displayed in identify mode case.
     *
     * @return True on IDENTIFY case and SPAM Info.
     */
    public boolean isSpamInContactCard() {
        // A premium or reverse number still shows spam when it has no caller id.
        return !isContact // Not contact
                && isIdentifyUseCase // Identify use case
                && spamStatus != null // Spam info are available
                && spamStatus.isSpam // Is spam number
                && !spamStatus.hasOfflineStatus() // Not an offline report
                && !spamStatus.userChoice // Not reported by user before
                && (!isReverse && !isPremiumNumber || !hasCallerId)
                && !isExternalProfile // Not external contact
                && !isM2MECallNumber
                && !(callData != null && EmergencyNumbers.isEmergencyNumber(context, callData.getNumber()))// EmergencyNumbers
                && !(callData != null && BlockManager.getInstance(context).isBlockedByAccount(callData.getPhoneAccountHandle(), callData.getNumber())); // Blocked number
    }


    /**
     * Check if SPAM Recent call is enabled for this number.
     * Returns true when SPAM on recent call can be displayed
     *
     * @return True when Spam recent call is enabled.
     */
    public boolean isSpamRecentCall() {
        // Requires call data; it also supplies the call time checked against the report validity.
        ServiceBase servicesAntispam = MultiServiceConfig.getInstance().antispamService;
        return callData != null
                && servicesAntispam != null
                && servicesAntispam.isEnabled()
                && !isContact // Not Contact
                && !isReverse // Not reverse
                && !isExternalProfile // Not external contact
                && !isIdentifyUseCase // Not identify use case
                && !isM2MECallNumber
                && (spamStatus == null || !spamStatus.userChoice) // Not reported by user before
                && SendPhoneNumberPermissionManager.getInstance(context).hasPermission()  // correspondent phone number permission
                && !(EmergencyNumbers.isEmergencyNumber(context, callData.getNumber())) // EmergencyNumbers
                && !BlockManager.getInstance(context).isBlockedByAccount(callData.getPhoneAccountHandle(), callData.getNumber()) // Blocked number
                && (System.currentTimeMillis() - callData.getDate() < DialerTimers.getInstance().getSpamReportValidity()); // within the report validity period
    }


    /**
     * Returns true when SPAM information should be displayed in SPAM Identify information.
     *
     * @return True when we need to check if number is SPAM.
     */
    public boolean isSpamIdentifyNeeded() {
        return !isContact // Not contact
                && !isReverse // Not reverse
                && !isExternalProfile // Not external contact
                && !isM2MECallNumber
                && !(callData != null
                     && (EmergencyNumbers.isEmergencyNumber(context, callData.getNumber())  // EmergencyNumbers
                     || BlockManager.getInstance(context).isBlockedByAccount(callData.getPhoneAccountHandle(), callData.getNumber()))) // Blocked number
                && (spamStatus == null
                    || !spamStatus.isSpam
                    || spamStatus.hasOfflineStatus()
                    || !isIdentifyUseCase
                    || (isPremiumNumber && hasCallerId)
                    || spamStatus.userChoice);
    }

    /**
     * Flag number as being a reverse number.
     *
     * @param isReverse Number is reverse
     */
    public void setReverse(boolean isReverse) {
        this.isReverse = isReverse;
    }

    // ------------- OVERRIDES

    @Override
    public String toString() {
        return "ShowSpamInContactCardConfig : "
                + " isReverse=" + this.isReverse
                + ", isContact=" + this.isContact
                + ", isExternalProfile=" + this.isExternalProfile
                + ", isIdentifyUseCase=" + this.isIdentifyUseCase
                + ", isPremiumNumber=" + this.isPremiumNumber
                + ", isM2MECallNumber=" + this.isM2MECallNumber
                + ", hasCallerId=" + this.hasCallerId
                + ", callData=" + ((this.callData == null) ? "null" : this.callData.getNumber())
                + ", isEmergency=" + ((this.callData == null) ? "null" : EmergencyNumbers.isEmergencyNumber(context, this.callData.getNumber()))
                + ", spamStatus=" + ((this.spamStatus == null) ? "null" : this.spamStatus);
    }

    // ------------- GET / SET

    public void setCallData(CallData callData) {
        this.callData = callData;
    }

    public void setSpamStatus(SpamStatus status) {
        this.spamStatus = status;
    }

    public SpamStatus getSpamStatus() {
        return this.spamStatus;
    }

    public void setContact(boolean isContact) {
        this.isContact = isContact;
    }

    public void setExternalProfile(boolean isExternalProfile) {
        this.isExternalProfile = isExternalProfile;
    }

    public void setM2MECallNumber(boolean isM2MECallNumber) {
        this.isM2MECallNumber = isM2MECallNumber;
    }

    public void setPremiumNumber(boolean isPremiumNumber) {
        this.isPremiumNumber = isPremiumNumber;
    }

}
