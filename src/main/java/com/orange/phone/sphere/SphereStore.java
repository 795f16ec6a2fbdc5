package com.orange.phone.sphere;

import android.telecom.PhoneAccountHandle;

import com.orange.phone.themes.EmbeddedThemeListener;

import java.util.Arrays;
import java.util.List;

public interface SphereStore extends EmbeddedThemeListener, Sphere {

    /**
     * Reserved ids that must not be used for user-created spheres.
     */
    List<String> SPECIAL_KEYS = Arrays.asList("empty", "alias", "default", "sim_1", "sim_2");

    /**
     * Add a new sphere.
     *
     * @param id2              - ID for the new sphere
     * @param accounts         - PhoneAccountHandle list for the new sphere
     * @param icons            - Icon list, one per account of the same index
     * @param sortOrder        - Order in the list
     * @param tintIndex        - Theme index (same as color index)
     * @param icon             - Icon index (icon_i)
     * @param origId2          - ID for the DND template to use as initial state
     * @param enable           - default status (enabled)
     */
    void addSphere(
            final String id2,
            final List<PhoneAccountHandle> accounts,
            final List<Integer> icons,
            final int sortOrder,
            final int tintIndex,
            final int icon,
            final String origId2,
            final boolean enable);

    /**
     * Enable or disable all spheres
     *
     * @param active true to enable
     */
    void setActive(final boolean active);

    /**
     * Remove sphere(s) identified with their ids
     *
     * @param ids sphere ids
     */
    void removeSpheres(String... ids);

    /**
     * Check if a sphere exists.
     *
     * @param id2 - ID of the sphere
     * @return true if the sphere exists
     */
    boolean hasSphere(String id2);

    /**
     * Look up Sphere name from its corresponding id
     *
     * @param sphereId2 sphere id
     * @return String corresponding name
     */
    String lookupName(String sphereId2);

    /**
     * Get current sphere used by this store
     *
     * @return current sphere
     */
    Sphere getCurrentSphere();

    /**
     * Return the order of a sphere
     *
     * @param sphereId sphere id
     * @return int sphere order number
     */
    int findIndex(String sphereId);
}
