package com.orange.phone.contact;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.orange.phone.avatar.ContactAvatar;
import com.orange.phone.avatar.SphereSetup;
import com.orange.phone.calllog2.ExternalProfileInfo;
import com.orange.phone.emergency.EmergencyNumbers;
import com.orange.phone.multiservice.MultiServiceAccount;
import com.orange.phone.multiservice.NumberInfoManager;
import com.orange.phone.premiumnumber.PremiumNumberInfo;
import com.orange.phone.reversedirectory.ReverseDirectoryInfo;
import com.orange.phone.reversedirectory.ReverseDirectoryUtils;
import com.orange.phone.spam.SpamResources;
import com.orange.phone.spam.SpamStatus;
import com.orange.phone.util.BlockManager;
import com.orange.phone.util.CallInfo;
import com.orange.phone.util.InitiateCallUtil;
import com.orange.phone.util.PhoneNumberFormatter;
import com.orange.phone.util.PhoneNumberHelper;

import java.io.IOException;

/**
 * Display state for one number; the worker thread fills fields that are later read on the UI
 * thread once the reply message arrives.
 */
public class ContactDisplayData {
    /** Name of the contact */
    String displayName;

    String reverseName;
    String subtitle;
    String label;

    /** Phone number of the contact */
    String displayNumber;

    boolean blocked;
    boolean unidentified;

    boolean pending;
    /** Phone number is an emergency number */
    boolean emergency;

    boolean inContacts;

    boolean detailsLoaded;

    boolean infoLoaded;

    /** Caller ID information */
    ExternalProfileInfo recentCall;
    PremiumNumberInfo premiumInfo;
    ReverseDirectoryInfo reverseDirectory;
    SpamStatus spamStatus;

    boolean orangeLoaded;
    boolean spamLoaded;

    boolean starred;
    boolean hidden;
    boolean flagged;
    boolean voicemail;

    /** The phone number of the contact is empty */
    boolean nameEmpty;

    /* The caller tag of the phone number */
    CallInfo callerTag;

    Drawable drawable;
    Uri lookupUri;
    Uri photoUri;
    Uri contactUri;
    Bitmap photoBitmap;

    public ContactDisplayData() {}

    /**
     * The contact is starred; isLoaded is the check for the loaded flags.
     */
    public boolean isStarred() {
        return starred;
    }

    public boolean hasExtraInfo() {
        return ((getReverseDirectory() != null)
                || isInContacts()
                || ((getPremiumInfo() != null) && (getPremiumInfo().editor != null))
                || (getRecentCall() != null));
    }

    /**
     * True when spam status is the only caller detail found for an identified number.
     */
    public boolean isSpamOnly() {
        return ((!unidentified) && (recentCall == null) && (reverseDirectory == null) && (premiumInfo == null) && (spamStatus != null));
    }

    public Uri getLookupUri() {
        return lookupUri;
    }

    public Uri getPhotoUri() {
        return photoUri;
    }

    public ExternalProfileInfo getRecentCall() {
        return recentCall;
    }

    public String getSubtitle() {
        return  subtitle;
    }

    public CallInfo getCallerTag() {
        return  callerTag;
    }

    public String getReverseName() {
        return  reverseName;
    }

    public String getLabel() {
        return  label;
    }

    public Uri getContactUri() {
        return  contactUri;
    }

    /**
     * The name, except if null, the name of the recent call, the reverse directory or the premium editor.
     */
    public String getDisplayName() {
        // Fallback order is contact name, recent-call profile, reverse directory, then premium
        // editor; the later ones can still return null or empty.
        if (!TextUtils.isEmpty(displayName)) {
            return displayName;
        }
        if (recentCall != null) {
            return recentCall.getName();
        }
        if (reverseDirectory != null) {
            return reverseDirectory.getName();
        }
        if (premiumInfo != null) {
            return premiumInfo.editor;
        }
        return null;
    }

