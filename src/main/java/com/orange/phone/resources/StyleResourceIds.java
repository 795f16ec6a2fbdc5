package com.orange.phone.resources;

import com.orange.labs.dialler.R;

/**
 * Android style resource ids of the second number screens. The numeric values are pinned to these
 * styles in res/values/public.xml.
 */
public final class StyleResourceIds {

    public static final int currentStepTextAppearance = 2131951890;

    public static final int dialogTheme = 2131951926;

    public static final int pastStepTextAppearance = 2131951930;

    public static final int progressDialogStyle = R.style.AliasProgressDialog;
}
