/*
 * Static factory for TrustBadgeElement that cannot itself be instantiated. The short a() picks
 * built-in title and description texts by group and builds a non-toggleable element through the
 * long a(). It then raises the status to GRANTED when the group's Android permission is held. The
 * long a() takes the texts directly and leaves the status NOT_GRANTED.
 */
package com.orange.essentials.otb.manager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.orange.essentials.otb.model.TrustBadgeElement;
import com.orange.essentials.otb.model.type.ElementType;
import com.orange.essentials.otb.model.type.GroupType;
import com.orange.essentials.otb.model.type.UserPermissionStatus;
import com.orange.labs.dialler.R;

/**
 * Builds trust badge elements.
 */
public final class c_2 {

    private c_2() {
    }

    /**
     * An element with the badge's own title and description for its group. Groups tied to an
     * Android permission start with the status of that permission, the others as not granted.
     */
    public static TrustBadgeElement a(Context context, GroupType groupType, ElementType elementType) {
        int titleRes;
        int descriptionRes;
        String permission = null;
        // Only CONTACTS, PHONE, BILLING, ADVERTISE and SOCIAL_INFO have built-in texts. LOCATION,
        // STORAGE, SMS, IMPROVEMENT_PROGRAM and OTHER reach the default and throw
        // IllegalArgumentException, so those groups must be built with the long a().
        switch (groupType) {
            case CONTACTS:
                titleRes = R.string.otb_main_data_contacts_title;
                descriptionRes = R.string.otb_main_data_contacts_desc;
                permission = Manifest.permission.READ_CONTACTS;
                break;
            case PHONE:
                titleRes = R.string.otb_other_data_phone_title;
                descriptionRes = R.string.otb_other_data_phone_desc;
                permission = Manifest.permission.CALL_PHONE;
                break;
            // The usage groups set no permission, so elements built for them always start as
            // NOT_GRANTED.
            case BILLING:
                titleRes = R.string.otb_usage_billing_title;
                descriptionRes = R.string.otb_usage_billing_desc;
                break;
            case ADVERTISE:
                titleRes = R.string.otb_usage_advertise_title;
                descriptionRes = R.string.otb_usage_advertise_desc;
                break;
            case SOCIAL_INFO:
                titleRes = R.string.otb_usage_social_info_title;
                descriptionRes = R.string.otb_usage_social_info_desc;
                break;
            default:
                throw new IllegalArgumentException("No default text for the group " + groupType);
        }
        // Texts are resolved now, in the context's current locale, and stored as plain strings.
        TrustBadgeElement element = a(context, groupType, elementType, context.getString(titleRes),
                context.getString(descriptionRes), false);
        // The app's own permission is checked once, at build time. For example, PHONE with
        // CALL_PHONE granted starts GRANTED, while CONTACTS without READ_CONTACTS stays
        // NOT_GRANTED.
        if (permission != null
                && context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            element.a(UserPermissionStatus.GRANTED);
        }
        return element;
    }

    /**
     * An element with the given texts; a toggleable one can be switched by the user on the badge.
     */
    public static TrustBadgeElement a(Context context, GroupType groupType, ElementType elementType,
                                      String title, String description, boolean toggable) {
        // The status starts as NOT_GRANTED, the TrustBadgeElement default.
        return new TrustBadgeElement(groupType, elementType, title, description, toggable);
    }
}
