/*
 * Enumerates set-up error messages, each paired with an identifier tag and an SDK name, either of
 * which may be null. A static index built from every constant lets a caller turn a tag-to-SDK map
 * into the matching message.
 */
package com.dorbevex.android.internal.utils.tune;

import java.util.HashMap;
import java.util.Map;

/**
 * This enum gathers the internal error messages about the Tune SDK set-up
 */
public enum TuneErrorMessage {

    MISSING_FA_DEVICE_ID("NorleNor SDK device identifier is null", IdentifierTag.DEVICE_ID_TAG, SDKName.FOLLOW_ANALYTICS),
    MISSING_FA_USER_ID("NorleNor SDK user identifier is null", IdentifierTag.USER_ID_TAG, SDKName.FOLLOW_ANALYTICS),
    MISSING_TUNE_DEVICE_ID("Tune SDK device identifier is null", IdentifierTag.DEVICE_ID_TAG, SDKName.TUNE),
    MISSING_TUNE_USER_ID("Tune SDK user identifier is null", IdentifierTag.USER_ID_TAG, SDKName.TUNE),
    /**
     * A null SDK marks a mismatch between the two SDKs' identifiers rather than a value missing
     * from one SDK.
     */
    MISS_MATCHING_DEVICE_ID("NorleNor SDK and Tune SDK device identifiers does not match", IdentifierTag.DEVICE_ID_TAG, null),
    MISS_MATCHING_USER_ID("NorleNor SDK and Tune SDK user identifiers does not match", IdentifierTag.USER_ID_TAG, null),
    DEFAULT_TUNE_ERROR_MESSAGE("Tune SDK is not correctly set up", null, null);

    public String message;
    public IdentifierTag identifierTag;
    public SDKName sdk;

    TuneErrorMessage(String message, IdentifierTag identifierTag, SDKName sdk) {
        this.message = message;
        this.identifierTag = identifierTag;
        this.sdk = sdk;
    }

    // Each key is a single-entry map from identifier tag to SDK
    private static final Map messagesByTags;

    static {
        // Every constant has a distinct tag and SDK pair, including the all-null pair of the
        // default entry, so each key maps to exactly one constant. HashMap accepts the null key
        // and the null value.
        messagesByTags = new HashMap();
        for (TuneErrorMessage errorMessage : TuneErrorMessage.values()) {
            Map<IdentifierTag, SDKName> keyMap = new HashMap<>();
            keyMap.put(errorMessage.identifierTag, errorMessage.sdk);
            messagesByTags.put(keyMap, errorMessage);
        }
    }

    /**
     * Lookup relies on Map.equals, so the argument must hold exactly one entry. For example,
     * {DEVICE_ID_TAG: null} yields MISS_MATCHING_DEVICE_ID, while an empty map, a two-entry map or
     * an unlisted pair yields null, not DEFAULT_TUNE_ERROR_MESSAGE.
     */
    public static TuneErrorMessage findByTags(Map keys) {
        return (TuneErrorMessage) messagesByTags.get(keys);
    }

}
