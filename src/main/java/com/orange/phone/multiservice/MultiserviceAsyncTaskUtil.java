/*
 * Holds only the Tasks enum, whose three constants are the names under which the lookups are
 * queued.
 */
package com.orange.phone.multiservice;

/**
 * Names of the background Multiservice lookups, under which they are queued.
 */
final class MultiserviceAsyncTaskUtil {

    /* package */ enum Tasks {

    /**
     * Kinds of background Multiservice lookups.
     */
    GET_SPAM_STATUS,
    GET_PREMIUM,
    GET_REVERSE

    }
}
