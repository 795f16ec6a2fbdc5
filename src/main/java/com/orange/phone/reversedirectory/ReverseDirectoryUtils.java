/*
 * Holds the reverse-directory helpers used by UI code. They pick icons and labels from a
 * ReverseDirectoryInfo, load images with Glide using a density-based fallback url, and build the
 * dialogs that erase or set a user's name for a number. Image loads take their urls from
 * getImageUrls. loadContactImage loads into an ImageView asynchronously and reports through
 * BestUrlImageListener and GlideFallbackListener. loadContactBitmap instead blocks until it has a
 * bitmap or a failure. The dialogs write through NumberInfoManager and ReverseDirectoryDao, the
 * same pair ReverseDirectorySettings updates after a look-up.
 */
package com.orange.phone.reversedirectory;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.orange.labs.dialler.R;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.database.ReverseDirectoryDao;
import com.orange.phone.dialog.Dialog2;
import com.orange.phone.dialog.DialogBuilder;
import com.orange.phone.multiservice.MultiServiceAccount;
import com.orange.phone.multiservice.NumberInfoManager;
import com.orange.phone.settings.SendPhoneNumberPermissionManager;
import com.orange.phone.settings.multiservice.MultiServiceConfig;
import com.orange.phone.settings.multiservice.ServiceBase;
import com.orange.phone.util.ThemeUtils;

import java.util.concurrent.ExecutionException;

public class ReverseDirectoryUtils {
    static final String TAG = "i";

    /**
     * The string is parsed first, so an unknown or null category ends on the default icon.
     */
    private static int getCategoryIconByName(String normalizedCategory) {
        return getCategoryIcon(ReverseDirectoryInfo.parseType(normalizedCategory));
    }

    /**
     * ADMINISTRATION and BANK_INSURANCE share one icon; UNKNOWN and null fall through to the
     * default.
     */
    private static int getCategoryIcon(ReverseDirectoryInfo.Type type) {
        if (type == ReverseDirectoryInfo.Type.ADMINISTRATION || type == ReverseDirectoryInfo.Type.BANK_INSURANCE) {
            return R.drawable.icn_category_administration;
        }
        if (type == ReverseDirectoryInfo.Type.CULTURE) {
            return R.drawable.icn_category_culture;
        }
        if (type == ReverseDirectoryInfo.Type.EDUCATION) {
            return R.drawable.icn_category_education;
        }
        if (type == ReverseDirectoryInfo.Type.TELECOMMUNICATION) {
            return R.drawable.icn_category_telecommunication;
        }
        if (type == ReverseDirectoryInfo.Type.DOCTOR) {
            return R.drawable.icn_category_doctor;
        }
        if (type == ReverseDirectoryInfo.Type.HOME) {
            return R.drawable.icn_category_home;
        }
        if (type == ReverseDirectoryInfo.Type.JOB) {
            return R.drawable.icn_category_job;
        }
        if (type == ReverseDirectoryInfo.Type.MECHANIC) {
            return R.drawable.icn_category_garagiste;
        }
        if (type == ReverseDirectoryInfo.Type.RESTAURANT) {
            return R.drawable.icn_category_restaurant;
        }
        if (type == ReverseDirectoryInfo.Type.SPORT_LEISURE) {
            return R.drawable.icn_category_sport;
        }
        if (type == ReverseDirectoryInfo.Type.HOTEL) {
            return R.drawable.icn_category_hotel;
        }
        if (type == ReverseDirectoryInfo.Type.WELFARE) {
            return R.drawable.icn_category_welfare;
        }
        return R.drawable.icn_category_default;
    }

    /**
     * Same mapping as getCategoryIcon but with the _contact drawables, including the shared
     * administration icon.
     */
    public static int getContactCategoryIcon(ReverseDirectoryInfo.Type type) {
        if (type == ReverseDirectoryInfo.Type.ADMINISTRATION || type == ReverseDirectoryInfo.Type.BANK_INSURANCE) {
            return R.drawable.icn_category_administration_contact;
        }
        if (type == ReverseDirectoryInfo.Type.CULTURE) {
            return R.drawable.icn_category_culture_contact;
        }
        if (type == ReverseDirectoryInfo.Type.EDUCATION) {
            return R.drawable.icn_category_education_contact;
        }
        if (type == ReverseDirectoryInfo.Type.TELECOMMUNICATION) {
            return R.drawable.icn_category_telecommunication_contact;
        }
        if (type == ReverseDirectoryInfo.Type.DOCTOR) {
            return R.drawable.icn_category_doctor_contact;
        }
        if (type == ReverseDirectoryInfo.Type.HOME) {
            return R.drawable.icn_category_home_contact;
        }
        if (type == ReverseDirectoryInfo.Type.JOB) {
            return R.drawable.icn_category_job_contact;
        }
        if (type == ReverseDirectoryInfo.Type.MECHANIC) {
            return R.drawable.icn_category_garagiste_contact;
        }
        if (type == ReverseDirectoryInfo.Type.RESTAURANT) {
            return R.drawable.icn_category_restaurant_contact;
        }
        if (type == ReverseDirectoryInfo.Type.SPORT_LEISURE) {
            return R.drawable.icn_category_sport_contact;
        }
        if (type == ReverseDirectoryInfo.Type.HOTEL) {
            return R.drawable.icn_category_hotel_contact;
        }
        if (type == ReverseDirectoryInfo.Type.WELFARE) {
            return R.drawable.icn_category_welfare_contact;
        }
        return R.drawable.icn_category_default_contact;
    }

