/*
 * Turns a ContactAvatar into a circular avatar drawable for the current sphere theme. getDrawable
 * dispatches on the avatar kind to helpers that do one of four things: scale a supplied photo or
 * icon to the standard avatar size, render a theme avatar picked from a contact key, draw a
 * letter, or load a resource icon. Resource icons and theme avatars are kept in bitmap caches, so
 * repeated calls reuse scaled bitmaps. The singleton reads its colors once through a context
 * tinted for the current sphere, and reset discards it, caches included. A missing resource during
 * dispatch falls back to a person icon.
 */
package com.orange.phone.avatar;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.text.TextUtils;
import android.util.LruCache;
import android.util.SparseArray;

import com.orange.phone.premiumnumber.PremiumNumberInfo;
import com.orange.phone.q0.ColorRes;
import com.orange.phone.q0.DialerResources;
import com.orange.phone.q0.DimenRes;
import com.orange.phone.q0.DrawableRes;
import com.orange.phone.reversedirectory.ReverseDirectoryInfo;
import com.orange.phone.spam.SpamTypeEnum;
import com.orange.phone.sphere.SphereManager;
import com.orange.phone.themes.ThemedContextWrapper;
import com.orange.phone.themes.activity.ThemePreferences;
import com.orange.phone.util.ColorUtils;
import com.orange.phone.util.ThemeUtils;

public class SphereSetup {
    private static SphereSetup instance = null;

    /**
     * These colors are read once from the tinted context and stay fixed until reset drops the
     * instance.
     */
    private int colorAccent;

    private int colorDefault;

    private int colorFallback;

    private int colorLetter;

    private int colorSecondary;

    /**
     * Holds scaled resource icons keyed by resource id within a byte budget; the color is not part
     * of the key because each drawable is given its color separately.
     */
    private LruCache<Integer, Bitmap> bitmapCache;

    /**
     * Keeps one cache of theme avatar bitmaps per sphere theme value, each limited by entry count
     * rather than bytes.
     */
    private SparseArray<LruCache<Integer, Bitmap>> cachesByKey;

    private int getIconResId() {
        return DrawableRes.avatarPerson;
    }

    private int getPlaceholderIconRes() {
        return DrawableRes.avatarDirectory;
    }

    private SphereSetup(Context context) {
        // Low-RAM devices get 0.5 of the budget, which is 884736 bytes; other devices get 1769472.
        float fractionOfDefaultCacheSize = ((ActivityManager) context.getSystemService("activity")).isLowRamDevice() ? 0.5f : 1.0f;
        // Cache size in bytes, halved on low-RAM devices
        this.bitmapCache = new BitmapLruCache(this, (int) (fractionOfDefaultCacheSize * 1769472.0f));
        this.cachesByKey = new SparseArray<>();
        this.colorDefault = context.getColor(ColorRes.avatarDefault);
        this.colorFallback = context.getColor(ColorRes.avatarFallback);
        this.colorAccent = context.getColor(ColorRes.avatarAccent);
        this.colorSecondary = context.getColor(ColorRes.avatarSecondary);
        this.colorLetter = context.getColor(ColorRes.avatarLetter);
    }

    private Drawable getDefaultDrawable(Context context) {
        // Kind 7, a contact whose name is available but which has no photo, uses the default
        // avatar icon on the fallback color.
        return getCachedResourceDrawable(context, DrawableRes.avatarDefault, this.colorFallback);
    }

    Drawable getDrawable(Context context, ContactAvatar contactInfo) {
        // Gets the sphere id from SphereManager and delegates to the three-argument overload.
        return getDrawable(context, contactInfo, SphereManager.getInstance().getId2());
    }

    private Drawable getGenericDrawable(Context context) {
        return getCachedResourceDrawable(context, DrawableRes.avatarGeneric, this.colorSecondary);
    }

    public static void reset() {
        // The next getInstance call rebuilds the setup with the sphere tint current at that time
        // and with empty caches.
        instance = null;
    }

    private Drawable getIndustryDrawable(Context context, String number) {
        return getCachedResourceDrawable(context, DrawableRes.avatarEcallM2m, ColorUtils.getAvatarColorForNumber(context, false, number));
    }

    private Drawable getNamedOrLetterDrawable(Context context, String displayName, String number, boolean isNumberWithoutContactName, String sphereId) {
        // With no theme avatars available (a count of zero or less), a letter is drawn; otherwise
        // a cached theme avatar is picked from the number.
        int avatarCount = ThemeUtils.getAvatarCount(sphereId);
        if (avatarCount <= 0) {
            return createLetterDrawable(context, displayName, number, isNumberWithoutContactName);
        }
        return createCachedDrawable(context, sphereId, number, isNumberWithoutContactName, avatarCount);
    }

