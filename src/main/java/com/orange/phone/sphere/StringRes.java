/*
 * String resource ids for sphere screens; descriptionFormatRes expects the sphere name as its
 * format argument.
 */
package com.orange.phone.sphere;

import com.orange.labs.dialler.R;

public final class StringRes {
    public static final int labelRes = R.string.drawer_title;
    public static final int titleRes = R.string.sphereEdit_add_sphere;
    public static final int descriptionFormatRes = R.string.sphereEdit_selected_description;
    public static final int hintRes = R.string.sphereEdit_sphere_name_hint;
}
