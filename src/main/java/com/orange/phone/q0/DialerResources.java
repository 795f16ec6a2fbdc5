/*
 * Re-exports three R.string ids; each is a resource id to resolve with getString, not the text
 * itself.
 */
package com.orange.phone.q0;

import com.orange.labs.dialler.R;

/**
 * Strings that the widgets and avatars show.
 */
public final class DialerResources {
    public static final int copiedMessage = R.string.copiedMessage;
    public static final int default_title = R.string.default_title;
    public static final int privateNumber = R.string.privateNumber;
}
