/*
 * Declares the alias web-service commands, each of which returns an AliasHttpResponse instead of
 * throwing. init must run first to supply the context, base URL and timeout source.
 */
package com.orange.phone.business.alias.api;

import android.content.Context;

import com.orange.phone.contact.ContactId;

public interface AliasService {

    void init(Context context, String baseUrl, ApiTimeoutProvider timeoutProvider);

    AliasHttpResponse authenticateMobile(ContactId formattedMobile, String langCode, int apiTimeout);

    AliasHttpResponse validateMobileNumber(String otpCode);

    AliasHttpResponse checkStatus();

    AliasHttpResponse declareAliasNumber(ContactId aliasNumber);

    AliasHttpResponse validateAliasNumber(ContactId aliasNumber, String pinCode);

    AliasHttpResponse registerForNotification(String applicationId, String platform, String notifyToken);

    AliasHttpResponse deleteAliasNumber(ContactId aliasNumber);

    /**
     * AliasApiClient treats a timeout of -1 as a request to use the provider's value.
     */
    AliasHttpResponse placeCall(ContactId aliasNumber, ContactId calledNumber, int timeout);
}
