/*
 * Picks colors for contact avatars and text: names and numbers are hashed into one of four color
 * arrays from resources, and fixed colors are used for local, blocked or unidentified contacts. It
 * also scales a color's alpha and classifies colors as dark or light by luma.
 */
package com.orange.phone.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.telephony.PhoneNumberUtils;

import com.orange.phone.q0.ArrayIds;
import com.orange.phone.q0.ColorRes;

public final class ColorUtils {

    /**
     * Only the alpha channel is scaled, then rounded: an alpha of 255 with factor 0.5 gives 127.5,
     * rounded to 128.
     */
    public static int withAlpha(int color, float alpha) {
        return Color.argb(Math.round(Color.alpha(color) * alpha), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Numbers are normalized before hashing, so differently formatted forms of one number get the
     * same color.
     */
    public static int getAvatarColor(Context context, boolean isPhoneNumber, String nameOrNumber) {
        if (isPhoneNumber) {
            nameOrNumber = PhoneNumberUtils.normalizeNumber(nameOrNumber);
            return getPaletteColorTwo(context, nameOrNumber);
        }
        return getPaletteColorThree(context, nameOrNumber);
    }

    /**
     * The hash remainder lies between minus and plus the array length, so abs gives a valid index:
     * a hash of -7 with 5 colors gives -2, then index 2. A null name is hashed as an empty string,
     * so all null names share one color.
     */
    private static int getPaletteColorThree(Context context, String name) {
        if (name == null) {
            name = "";
        }
        TypedArray array = context.getResources().obtainTypedArray(ArrayIds.thirdArray);
        // The default color is used when the array entry is not a resource reference.
        int res = array.getResourceId(Math.abs(name.hashCode() % array.length()), ColorRes.avatarDefaultColor);
        int color = context.getColor(res);

        // The TypedArray is recycled only after the color has been read, since its entries are
        // invalid afterwards.
        array.recycle();

        return color;
    }

    private static int getPaletteColorTwo(Context context, String number) {
        if (number == null) {
            number = "";
        }
        TypedArray array = context.getResources().obtainTypedArray(ArrayIds.fourthArray);
        int res = array.getResourceId(Math.abs(number.hashCode() % array.length()), ColorRes.avatarDefaultColor);
        int color = context.getColor(res);

        array.recycle();

        return color;
    }

    private static int getPaletteColorOne(Context context, String number) {
        if (number == null) {
            number = "";
        }
        TypedArray array = context.getResources().obtainTypedArray(ArrayIds.secondArray);
        int res = array.getResourceId(Math.abs(number.hashCode() % array.length()), ColorRes.numberAvatarDefaultColor);
        int color = context.getColor(res);

        array.recycle();

        return color;
    }

    /**
     * Premium numbers are normalized and use the second array; other numbers are hashed as given
     * into the first array.
     */
    public static int getAvatarColorForNumber(Context context, boolean isPremium, String number) {
        if (isPremium) {
            number = PhoneNumberUtils.normalizeNumber(number);
            return getPaletteColorOne(context, number);
        }
        return getPaletteColorZero(context, number);
    }

    /**
     * Flags are checked in order local, blocked, unidentified, premium, and the first true one
     * wins. Premium contacts hash their number with the name palette; for the rest, an error also
     * selects the name palette and otherwise the number palette.
     */
    public static int getContactColor(Context context, boolean isLocal, boolean isBlocked, boolean isUnidentified, boolean isPremium, boolean hasAnError, String contactNumber) {
        if (isLocal) {
            return context.getColor(ColorRes.localContactColor);
        } else if (isBlocked) {
            return context.getColor(ColorRes.blockedContactColor);
        } else if (isUnidentified) {
            return context.getColor(ColorRes.unidentifiedContactColor);
        } else if (isPremium) {
            return getAvatarColor(context, false, contactNumber);
        }
        return getAvatarColor(context, !hasAnError, contactNumber);
    }

    public static int getDefaultTextColor(Context context, boolean isBlocked, boolean isUnidentified, boolean isLocal, boolean isPremium, boolean isMissedCallFromSuggestedCall) {
        // Any one true flag gives the highlighted color.
        int res = isBlocked || isUnidentified || isLocal || isPremium || isMissedCallFromSuggestedCall ? ColorRes.highlightedTextColor : ColorRes.defaultTextColor;
        return context.getColor(res);
    }

    public static int getDefaultTextColorForState(Context context, boolean isUnidentified, boolean isPremium) {
        // The two flags land in the isPremium and isMissedCallFromSuggestedCall slots, which has
        // no effect on the result because any true flag highlights.
        return getDefaultTextColor(context, false, false, false, isUnidentified, isPremium);
    }

    private static int getPaletteColorZero(Context context, String number) {
        if (number == null) {
            number = "";
        }
        TypedArray array = context.getResources().obtainTypedArray(ArrayIds.firstArray);
        int res = array.getResourceId(Math.abs(number.hashCode() % array.length()), ColorRes.numberAvatarDefaultColor);
        int color = context.getColor(res);

        array.recycle();

        return color;
    }


    /** Inverted weighted luma (0.299 R, 0.587 G, 0.114 B) compared against 0.5. */
    public static boolean isDarkColor(int color) {
        // White gives 0 and black gives 1, so this is true for dark colors.
        double luminance = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        // The weights add up to 1, so a grey of level g gives 1 - g/255; mid-grey 128 gives about
        // 0.498 and counts as light.
        return luminance >= 0.5;
    }
}
