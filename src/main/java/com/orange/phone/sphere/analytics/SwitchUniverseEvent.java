package com.orange.phone.sphere.analytics;

import com.orange.phone.analytics.Tag;

/**
 * Every instance is reported under the "select_content" category.
 */
class SwitchUniverseEvent extends Tag.Event {
    /** The sphere event which occurs when the user switches from a sphere to another one */
    static Tag.Event SWITCH_UNIVERSE = new SwitchUniverseEvent("switch_universe");

    public SwitchUniverseEvent(String action) {
        super(action, "select_content");
    }
}