    private Drawable getDrawableForNumber(Context context, Bitmap photo, String displayName, String subtitle, String sphereId) {
        // A photo wins and is center-cropped and scaled to a square of the standard avatar size;
        // without a photo, the name is used, then the subtitle, then a placeholder.
        int standardAvatarSizePixels = context.getResources().getDimensionPixelSize(DimenRes.avatarSize);
        int avatarCount = ThemeUtils.getAvatarCount(sphereId);
        if (photo != null) {
            return new BitmapAvatarDrawable(context, ThumbnailUtils.extractThumbnail(photo, standardAvatarSizePixels, standardAvatarSizePixels), this.colorDefault);
        }
        if (!TextUtils.isEmpty(displayName)) {
            if (avatarCount <= 0) {
                // Both the letter and its color come from the name; for example, a name starting
                // with b gives B.
                return createLetterDrawable(context, displayName, displayName, false);
            }
            return createCachedDrawable(context, sphereId, displayName, false, avatarCount);
        } else if (!TextUtils.isEmpty(subtitle)) {
            if (avatarCount <= 0) {
                return createLetterDrawable(context, subtitle, subtitle, false);
            }
            return createCachedDrawable(context, sphereId, subtitle, true, avatarCount);
        } else {
            return getPlaceholderDrawable(context);
        }
    }

    private Drawable getDrawableForCategory(Context context, Bitmap icon, ReverseDirectoryInfo.Type type, String text) {
        // A supplied icon wins. Administration and bank or insurance share one icon, and any type
        // not listed below, including null, uses the other-category icon.
        if (icon != null) {
            int standardAvatarSizePixels = context.getResources().getDimensionPixelSize(DimenRes.avatarSize);
            return new BitmapAvatarDrawable(context, ThumbnailUtils.extractThumbnail(icon, standardAvatarSizePixels, standardAvatarSizePixels), this.colorDefault);
        } else if (type == ReverseDirectoryInfo.Type.ADMINISTRATION || type == ReverseDirectoryInfo.Type.BANK_INSURANCE) {
            return getCachedResourceDrawable(context, DrawableRes.categoryAdministration, ColorUtils.getAvatarColorForNumber(context, false, text));
        } else {
            int iconResId = DrawableRes.categoryOther;
            if (type == ReverseDirectoryInfo.Type.CULTURE) {
                iconResId = DrawableRes.categoryCulture;
            } else if (type == ReverseDirectoryInfo.Type.EDUCATION) {
                iconResId = DrawableRes.categoryEducation;
            } else if (type == ReverseDirectoryInfo.Type.TELECOMMUNICATION) {
                iconResId = DrawableRes.categoryTelecommunication;
            } else if (type == ReverseDirectoryInfo.Type.DOCTOR) {
                iconResId = DrawableRes.categoryDoctor;
            } else if (type == ReverseDirectoryInfo.Type.HOME) {
                iconResId = DrawableRes.categoryHome;
            } else if (type == ReverseDirectoryInfo.Type.JOB) {
                iconResId = DrawableRes.categoryJob;
            } else if (type == ReverseDirectoryInfo.Type.MECHANIC) {
                iconResId = DrawableRes.categoryMechanic;
            } else if (type == ReverseDirectoryInfo.Type.RESTAURANT) {
                iconResId = DrawableRes.categoryRestaurant;
            } else if (type == ReverseDirectoryInfo.Type.SPORT_LEISURE) {
                iconResId = DrawableRes.categorySportLeisure;
            } else if (type == ReverseDirectoryInfo.Type.HOTEL) {
                iconResId = DrawableRes.categoryHotel;
            } else if (type == ReverseDirectoryInfo.Type.WELFARE) {
                iconResId = DrawableRes.categoryWelfare;
            }
            // The circle color comes from the display text through ColorUtils.
            return getCachedResourceDrawable(context, iconResId, ColorUtils.getAvatarColorForNumber(context, false, text));
        }
    }

    private Drawable getDrawableForBitmap(Context context, Bitmap icon, String text) {
        if (icon != null) {
            int standardAvatarSizePixels = context.getResources().getDimensionPixelSize(DimenRes.avatarSize);
            return new BitmapAvatarDrawable(context, ThumbnailUtils.extractThumbnail(icon, standardAvatarSizePixels, standardAvatarSizePixels), this.colorDefault);
        }
        // Without an icon, a person resource is drawn on a color derived from the name.
        return getCachedResourceDrawable(context, getIconResId(), ColorUtils.getAvatarColorForNumber(context, false, text));
    }

    private Drawable getDrawableForResource(Context context, int resourceId) {
        return getCachedResourceDrawable(context, resourceId, this.colorAccent);
    }

