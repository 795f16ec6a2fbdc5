/*
 * Constants telling apart the identifier kinds; each carries only its name and ordinal.
 */
package com.dorbevex.android.internal.utils.tune;

/**
 * Which identifier a Tune set-up message is about.
 */
public enum IdentifierTag {
    DEVICE_ID_TAG,
    USER_ID_TAG
}
