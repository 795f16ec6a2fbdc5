package com.orange.phone.news.whatsnew;

/** Represents a feature present in an application version. The
  * {@code scope} indicates what the feature applies to.
  * {@code stringRes} is the string to display in the
  * "What's New" screen to describe the feature.
  */
public class WhatsNewFeature {

    /** What this feature applies to */
    private Scope scope;

    /** The string to display to explain this feature. */
    private int stringRes;

    WhatsNewFeature(Scope scope,
                    int stringRes) {
        this.scope = scope;
        this.stringRes = stringRes;
    }

    /** The string resource identifier produced from this feature's string. */
    int getStringRes() {
        return stringRes;
    }

    Scope getScope() {
        return scope;
    }

    /**
     * Scope a feature applies to. The ordinal is the integer stored as "s" in the JSON.
     */
    public enum Scope {

        ALL,
        ORANGE_SA,
        PRIMEZONE,
        MEA;

        private static final Scope[] scopes = Scope.values();
        private static final int scopeCount = Scope.values().length;

        public static Scope fromIndex(int value) {
            // Wraps out-of-range indexes, e.g. 5 % 4 = 1 gives ORANGE_SA. A negative value still
            // throws.
            return scopes[value % scopeCount];
        }
    }
}
