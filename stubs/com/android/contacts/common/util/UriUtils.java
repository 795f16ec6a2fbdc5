/*
 * Stand-in for the platform contacts library's Uri helpers (outside code that no registry serves).
 */
package com.android.contacts.common.util;

import android.net.Uri;

public class UriUtils {
    public static String uriToString(Uri uri) {
        return uri == null ? null : uri.toString();
    }

    public static Uri parseUriOrNull(String uriString) {
        return uriString == null ? null : Uri.parse(uriString);
    }

    /**
     * A contact lookup uri whose lookup key is "encoded": a contact the uri itself describes
     * (from a directory or a number), which the contacts database does not hold.
     */
    public static boolean isEncodedContactUri(Uri uri) {
        if (uri == null) {
            return false;
        }
        String lastPathSegment = uri.getLastPathSegment();
        return "encoded".equals(lastPathSegment);
    }

    /**
     * The lookup key of a contact lookup uri (.../contacts/lookup/KEY[/ID]), or null for another
     * uri.
     */
    public static String getLookupKeyFromUri(Uri lookupUri) {
        if (lookupUri == null || isEncodedContactUri(lookupUri)) {
            return null;
        }
        java.util.List<String> segments = lookupUri.getPathSegments();
        int index = segments.indexOf("lookup");
        return index >= 0 && segments.size() > index + 1 ? segments.get(index + 1) : null;
    }
}
