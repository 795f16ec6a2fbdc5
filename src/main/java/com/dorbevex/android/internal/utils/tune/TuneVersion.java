/*
 * Lists the supported SDK versions; toString gives each one's dotted version string, such as
 * "6.1.1".
 */
package com.dorbevex.android.internal.utils.tune;

/**
 * This enum lists Tune versions
 */
public enum TuneVersion {

    VERSION_5("5.3.0"),
    VERSION_6("6.1.1");

    public String name;

    TuneVersion(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

}