    public String getDisplayNumber() {
        return displayNumber;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public PremiumNumberInfo getPremiumInfo() {
        return premiumInfo;
    }

    /**
     * The reverse directory info
     * @return the reverse directory info or {@code null} if none is set.
     */
    public ReverseDirectoryInfo getReverseDirectory() {
        return reverseDirectory;
    }

    /**
     * The spam status to display if any.
     * @return the spam status to display or {@code null} if nothing to display.
     */
    public SpamStatus getSpamStatus() {
        return spamStatus;
    }

    /**
     * Tells, if all the information to display in the notification are loaded.
     * @return {@code true} if the all the info to display are set, {@code false} otherwise.
     */
    public boolean isLoaded() {
        // All four flags must be set; loadContactInfo and setSpamStatus set them.
        return infoLoaded && orangeLoaded && detailsLoaded && spamLoaded;
    }

    public boolean isPending() {
        return pending;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public boolean isEmergency() {
        return emergency;
    }

    public boolean hasRecentCall() {
        return recentCall != null;
    }

    public boolean isNameEmpty() {
        return nameEmpty;
    }

    public boolean hasAnyInfo() {
        // An unidentified, emergency or in-contacts number counts as info even without any name.
        return isUnidentified() || isEmergency() || isInContacts() || !TextUtils.isEmpty(getDisplayName());
    }

    public boolean isUnidentified() {
        return unidentified;
    }

    public boolean hasPremiumNumber() {
        // A reverse-directory entry always takes precedence over premium display.
        return ((reverseDirectory == null) && (premiumInfo != null) && (premiumInfo.isPremium) && (!premiumInfo.isEcallM2m()));
    }

    /**
     * Is reverse directory set and contact identified.
     * @return true is reverse directory set and contact identified, false otherwise
     */
    public boolean hasReverseDirectory() {
        return (!unidentified && (reverseDirectory != null));
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isInContacts() {
        return inContacts;
    }

    public boolean isVoicemail() {
        return voicemail;
    }

    public boolean isSpam() {
        return (spamStatus != null) && spamStatus.isSpam;
    }

    public boolean isBusiness() {
        return (reverseDirectory != null) && reverseDirectory.isBusiness();
    }

    /**
     * The contact's id, the last part of its lookup URI, or null when the number has no contact.
     */
    public Long getContactId() {
        return (contactUri != null) ? ContentUris.parseId(contactUri) : null;
    }

    /**
     * The contact's lookup key, the part of its lookup URI before the id, or null when the number
     * has no contact.
     */
    public String getLookupKey() {
        // A lookup URI reads contacts/lookup/<key>/<id>.
        if (contactUri == null || contactUri.getPathSegments().size() < 4) {
            return null;
        }
        return contactUri.getPathSegments().get(2);
    }

    /**
     * A name other than the number itself is known for the number.
     */
    public boolean isKnownNumberAvailable() {
        return !blocked;
    }

    /**
     * The premium number information names the editor behind the number.
     */
    public boolean isPremiumAddressFound() {
        return (premiumInfo != null) && !TextUtils.isEmpty(premiumInfo.editor);
    }

    /**
     * A SIP address has no number that a key could stand for.
     */
    public boolean supportsNumberKey() {
        return !hidden && !PhoneNumberHelper.isSipAddress(displayNumber);
    }

    /**
     * Spam is looked for while the antispam service is on, and never for emergency numbers.
     */
    public boolean isSpamCheckEnabled() {
        return !emergency && SpamResources.isServiceActive();
    }

    /**
     * The avatar shows a photo of the contact, or the picture that the reverse directory gives.
     */
    public boolean shouldShowAvatar(Context context, String label) {
        return (drawable != null)
                || (hasReverseDirectory() && (!TextUtils.isEmpty(reverseDirectory.getSmallProfileImageUrl())
                        || !TextUtils.isEmpty(reverseDirectory.getMediumProfileImageUrl())));
    }

    /**
     *
     * @param context the current application's context
     * @param contactInfo the loaded information about the contact
     */
    public ContactDisplayData(Context context, ContactInfo contactInfo) {
        displayNumber = contactInfo.phoneNumber;
        blocked = contactInfo.matches;
        emergency = EmergencyNumbers.isEmergencyNumber(context, displayNumber);
        inContacts = InitiateCallUtil.isInContacts(context, displayNumber);
        // Fields are copied across as named: the contact's photoUri goes into lookupUri and its
        // contactUri into photoUri.
        lookupUri = contactInfo.photoUri;
        photoUri = contactInfo.contactUri;
        // Loaded at once on the calling thread, so this constructor does content reads.
        drawable = (photoUri != null) ? loadPhotoDrawable(context, photoUri) : null;
        displayName = contactInfo.getName();
        // A number counts as identified only when superPrimary is set.
        unidentified = !contactInfo.superPrimary;
        pending = false;
        nameEmpty = TextUtils.isEmpty(displayNumber);

        if (contactInfo.forceBasic) {
            return;
        }

        NumberInfoManager numberInfoManager = NumberInfoManager.getInstance(context);

        // These values come from the number-info lookups without any new request, and the loaded
        // flags are left false.
        MultiServiceAccount normalizedNumber = numberInfoManager.getNormalizedNumber(displayNumber);
        recentCall = BlockManager.getInstance(context).findProfileInfo(normalizedNumber);
        reverseDirectory = numberInfoManager.getReverseDirectoryInfo(normalizedNumber);
        premiumInfo = numberInfoManager.getPremiumNumberInfo(normalizedNumber);
        spamStatus = numberInfoManager.getSpamStatus(normalizedNumber);
    }

    /**
     * Sets the spam status and marks all the information as loaded.
     */
    public void setSpamStatus(SpamStatus spamStatus) {
        // Marks every part as loaded, even if loadContactInfo has not run.
        this.spamStatus = spamStatus;
        infoLoaded = true;
        orangeLoaded = true;
        detailsLoaded = true;
        spamLoaded = true;
    }

    public boolean matchesPremiumNumber(Context context, String dialledNumber) {
        return ((!unidentified) && (premiumInfo != null) && PhoneNumberFormatter.matchesPremiumNumber(premiumInfo, context, dialledNumber));
    }

    public Bitmap renderPhoto(Context context, boolean svg, int avatarSize, String cacheKey) {
        Bitmap contactPicture = null;
        if (drawable != null) {
            // Other drawable types draw no photo and only the avatar from the other details.
            if (drawable instanceof BitmapDrawable) {
                contactPicture = ((BitmapDrawable) drawable).getBitmap();
            } else if (drawable instanceof RoundedBitmapDrawable) {
                contactPicture = ((RoundedBitmapDrawable) drawable).getBitmap();
            }

        }
        Bitmap reverseAvatar = ReverseDirectoryUtils.loadContactBitmap(context, getReverseDirectory());

        ContactAvatar contactAvatar = ContactAvatar.create(
                context,
                isPending(),
                contactPicture,
                reverseAvatar,
                isEmergency(),
                isInContacts(),
                getReverseDirectory(),
                isNameEmpty(),
                getDisplayName(),
                getDisplayNumber(),
                svg,
                getSpamStatus(),
                getPremiumInfo(),
                hasRecentCall()
        );

        Drawable numberDrawable = SphereSetup.getInstance(context)
                .getDrawable(context, contactAvatar, cacheKey);

        return drawToBitmap(numberDrawable, avatarSize);
    }

    private Bitmap drawToBitmap(Drawable drawable, int size) {
        // Always square; the drawable is stretched to fill size by size pixels.
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return result;
    }

    private Drawable loadPhotoDrawable(Context context, Uri uri) {
        RoundedBitmapDrawable roundedImageViewDrawable = null;
        try {
            Bitmap contactPicture = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);

            roundedImageViewDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), contactPicture);
            roundedImageViewDrawable.setAntiAlias(true);
            // Half the height as radius rounds a square photo into a circle.
            roundedImageViewDrawable.setCornerRadius(contactPicture.getHeight() / 2.0f);
        } catch (SecurityException | IOException ex) {

        }


        return roundedImageViewDrawable;
    }

}
