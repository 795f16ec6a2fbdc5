package com.orange.phone.news.whatsnew;

import java.util.List;

/** Represents an application version, along with a list of
  * {@link WhatsNewFeature} features implemented in that version.
  * Meant to be a POJO for holding parsed data.
  */
public class WhatsNewVersion {

    /** The version label. */
    private String version;

    /** Date of the version. */
    private long date;

    /** The features implemented in this version. */
    private List features;

    WhatsNewVersion(String version, long date, List features) {
        this.version = version;
        this.date = date;
        this.features = features;
    }

    public long getDate() {
        return date;
    }

    List getFeatures() {
        return features;
    }

    public String getVersionName() {
        return version;
    }
}
