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
}
