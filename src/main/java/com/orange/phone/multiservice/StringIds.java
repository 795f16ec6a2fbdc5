/*
 * String resource ids kept as fixed int constants; MultiserviceSettings reads one as a default.
 */
package com.orange.phone.multiservice;

public final class StringIds {
    public static final int CONTENT_STRING = 2131886596;
    public static final int TITLE_STRING = 2131886784;
}
