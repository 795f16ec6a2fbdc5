/*
 * Re-exports R.layout ids for dialogs, popups, preference screens and widgets, to pass to
 * LayoutInflater.inflate or setContentView.
 */
package com.orange.phone.q0;

import com.orange.labs.dialler.R;

/**
 * Layouts of the dialogs, popups, preference screens and widgets.
 */
public final class LayoutIds2 {
    public static final int actionBarCustomView = R.layout.action_bar_custom_view;
    public static final int activity_fragment_preference = R.layout.activity_fragment_preference;
    public static final int activity_header_preference = R.layout.activity_header_preference;
    public static final int bubbleLayout = R.layout.bubble_layout;
    /**
     * Some field names differ from their layouts: dialogLayout is dialog2, listItem is
     * dialog_list_item and popupLayout is od_popup.
     */
    public static final int dialogLayout = R.layout.dialog2;
    public static final int listItem = R.layout.dialog_list_item;
    public static final int onboardingAnimatedCircle = R.layout.onboarding_animated_circle;
    public static final int popupLayout = R.layout.od_popup;
    public static final int preference_banner = R.layout.preference_banner;
    public static final int preference_item = R.layout.preference_item;
    public static final int textInputLayout = R.layout.text_input_layout;
}
