/*
 * Holds one registry entry: the app label, the package, the field used for the display name and
 * the label text resource. The mime type argument is not stored, because the registry's map key
 * carries it.
 */
package com.orange.phone.contact.external;

public class MessagingProviderSpec {
    String label;
    String packageName;
    ExternalMessagingProviderManager$FieldForDisplayName displayField;
    int labelResId;

    MessagingProviderSpec(String mimeType, String label, String packageName, ExternalMessagingProviderManager$FieldForDisplayName displayField, int labelResId) {
        this.label = label;
        this.packageName = packageName;
        this.displayField = displayField;
        this.labelResId = labelResId;
    }
}
