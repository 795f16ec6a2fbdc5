/*
 * Defines a lookup from a phone number to a display name, or null.
 */
package com.orange.phone.calllog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface EmptyStateHelper {
    @Nullable
    String lookupDisplayName(@NonNull String number);
}
