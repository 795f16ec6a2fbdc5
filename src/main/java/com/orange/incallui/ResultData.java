/*
 * Mutable holder that ResultDataLoader creates from the call and CallerInfoAsyncQuery fills in
 * place. Fields that nothing set stay null, false or zero.
 */
package com.orange.incallui;

import android.graphics.drawable.Drawable;
import android.net.Uri;

/**
 * What is known of the other party of a call: first from the call itself, then from the
 * contacts lookup of its number.
 */
public class ResultData {
    public String number;
    public String displayName;
    /** Name to show when the contacts have none, such as the caller name given by the network. */
    public String fallbackName;
    public String reverseName;
    public String networkName;
    /** Second line under the name, such as the phone type label. */
    public String subtitle;
    public Uri lookupUri;
    public String lookupKey;
    /**
     * 0 until a contact row is read.
     */
    public long contactId;
    /** True once the number was found in the contacts. */
    public boolean unidentified;
    public int drawableRes;
    public boolean hasPhotoDrawable;
    public Drawable photoDrawable;
    public Uri photoUri;

    @Override
    public String toString() {
        // For logs, unidentified is printed under the name found, and the names and photo are left
        // out.
        return "ResultData{number=" + number + ", contactId=" + contactId + ", found=" + unidentified + "}";
    }
}
