package com.orange.phone.news.whatsnew;

/** Represents a feature present in an application version. The
  * {@code scope} indicates what the feature applies to.
  * {@code stringRes} is the string to display in the
  * "What's New" screen to describe the feature.
  */
public class WhatsNewFeature {

    /** What this feature applies to */
    private WhatsNewFeature$Scope scope;

    /** The string to display to explain this feature. */
    private int stringRes;

    WhatsNewFeature(WhatsNewFeature$Scope scope,
                    int stringRes) {
        this.scope = scope;
        this.stringRes = stringRes;
    }

    /** The string resource identifier produced from this feature's string. */
    int getStringRes() {
        return stringRes;
    }

    WhatsNewFeature$Scope getScope() {
        return scope;
    }
}