    private Drawable getDrawableForName(Context context, String text) {
        return getCachedResourceDrawable(context, getPlaceholderIconRes(), ColorUtils.getAvatarColorForNumber(context, false, text));
    }

    private Drawable getAlternateDrawable(Context context, String text) {
        return getCachedResourceDrawable(context, DrawableRes.avatarSatellite, ColorUtils.getAvatarColorForNumber(context, false, text));
    }

    private Drawable getSpamDrawable(Context context, SpamTypeEnum spamTypeEnum) {
        int iconResId;
        switch (spamTypeEnum) {
            case ACCEPTABLE:
                iconResId = DrawableRes.spamAcceptable;
                break;
            case TELEMARKETING:
                iconResId = DrawableRes.spamTelemarketing;
                break;
            case SCAM:
                iconResId = DrawableRes.spamScam;
                break;
            default:
                // Any other spam type maps to -1, which getCachedResourceDrawable turns into the
                // placeholder.
                iconResId = -1;
                break;
        }
        return getCachedResourceDrawable(context, iconResId, this.colorDefault);
    }

    private Drawable getPremiumDrawable(Context context, PremiumNumberInfo premiumNumberInfo) {
        int iconResId;
        // Numbers outside France always get the default icon; French numbers are tested for
        // raspberry, grey and green in that order, and the first match wins.
        if (!premiumNumberInfo.isForFrance) {
            iconResId = DrawableRes.premiumDefault;
        } else if (premiumNumberInfo.isRaspberry()) {
            iconResId = DrawableRes.premiumRaspberry;
        } else if (premiumNumberInfo.isGrey()) {
            iconResId = DrawableRes.premiumGrey;
        } else if (premiumNumberInfo.isGreen()) {
            iconResId = DrawableRes.premiumGreen;
        } else {
            iconResId = DrawableRes.premiumDefault;
        }
        return getCachedResourceDrawable(context, iconResId, this.colorDefault);
    }

    private Drawable getUnknownContactDrawable(Context context) {
        // The color is derived from the localized private-number label, so all private numbers are
        // colored from the same text.
        return getCachedResourceDrawable(context, DrawableRes.avatarPrivateNumber, ColorUtils.getAvatarColorForNumber(context, false, context.getString(DialerResources.privateNumber)));
    }

    Drawable getPlaceholderDrawable(Context context) {
        // Passes no letter and uses the default and letter colors.
        return new LetterAvatarDrawable(context, null, this.colorDefault, this.colorLetter);
    }

    private Drawable getTextDrawable(Context context, String text) {
        return getCachedResourceDrawable(context, DrawableRes.avatarSpecificCountry, ColorUtils.getAvatarColorForNumber(context, false, text));
    }

    private Drawable getNameDrawable(Context context, String text) {
        return getCachedResourceDrawable(context, DrawableRes.avatarStopSecret, ColorUtils.getAvatarColorForNumber(context, false, text));
    }

    public static SphereSetup getInstance(Context context) {
        if (instance == null) {
            // Built lazily, once; the themed wrapper applies the current sphere tint, so the
            // colors read in the constructor follow that sphere until reset.
            instance = new SphereSetup(new ThemedContextWrapper(context, SphereManager.getInstance().getCurrentSphere().getTint()));
        }
        return instance;
    }

    public Drawable getDrawable(Context context, ContactAvatar contactAvatar, String sphereId) {
        try {
            // Each kind chosen by ContactAvatar.create maps to one helper, and unknown kinds get
            // the placeholder.
            switch (contactAvatar.kind) {
                case 1:
                    return getDrawableForNumber(context, contactAvatar.photo, contactAvatar.displayName, contactAvatar.subtitle, sphereId);
                case 2:
                    // Kind 2 draws a question mark, or a theme avatar keyed by the number, colored
                    // as a number without a contact name.
                    return getNamedOrLetterDrawable(context, "?", contactAvatar.subtitle, true, sphereId);
                case 3:
                    // Kind 3 business entries use the reverse directory category, and the display
                    // name sets the color.
                    return getDrawableForCategory(context, contactAvatar.icon, contactAvatar.reverseDirectoryType, contactAvatar.displayName);
                case 4:
                    // For kind 4, the color field holds a drawable resource id.
                    return getDrawableForResource(context, contactAvatar.color);
                case 5:
                    return getUnknownContactDrawable(context);
                case 6:
                    return getGenericDrawable(context);
                case 7:
                    return getDefaultDrawable(context);
                case 8:
                    return getDrawableForBitmap(context, contactAvatar.icon, contactAvatar.displayName);
                case 9:
                    return getAlternateDrawable(context, contactAvatar.displayName);
                case 10:
                    return getDrawableForName(context, contactAvatar.displayName);
                case 11:
                    return getNameDrawable(context, contactAvatar.displayName);
                case 12:
                    // spamInfo is non-null here for avatars built by create, because that method
                    // only picks kind 12 when a spam status is present; fromNames never yields
                    // kind 12.
                    return getSpamDrawable(context, contactAvatar.spamInfo.getSpamType());
                case 13:
                    return getPremiumDrawable(context, contactAvatar.premiumInfo);
                case 14:
                    return getIndustryDrawable(context, contactAvatar.displayName);
                case 15:
                    return getTextDrawable(context, contactAvatar.displayName);
                default:
                    return getPlaceholderDrawable(context);
            }
        } catch (Resources.NotFoundException rnfe) {
            // A resource missing in any helper called from the switch is replaced by the person
            // icon on the default color.
            return getFallbackDrawable(context);
        }
    }

