/*
 * Picks which value getDisplayName returns: the number or the label.
 */
package com.orange.phone.contact.external;

public enum ExternalMessagingProviderManager$FieldForDisplayName {
    NUMBER,
    LABEL
}
