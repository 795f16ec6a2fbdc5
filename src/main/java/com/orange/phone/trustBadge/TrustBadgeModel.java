/*
 * Builds and caches the data for the trust badge screen. It holds two terms, one of which links to
 * per-language charter documents on the multiservice server. It also holds ten elements whose
 * descriptions and statuses come from runtime permissions, analytics settings and the phone number
 * sending permission. Both lists are built on the first request and returned as they are
 * afterwards, so later changes show only through the setters. The improvement and phone number
 * elements are kept in fields so the screen can update their status and description after a
 * toggle.
 */
package com.orange.phone.trustBadge;

import android.content.Context;

import com.orange.essentials.otb.manager.c_2;
import com.orange.essentials.otb.model.Term;
import com.orange.essentials.otb.model.TrustBadgeElement;
import com.orange.essentials.otb.model.type.ElementType;
import com.orange.essentials.otb.model.type.GroupType;
import com.orange.essentials.otb.model.type.TermType;
import com.orange.essentials.otb.model.type.UserPermissionStatus;
import com.orange.labs.dialler.R;
import com.orange.phone.analytics.AnalyticsSettings;
import com.orange.phone.multiservice.MultiserviceSettings;
import com.orange.phone.settings.SendPhoneNumberPermissionManager;
import com.orange.phone.settings.multiservice.MultiServiceConfig;
import com.orange.phone.util.PermissionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class TrustBadgeModel {

    private List elements = null;
    private List terms = null;
    private transient Context context;
    /**
     * Both fields stay null until getElements has run, and setImprovementStatus and
     * setPhoneNumberStatus depend on them.
     */
    private TrustBadgeElement improvementElement;
    private TrustBadgeElement phoneNumberElement;

    TrustBadgeModel(Context context) {
        this.context = context;
    }

    TrustBadgeElement getImprovementElement() {
        return improvementElement;
    }

    TrustBadgeElement getPhoneNumberElement() {
        return phoneNumberElement;
    }

    void setImprovementStatus(UserPermissionStatus status) {
        improvementElement.a(status);
    }

    void setPhoneNumberStatus(UserPermissionStatus status) {
        phoneNumberElement.a(status);
    }

    public List getTerms() {
        if (terms == null) {
            terms = new ArrayList<>();
            terms.add(new Term(TermType.TEXT, R.string.otb_terms_usage_title, R.string.otb_terms_usage_content));
            final Term term = new Term(TermType.CUSTOM, R.string.otb_terms_more_info_title, R.string.otb_terms_more_info_content);
            String rootDomain = MultiserviceSettings.getInstance().getServerAddress();
            // The link ends in charter.<language>.pdf, for example charter.fr.pdf when the default
            // locale's language is French. The fallback link uses charter.default.pdf on the same
            // server. The language is read only once, when the list is first built.
            String termUrl = "https://" + rootDomain + "/trustbadge/charter." + Locale.getDefault().getLanguage() + ".pdf";
            String fallbackTermUrl = "https://" + rootDomain + "/trustbadge/charter.default.pdf";
            term.a(termUrl, fallbackTermUrl);
            terms.add(term);
        }
        return terms;
    }

    List getElements() {
        // Later calls return the cached list. With a null context this returns null, builds
        // nothing, and leaves both element fields null.
        if (elements != null || context == null) {
            return elements;
        }
        elements = new ArrayList<>();

        boolean hasLocationPermission = PermissionUtils.hasLocationPermission(context);
        String locationDescription = context.getString(hasLocationPermission ?
                R.string.otb_main_data_location_desc : R.string.otb_main_data_location_desc_disabled);
        // The location and media elements take their description and their status from the same
        // permission check.
        TrustBadgeElement e = c_2.a(context, GroupType.LOCATION, ElementType.MAIN,
                context.getString(R.string.otb_main_data_location_title), locationDescription,
                false);
        e.a(hasLocationPermission ? UserPermissionStatus.GRANTED : UserPermissionStatus.NOT_GRANTED);
        elements.add(e);
        boolean hasMediaPermission = PermissionUtils.hasStoragePermission(context);
        String mediasDescription = context.getString(hasMediaPermission ? R.string.otb_main_data_medias_desc
                : R.string.otb_main_data_medias_desc_disabled);
        e = c_2.a(context, GroupType.STORAGE, ElementType.MAIN, context.getString(R.string.otb_main_data_medias_title), mediasDescription, false);
        e.a(PermissionUtils.hasStoragePermission(context) ? UserPermissionStatus.GRANTED : UserPermissionStatus.NOT_GRANTED);
        elements.add(e);
        // The contacts element uses the short c_2.a overload and gets no status here.
        elements.add(c_2.a(context, GroupType.CONTACTS, ElementType.MAIN));
        final boolean analyticsAvailable = MultiServiceConfig.getInstance().analyticsService.isEnabled();
        // Analytics counts as enabled only when the service is available and the user has opted
        // in. For example, available but opted out gives the disabled description and NOT_GRANTED.
        // An unavailable service also passes false to a(boolean), the same flag the activity's
        // onStateChanged passes later.
        final boolean analyticsEnabled = analyticsAvailable
                && AnalyticsSettings.getInstance().isAnalyticsEnabledByUser();

        String improvementDescription = context.getString(analyticsEnabled ?
                R.string.otb_main_data_improvement_program_desc : R.string.otb_main_data_improvement_program_desc_disabled);
        improvementElement = c_2.a(context, GroupType.IMPROVEMENT_PROGRAM, ElementType.MAIN,
                context.getString(R.string.otb_main_data_improvement_program_title), improvementDescription, false);
        improvementElement.a(analyticsAvailable);
        improvementElement.a(analyticsEnabled ? UserPermissionStatus.GRANTED : UserPermissionStatus.NOT_GRANTED);
        elements.add(improvementElement);

        boolean phoneNumberPermissionGranted = SendPhoneNumberPermissionManager.getInstance(context).hasPermission();
        String phoneNumberDescription = context.getString(phoneNumberPermissionGranted ?
                R.string.otb_send_phone_number_permission_granted_explanation : R.string.otb_send_phone_number_permission_refused_explanation);
        phoneNumberElement = c_2.a(context, GroupType.OTHER, ElementType.MAIN,
                context.getString(R.string.otb_send_phone_number_permission_title), phoneNumberDescription, true);
        phoneNumberElement.a(phoneNumberPermissionGranted ? UserPermissionStatus.GRANTED : UserPermissionStatus.NOT_GRANTED);
        elements.add(phoneNumberElement);

        elements.add(c_2.a(context, GroupType.BILLING, ElementType.USAGE));
        elements.add(c_2.a(context, GroupType.ADVERTISE, ElementType.USAGE));
        TrustBadgeElement socialInfo = c_2.a(context, GroupType.SOCIAL_INFO, ElementType.USAGE);
        // Social info is set to granted here without any permission check.
        socialInfo.a(UserPermissionStatus.GRANTED);
        elements.add(socialInfo);

        boolean hasSMSPermission = PermissionUtils.hasSmsPermission(context);
        e = c_2.a(context, GroupType.SMS, ElementType.OTHERS,
                context.getString(R.string.otb_other_data_sms_title),
                context.getString(hasSMSPermission ? R.string.otb_main_sms_desc : R.string.otb_main_sms_desc_deactivated),
                false);
        e.a(hasSMSPermission ? UserPermissionStatus.GRANTED : UserPermissionStatus.NOT_GRANTED);
        elements.add(e);
        elements.add(c_2.a(context, GroupType.PHONE, ElementType.OTHERS));
        return elements;
    }
}
