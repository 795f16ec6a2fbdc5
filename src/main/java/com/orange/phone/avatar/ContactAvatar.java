/*
 * Sorts a contact or number into an avatar kind that SphereSetup.getDrawable later turns into a
 * drawable. The main create method tests its inputs in a fixed priority order: photo and emergency
 * flags come before names, reverse directory data and premium data. A spam status can then
 * override most kinds. The fields keep what the chosen drawable needs, including a drawable
 * resource id stored in color for emergency numbers.
 */
package com.orange.phone.avatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.orange.phone.emergency.EmergencyNumber;
import com.orange.phone.emergency.EmergencyNumbers;
import com.orange.phone.multiservice.DrawableIds;
import com.orange.phone.premiumnumber.PremiumNumberInfo;
import com.orange.phone.reversedirectory.ReverseDirectoryInfo;
import com.orange.phone.settings.multiservice.MultiServiceConfig;
import com.orange.phone.spam.SpamStatus;
import com.orange.phone.util.NumberInfoUtils;

public class ContactAvatar {
    Bitmap photo;

    PremiumNumberInfo premiumInfo;

    ReverseDirectoryInfo.Type reverseDirectoryType;

    Bitmap icon;

    String displayName;

    String subtitle;

    int kind;

    int color;

    SpamStatus spamInfo;

    private ContactAvatar(int kind, ReverseDirectoryInfo.Type reverseDirectoryType, Bitmap photo, Bitmap icon, String displayName, String subtitle, int color, SpamStatus spamInfo, PremiumNumberInfo premiumInfo) {
        this.kind = kind;
        this.reverseDirectoryType = reverseDirectoryType;
        this.photo = photo;
        this.icon = icon;
        this.displayName = displayName;
        this.subtitle = subtitle;
        this.color = color;
        this.spamInfo = spamInfo;
        this.premiumInfo = premiumInfo;
    }

    public static ContactAvatar create(Context context, boolean isGeneric, Bitmap photo, Bitmap icon, boolean isPublicSafetyNumber, boolean isPrivatePhoneNumber, ReverseDirectoryInfo reverseDirectoryInfo, boolean isContactNameAvailable, String contactDisplayName, String number, boolean checkAntiSpam, SpamStatus spamInfo, PremiumNumberInfo premiumInfo, boolean isSpecificCountryNumber) {
        int kind;
        ReverseDirectoryInfo.Type reverseDirectoryType = ReverseDirectoryInfo.Type.UNKNOWN;
        // Stays -1 except for kind 4, where it holds a drawable resource id that SphereSetup
        // passes to getDrawableForResource.
        int color = -1;
        // The first matching test wins; for example, a generic entry with a photo is kind 6, and a
        // photo beats the emergency flag.
        if (isGeneric) {
            kind = 6;
        } else if (photo != null) {
            kind = 1;
        } else if (isPublicSafetyNumber) {
            kind = 4;
            EmergencyNumber emergencyNumber = EmergencyNumbers.getEmergencyNumber(context, number);
            if (emergencyNumber != null) {
                color = emergencyNumber.imageResId;
            } else {
                // Emergency numbers without their own entry fall back to the header icon.
                color = DrawableIds.HEADER_ICON;
            }
        } else if (isContactNameAvailable) {
            kind = 7;
        } else if (isPrivatePhoneNumber) {
            kind = 5;
        } else if (reverseDirectoryInfo != null) {
            if (reverseDirectoryInfo.isBusiness()) {
                kind = 3;
                reverseDirectoryType = reverseDirectoryInfo.getType();
            } else if (reverseDirectoryInfo.isPerson()) {
                kind = 8;
            } else if (reverseDirectoryInfo.isStopSecret()) {
                kind = 11;
            } else {
                kind = 10;
            }
        } else if (premiumInfo == null) {
            // This branch is reached only with no reverse directory data and no premium info; a
            // country-specific number wins over a display name, which wins over the spam check.
            if (isSpecificCountryNumber) {
                kind = 15;
            } else if (!TextUtils.isEmpty(contactDisplayName)) {
                kind = 1;
            } else if (!shouldShowSpam(checkAntiSpam, spamInfo)) {
                kind = 2;
            } else {
                kind = 12;
            }
        } else if (premiumInfo.isSatellite()) {
            kind = 9;
        } else if (premiumInfo.isEcallM2m()) {
            kind = 14;
        } else if (!checkAntiSpam || !MultiServiceConfig.getInstance().premiumNumberService.isEnabled()) {
            // Premium numbers that are neither satellite nor eCall land here when anti-spam
            // checking is off or the premium service is disabled; otherwise they get kind 13.
            kind = 2;
        } else {
            kind = 13;
        }
        // A spam avatar replaces the other kinds unless the number is otherwise identified
        if (!(kind == 14 || kind == 1 || NumberInfoUtils.isIdentifiedNumber(reverseDirectoryInfo, premiumInfo) || !shouldShowSpam(checkAntiSpam, spamInfo))) {
            // Kinds 14 and 1 are never replaced. For example, a saved contact with no photo is
            // kind 7, but if spam is shown and isIdentifiedNumber returns false, it becomes kind
            // 12.
            kind = 12;
        }
        return new ContactAvatar(kind, reverseDirectoryType, photo, icon, contactDisplayName, number, color, spamInfo, premiumInfo);
    }

    private static boolean shouldShowSpam(boolean checkAntiSpam, SpamStatus spamInfo) {
        // Every condition must hold, so a null status gives false; kind 12 is therefore only
        // chosen with a non-null spamInfo, which SphereSetup dereferences for that kind.
        return checkAntiSpam && MultiServiceConfig.getInstance().antispamService.isEnabled() && spamInfo != null && spamInfo.isSpam;
    }

    public static ContactAvatar create(Context context, boolean isGeneric, Bitmap photo, Bitmap icon, boolean isPublicSafetyNumber, boolean isPrivatePhoneNumber, ReverseDirectoryInfo reverseDirectoryInfo, PremiumNumberInfo premiumInfo, boolean isContactNameAvailable, String contactDisplayName, String number, boolean isSpecificCountryNumber) {
        // Passes checkAntiSpam false and no spam status, so this overload never yields kind 12,
        // and premium numbers without the satellite or eCall flag become kind 2.
        return create(context, isGeneric, photo, icon, isPublicSafetyNumber, isPrivatePhoneNumber, reverseDirectoryInfo, isContactNameAvailable, contactDisplayName, number, false, (SpamStatus) null, premiumInfo, isSpecificCountryNumber);
    }

    public static ContactAvatar fromNames(String displayName, String subtitle) {
        // Kind 1 with no photo makes SphereSetup draw from the name first, then from the subtitle.
        return new ContactAvatar(1, ReverseDirectoryInfo.Type.UNKNOWN, (Bitmap) null, (Bitmap) null, displayName, subtitle, -1, (SpamStatus) null, (PremiumNumberInfo) null);
    }
}
