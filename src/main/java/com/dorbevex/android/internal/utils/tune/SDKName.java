/*
 * Constants telling apart the two SDK kinds; each carries only its name and ordinal.
 */
package com.dorbevex.android.internal.utils.tune;

/**
 * Which SDK a Tune set-up message is about.
 */
public enum SDKName {
    FOLLOW_ANALYTICS,
    TUNE
}
