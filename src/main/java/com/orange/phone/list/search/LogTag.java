/*
 * Holds the tag string read in the search loaders' catch blocks.
 */
package com.orange.phone.list.search;

class LogTag {
    static final String TAG;

    static {
        TAG = "M";
    }
}
