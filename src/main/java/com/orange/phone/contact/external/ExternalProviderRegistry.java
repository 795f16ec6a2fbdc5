/*
 * Maps the contact data mime types of known messaging apps to each app's package, display label,
 * label text resource and the field that names the contact. The table is filled once in a static
 * initializer and shared through a lazily created single instance. Every lookup goes by mime type,
 * and each method handles an unknown type in its own way: an empty string, null, the passed
 * number, or no intent. ExternalProviderData.bindView uses it to decide which cards to fill and
 * how to label them.
 */
package com.orange.phone.contact.external;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

import com.orange.labs.dialler.R;

import java.util.HashMap;

public class ExternalProviderRegistry {
    /**
     * Each key is the same mime type string that is passed to its spec. The spec does not keep
     * that string, so the key is the only record of it.
     */
    private static HashMap PROVIDERS = new HashMap<String, MessagingProviderSpec>();
    private static ExternalProviderRegistry instance;

    static {
        // There are six entries. LABEL entries show the contact's label as the display name, and
        // NUMBER entries show the number.
        PROVIDERS.put("vnd.android.cursor.item/vnd.com.whatsapp.w4b.profile",
                new MessagingProviderSpec("vnd.android.cursor.item/vnd.com.whatsapp.w4b.profile", "WhatsApp Business", "com.whatsapp.w4b", ExternalMessagingProviderManager$FieldForDisplayName.LABEL, R.string.external_provider_start_whatsapp_pro));
        PROVIDERS.put("vnd.android.cursor.item/vnd.com.viber.voip.viber_number_message",
                new MessagingProviderSpec("vnd.android.cursor.item/vnd.com.viber.voip.viber_number_message", "viber", "com.viber.voip", ExternalMessagingProviderManager$FieldForDisplayName.NUMBER, R.string.external_provider_start_viber));
        PROVIDERS.put("vnd.android.cursor.item/vnd.com.whatsapp.profile",
                new MessagingProviderSpec("vnd.android.cursor.item/vnd.com.whatsapp.profile", "Whatsapp", "com.whatsapp", ExternalMessagingProviderManager$FieldForDisplayName.LABEL, R.string.external_provider_start_whatsapp));
        PROVIDERS.put("vnd.android.cursor.item/vnd.org.telegram.messenger.android.profile",
                new MessagingProviderSpec("vnd.android.cursor.item/vnd.org.telegram.messenger.android.profile", "Telegram", "org.telegram.messenger", ExternalMessagingProviderManager$FieldForDisplayName.LABEL, R.string.external_provider_start_telegram));
        PROVIDERS.put("vnd.android.cursor.item/vnd.org.thoughtcrime.securesms.contact",
                new MessagingProviderSpec("vnd.android.cursor.item/vnd.org.thoughtcrime.securesms.contact", "Signal", "org.thoughtcrime.securesms", ExternalMessagingProviderManager$FieldForDisplayName.NUMBER, R.string.external_provider_start_signal));
        PROVIDERS.put("vnd.android.cursor.item/com.google.android.apps.tachyon.phone",
                new MessagingProviderSpec("vnd.android.cursor.item/com.google.android.apps.tachyon.phone", "DUO", "com.google.android.apps.tachyon", ExternalMessagingProviderManager$FieldForDisplayName.NUMBER, R.string.external_provider_start_duo));
    }

    private ExternalProviderRegistry() {
    }

    public static ExternalProviderRegistry getInstance() {
        // Created on first use. The instance holds no state of its own, because all the data lives
        // in the static map.
        if (instance == null) {
            instance = new ExternalProviderRegistry();
        }
        return instance;
    }

    public String getPackageName(String mimetype) {
        MessagingProviderSpec messagingProviderSpec = ((MessagingProviderSpec) PROVIDERS.get(mimetype));
        // An unknown mime type gives an empty string rather than null.
        return messagingProviderSpec == null ? "" : messagingProviderSpec.packageName;
    }

    public boolean isSupported(String mimeType) {
        return PROVIDERS.containsKey(mimeType);
    }

    public String getLabel(String mimeType) {
        MessagingProviderSpec data = ((MessagingProviderSpec) PROVIDERS.get(mimeType));
        // Unlike getPackageName, an unknown mime type gives null here.
        return data == null ? null : data.label;
    }

    public String getDisplayName(String displayNumber, String label, String mimeType) {
        MessagingProviderSpec data = ((MessagingProviderSpec) PROVIDERS.get(mimeType));
        if (data == null) {
            return displayNumber;
        }
        // An unknown mime type returns the number as passed. A LABEL provider returns the label,
        // or "" when it is null. A NUMBER provider returns the number even when that is null.
        if (data.displayField == ExternalMessagingProviderManager$FieldForDisplayName.LABEL) {
            return label == null ? "" : label;
        } else {
            return displayNumber;
        }
    }

    public String getLabelText(Context context, String mimeType) {
        MessagingProviderSpec messagingProviderSpec = ((MessagingProviderSpec) PROVIDERS.get(mimeType));
        // Resolves the spec's string resource in the caller's context. An unknown type gives "".
        return messagingProviderSpec == null ? "" : context.getString(messagingProviderSpec.labelResId);
    }

    public Intent createViewIntent(String mimeType, String dataId) {
        MessagingProviderSpec data = ((MessagingProviderSpec) PROVIDERS.get(mimeType));
        if (data == null) {
            return null;
        }

        // Appends the row id to the contacts Data content URI, so dataId 42 ends the URI in "/42".
        // Setting the package limits the VIEW intent to that provider's app.
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(ContactsContract.Data.CONTENT_URI + "/" + dataId));
        intent.setPackage(data.packageName);
        return intent;
    }
}