    public static int getPersonIcon() {
        return R.drawable.icn_category_person_contact;
    }

    /**
     * Flags are checked in the order business, person, stop-secret. A business entry that is also
     * stop-secret therefore gets its category icon, e.g. business with "hotel" gives the hotel
     * icon, and an entry with no flags gives icn_category_nul; info must not be null.
     */
    public static int getContactIcon(ReverseDirectoryInfo info) {
        if (info.isBusiness()) {
            return getCategoryIconByName(info.getNormalizedCategory());
        }
        if (info.isPerson()) {
            return R.drawable.icn_avatar_default;
        }
        if (info.isStopSecret()) {
            return R.drawable.icn_category_orangestopsecret;
        }
        return R.drawable.icn_category_nul;
    }

    /**
     * Blocks the caller on submit().get(), which Glide does not allow on the main thread. A null
     * info or an empty best url returns null without loading.
     */
    public static Bitmap loadContactBitmap(Context context, ReverseDirectoryInfo info) {
        Bitmap bitmap;
        if (info == null) {
            return null;
        }
        Pair<String, String> imageUrls = getImageUrls(context, info);
        String url = (String) imageUrls.first;
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            RequestBuilder builder = Glide.with(context).asBitmap();
            builder.load(url);
            // With a fallback url, Glide runs the second request only if the first fails, and
            // get() then returns the fallback's result.
            if (!TextUtils.isEmpty((String) imageUrls.second)) {
                RequestBuilder fallbackBuilder = Glide.with(context).asBitmap();
                fallbackBuilder.load((String) imageUrls.second);
                builder.error(fallbackBuilder);
            }
            bitmap = (Bitmap) builder.submit().get();
        } catch (ExecutionException | InterruptedException e) {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * False both when no reverse-directory service is configured and when it is disabled.
     */
    public static boolean isReverseDirectoryEnabled() {
        ServiceBase reverseDirectoryService = MultiServiceConfig.getInstance().reverseDirectoryService;
        return reverseDirectoryService != null && reverseDirectoryService.isEnabled();
    }

    /**
     * The backend category text wins; otherwise a generic person or no-category string is used,
     * e.g. an empty category with isPerson true gives generic_reverse_person_category.
     */
    public static String getCategoryLabel(Context context, ReverseDirectoryInfo info) {
        String categoryLabel = info.getCategory();
        if (!TextUtils.isEmpty(categoryLabel)) {
            return categoryLabel;
        }
        if (info.isPerson()) {
            return context.getString(R.string.generic_reverse_person_category);
        }
        return context.getString(R.string.generic_reverse_no_category);
    }

    // First is the preferred url for the screen density, second the fallback.
    private static Pair<String, String> getImageUrls(Context context, ReverseDirectoryInfo info) {
        String smallProfileImageUrl = info.getSmallProfileImageUrl();
        String mediumProfileImageUrl = info.getMediumProfileImageUrl();
        // High density prefers the medium url and falls back to small; other screens prefer small
        // and fall back to medium. When the preferred url is empty, the other becomes first with
        // no fallback, e.g. high density with medium "" and small "s" gives ("s", null). When both
        // are empty, first is empty or null, which callers treat as no image.
        if (ThemeUtils.isHighDensity(context)) {
            if (!TextUtils.isEmpty(mediumProfileImageUrl)) {
                return new Pair<>(mediumProfileImageUrl, smallProfileImageUrl);
            }
            return new Pair<>(smallProfileImageUrl, null);
        } else if (!TextUtils.isEmpty(smallProfileImageUrl)) {
            return new Pair<>(smallProfileImageUrl, mediumProfileImageUrl);
        } else {
            return new Pair<>(mediumProfileImageUrl, null);
        }
    }

    /**
     * A null info, or an empty best url, reports false at once and leaves the view untouched.
     */
    public static void loadContactImage(Context context, ReverseDirectoryInfo info, ImageView contactImageView, ImageLoadCallback callback) {
        if (info == null) {
            if (callback != null) {
                callback.onImageLoaded(false);
            }
            return;
        }
        Pair<String, String> imageUrlPair = getImageUrls(context, info);
        String bestUrl = (String) imageUrlPair.first;
        if (!TextUtils.isEmpty(bestUrl)) {
            String message = "Try loading using best url " + bestUrl;
            // The request is circle-cropped, and its BestUrlImageListener keeps the url pair so a
            // failure can retry with the second url.
            RequestManager requestManager = Glide.with(context);
            ((RequestBuilder) requestManager.load(bestUrl).circleCrop()).listener(new BestUrlImageListener(imageUrlPair, context, callback, contactImageView)).into(contactImageView);
            // 0 is View.VISIBLE; the view is shown as soon as the request starts, before the
            // result is known.
            contactImageView.setVisibility(0);
        } else if (callback != null) {
            callback.onImageLoaded(false);
        }
    }

    /**
     * Loads url with no fallback and no callback and shows the view at once; only
     * DrawableRequestListener sees the outcome.
     */
    public static void loadImage(Context context, String url, ImageView imageView) {
        DrawableRequestListener listener = new DrawableRequestListener();
        RequestBuilder drawableRequestBuilder = Glide.with(context).load(url);
        drawableRequestBuilder.listener(listener);
        drawableRequestBuilder.into(imageView);
        imageView.setVisibility(0);
    }

    /**
     * Asks before forgetting the name the user gave to the number: an empty entry that is already
     * out of date takes its place, so the next look-up asks the directory again. The callback gets
     * the number, which is shown instead of the name.
     */
    public static Dialog2 createEraseIdentificationDialog(Context context, String number, NameCallback callback) {
        DialogBuilder dialogBuilder = new DialogBuilder(context);
        dialogBuilder.setMessage(R.string.contactCard_eraseIdentification_popup);
        dialogBuilder.setNegativeButton(R.string.btn_cancel, null);
        dialogBuilder.setPositiveButton(R.string.btn_ok, () -> {
            // The number is normalized before writing, the same way updateContactName finds the
            // entry.
            MultiServiceAccount account = NumberInfoManager.getInstance(context).getNormalizedNumber(number);
            // A blank entry replaces the old one rather than removing it, so the number keeps a
            // cached record with no name.
            ReverseDirectoryInfo erased = new ReverseDirectoryInfo();
            erased.setTimestamp(0);
            NumberInfoManager.getInstance(context).setReverseDirectoryInfo(account, erased);
            ReverseDirectoryDao.getInstance().saveReverseDirectoryInfo(context, account, erased);
            if (callback != null) {
                // The raw number is passed back as the text to show.
                callback.onNameResolved(number);
            }
        });
        return dialogBuilder.create();
    }

    /**
     * Returns a dialog asking for a name for the number. Confirming the input records analytics,
     * saves the name as a user override through ReverseDirectorySettings.updateContactName, and
     * hands the name to the callback. That save changes nothing when the number has no cached
     * entry.
     */
    public static Dialog2 showWhoIsItDialog(Context context, String number, NameCallback callback) {
        DialogBuilder dialogBuilder = new DialogBuilder(context);
        dialogBuilder.setTitle(R.string.callscreen_issue_with_identified_number_who_is_it);
        dialogBuilder.configureTitle();
        dialogBuilder.addInputField("", 1, newName -> {
            Bundle bundle = new Bundle();
            bundle.putString("RD_NUMBER_IDENTIFICATION_NEW_NAME", newName);
            // The name is always sent to analytics, but the number is added only when the user has
            // allowed sending phone numbers.
            if (SendPhoneNumberPermissionManager.getInstance(context).hasPermission()) {
                bundle.putString("RD_NUMBER_IDENTIFICATION_NUMBER", number);
            }
            Analytics.getInstance().trackEvent(context, CoreTag.Event.MEA_RD_FILL_WHO_IS_IT_OK_BUTTON, bundle);
            ReverseDirectorySettings.getInstance(context).updateContactName(context, number, newName);
            if (callback != null) {
                callback.onNameResolved(newName);
            }
        }, null);
        dialogBuilder.configureInput();
        dialogBuilder.setPositiveButton(R.string.btn_ok, null);
        // Cancelling only records an analytics event and leaves the stored info unchanged.
        dialogBuilder.setNegativeButton(R.string.btn_cancel,
                () -> Analytics.getInstance().trackEvent(context, CoreTag.Event.MEA_FILL_WHO_IS_IT_CANCEL_BUTTON));
        dialogBuilder.setCancelable(false);
        return dialogBuilder.create();
    }
}
