package com.orange.phone.news.whatsnew;

/**
 * Scope a feature applies to. The ordinal is the integer stored as "s" in the JSON.
 */
public enum WhatsNewFeature$Scope {

    ALL,
    ORANGE_SA,
    PRIMEZONE,
    MEA;

    private static final WhatsNewFeature$Scope[] scopes = WhatsNewFeature$Scope.values();
    private static final int scopeCount = WhatsNewFeature$Scope.values().length;

    public static WhatsNewFeature$Scope fromIndex(int value) {
        // Wraps out-of-range indexes, e.g. 5 % 4 = 1 gives ORANGE_SA. A negative value still
        // throws.
        return scopes[value % scopeCount];
    }
}
