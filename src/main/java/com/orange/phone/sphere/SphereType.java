/*
 * Two unrelated groups of int constants: sphere type codes 0 to 4, and drawable ids for the call
 * button icon.
 */
package com.orange.phone.sphere;

import com.orange.labs.dialler.R;

/**
 * Kinds of sphere. The SPHERE_* values are the types of the sphere a call goes through; the
 * others are the call button icons that show which line a call will use.
 */
public final class SphereType {
    public static final int SPHERE_DEFAULT = 0;
    public static final int SPHERE_DEFAULT_ACTIVE = 1;
    public static final int SPHERE_ALIAS = 2;
    public static final int SPHERE_SIM_1 = 3;
    public static final int SPHERE_SIM_2 = 4;

    /**
     * These are drawable resource ids and are unrelated to the SPHERE_* codes above, even where
     * the names match, such as SIM_1 and SPHERE_SIM_1.
     */
    public static final int DEFAULT = R.drawable.ic_fab_call;
    public static final int DEFAULT_WIFI = R.drawable.ic_fab_call_wifi;
    public static final int DEFAULT_MULTIPLE = R.drawable.ic_switch_mobile;
    public static final int ALIAS = R.drawable.alias_sphere_icon;
    public static final int SIM_1 = R.drawable.ic_switch_sim1;
    public static final int SIM_1_WIFI = R.drawable.ic_fab_sim1_wifi;
    public static final int SIM_2 = R.drawable.ic_switch_sim2;
    public static final int SIM_2_WIFI = R.drawable.ic_fab_sim2_wifi;

    /**
     * Private, so the class serves only its constants.
     */
    private SphereType() {
    }
}
