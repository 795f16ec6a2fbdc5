package com.orange.phone.business.alias.handle;

import android.content.Context;
import android.net.Uri;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import com.orange.incallui.AliasNormalizeCallLogItemService;
import com.orange.phone.business.alias.AliasConnectionService;
import com.orange.phone.settings.multiservice.AnonymousConfig;
import com.orange.phone.settings.multiservice.MultiServiceConfig;

/**
 * Operations to access to the Alias PhoneAccount
 */
public final class AliasPhoneAccount {
    /**
     * Compared with the component class name of a handle; renaming or moving the connection
     * service changes this value and every handle check with it.
     */
    private static final String aliasServiceClassName = AliasConnectionService.class.getName();

    /**
     * Test if the phone account handle belongs to the Alias PhoneAccount
     *
     * @param handle the handle to test
     * @return true if the handle belongs to the Alias connection service
     */
    public static boolean isAliasHandle(PhoneAccountHandle handle) {
        // Throws if the handle or its component name is null; callers must pass a handle built
        // from a component.
        return aliasServiceClassName.equals(handle.getComponentName().getClassName());
    }

    /**
     * Get the Phone Account handle for the Alias SIM
     *
     * @param context to get the handle
     * @return the handle of the Alias SIM
     */
    public static PhoneAccountHandle getAliasHandle(Context context) {
        // The account id "1" must match the id used when the Alias account is registered, or the
        // lookup finds nothing.
        return AliasConnectionService.getPhoneAccountHandle(context, "1");
    }

    /**
     * Test if the Alias SIM is enabled. A check is done on the PhoneAccount state.
     *
     * @param context to get the phone account information from the system
     * @return true if the Alias PhoneAccount exists and is enabled
     */
    public static boolean isAliasEnabled(Context context) {
        // Returns false when the telecom service is unavailable or the account was never
        // registered, not only when it is disabled.
        PhoneAccount aliasAccount = getAliasAccount(context);
        return aliasAccount != null && aliasAccount.isEnabled();
    }

    /**
     * Get the Phone Account for the Alias SIM
     *
     * @param context to get the phone account information from the system
     * @return the Phone Account of the Alias SIM
     */
    public static PhoneAccount getAliasAccount(Context context) {
        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        // Null when the system has no telecom service or no account is registered for the handle.
        return telecomManager != null ? telecomManager.getPhoneAccount(getAliasHandle(context)) : null;
    }

    /**
     * Hand the call over to the Call-Log normalization service
     *
     * @param context       the context
     * @param number        the number of the call
     * @param accountHandle related to the call
     * @param aiText        extra text passed to the service
     */
    public static void sendNormalizedCallLog(Context context, String number,
                                             PhoneAccountHandle accountHandle,
                                             String aiText) {
        // The work is deferred to the service; this method returns before normalization happens.
        AliasNormalizeCallLogItemService.normalizeLater(context, number, accountHandle, aiText);
    }
    /**
     * Normalize the given phone call URI by removing the anonymous service prefix
     *
     * @param uri tel: URI to normalize
     * @return the normalized given phone call URI
     */
    public static Uri normalizeUri(Uri uri) {
        // For a "tel:" URI this is the number without the scheme; an opaque URI with no part
        // yields null.
        String number = uri.getSchemeSpecificPart();

        if (number == null) {
            // do nothing
            return uri;
        }

        MultiServiceConfig multiServiceConfig = MultiServiceConfig.getInstance();
        if (multiServiceConfig == null) {
            // do nothing
            return uri;
        }

        AnonymousConfig anonymousConfig = multiServiceConfig.anonymousService;
        if (anonymousConfig == null) {
            // do nothing
            return uri;
        }
        // The prefix is matched literally at the start only, so a prefix occurring later in the
        // number is kept.
        String defaultState = anonymousConfig.getClirPrefix();
        if (number.startsWith(defaultState)) {
            number = number.substring(defaultState.length());
            // Rebuilds the URI with the "tel:" scheme whatever the input scheme was; the original
            // URI is returned unchanged when no prefix matches.
            uri = Uri.parse("tel:" + number);
        }

        return uri;
    }
}