    private Drawable getFallbackDrawable(Context context) {
        return getCachedResourceDrawable(context, DrawableRes.avatarPerson, this.colorDefault);
    }

    private Drawable createLetterDrawable(Context context, String displayName, String contactId, boolean isNumberWithoutContactName) {
        // displayName must be non-empty, since substring(0, 1) throws otherwise; callers pass "?"
        // or a string they have already checked as non-empty.
        return new LetterAvatarDrawable(context, displayName.substring(0, 1).toUpperCase(), ColorUtils.getAvatarColorForNumber(context, isNumberWithoutContactName, contactId), this.colorLetter);
    }

    private Drawable createCachedDrawable(Context context, String sphereId, String contactId, boolean isNumberWithoutContactName, int avatarCount) {
        // The cache is chosen by sphere theme, so spheres that share a theme share rendered
        // avatars.
        int sphereTheme = ThemePreferences.getInstance().getSphereTheme(sphereId);
        int standardAvatarSizePixels = context.getResources().getDimensionPixelSize(DimenRes.avatarSize);
        LruCache<Integer, Bitmap> cache = (LruCache) this.cachesByKey.get(sphereTheme);
        if (cache == null) {
            // Default LruCache sizing counts one per entry, so this cache keeps at most
            // avatarCount bitmaps; that capacity is fixed when the theme's cache is first created.
            cache = new LruCache<>(ThemeUtils.getAvatarCount(sphereId));
            this.cachesByKey.put(sphereTheme, cache);
        }
        // Contacts whose keys map to the same id reuse one bitmap; only the circle color still
        // comes from each contact's own key.
        int id = ThemeUtils.getViewIdForKey(contactId, avatarCount);
        Bitmap bitmap = (Bitmap) cache.get(Integer.valueOf(id));
        if (bitmap == null) {
            Drawable bitmapDrawable = ThemeUtils.getAvatarDrawable(context, sphereTheme, contactId, avatarCount);
            // On a miss, the theme drawable is rendered at its intrinsic size into an ARGB_8888
            // bitmap, then center-cropped and scaled to the standard square size before caching.
            Bitmap scaledBitmap = Bitmap.createBitmap(bitmapDrawable.getIntrinsicWidth(), bitmapDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(scaledBitmap);
            canvas.setBitmap(scaledBitmap);
            bitmapDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            bitmapDrawable.draw(canvas);
            bitmap = ThumbnailUtils.extractThumbnail(scaledBitmap, standardAvatarSizePixels, standardAvatarSizePixels);
            cache.put(Integer.valueOf(id), bitmap);
        }
        // isNumberWithoutContactName only affects the circle color here.
        return new BitmapAvatarDrawable(context, bitmap, ColorUtils.getAvatarColorForNumber(context, isNumberWithoutContactName, contactId));
    }

    private Drawable getCachedResourceDrawable(Context context, int resourceId, int colorId) {
        // -1 marks the absence of an icon, as getSpamDrawable produces for unknown spam types.
        if (resourceId == -1) {
            return getPlaceholderDrawable(context);
        }
        int standardAvatarSizePixels = context.getResources().getDimensionPixelSize(DimenRes.avatarSize);
        // On a miss, the resource image is scaled once and cached, and later calls with any color
        // reuse that bitmap.
        Bitmap bitmap = (Bitmap) this.bitmapCache.get(Integer.valueOf(resourceId));
        if (bitmap == null) {
            bitmap = ThumbnailUtils.extractThumbnail(ThemeUtils.getResourceImage(context, resourceId), standardAvatarSizePixels, standardAvatarSizePixels);
            this.bitmapCache.put(Integer.valueOf(resourceId), bitmap);
        }
        return new BitmapAvatarDrawable(context, bitmap, colorId);
    }
}
