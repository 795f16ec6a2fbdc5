package com.orange.phone.sphere.analytics;

import android.content.Context;
import android.os.Bundle;

import com.orange.phone.analytics.Analytics;
import com.orange.phone.sphere.SphereManager;

/**
 * Helpers that put sphere info in {@link Bundle} objects and track sphere switches.
 */
public final class SphereBundles {

    /**
     * Create a {@link Bundle} associating the current sphere to key "sphere".
     * @see #putSphere(Bundle, String)
     */
    public static Bundle newBundle() {
        Bundle bundle = new Bundle();
        // Reads the current sphere id at call time, so the bundle does not follow later switches.
        return putCurrentSphere(bundle);
    }

    /**
     * Put the current sphere info in the bundle passed as parameter for key "sphere".
     *
     * @see #putSphere(Bundle, String)
     */
    public static Bundle putCurrentSphere(Bundle bundle) {
        return putSphere(bundle, SphereManager.getInstance().getId2());
    }

    /**
     * Create a {@code Bundle} that associates a sphere id to key "sphere".
     * @param sphereId the id to put in the {@code Bundle}
     * @see #putSphere(Bundle, String)
     */
    public static Bundle newSphereBundle(String sphereId) {
        Bundle bundle = new Bundle();
        return putSphere(bundle, sphereId);
    }

    /**
     * Put the sphere id param in the bundle passed as parameter for key "sphere".
     * @param bundle the bundle where to write the sphere information
     * @param id the id of the sphere to write in the bundle
     * @return the bundle passed as param
     */
    public static Bundle putSphere(Bundle bundle, String id) {
        // Overwrites any value already stored under "sphere".
        bundle.putString("sphere", id);
        return bundle;
    }

    /**
     * Sends one "switch_universe" event with the "from" and "to" sphere ids.
     */
    public static void trackSwitch(Context context, String from, String to) {
        Bundle bundle = new Bundle();
        bundle.putString("from", from);
        bundle.putString("to", to);
        Analytics.getInstance().trackEvent(context, SwitchUniverseEvent.SWITCH_UNIVERSE, bundle);
    }
}
