/*
 * A settings row offering a fixed list of string choices. HeaderAdapter shows its current value as
 * the row summary, and showChoiceDialog lists the choices, tells the listener about a new pick and
 * then stores it through setValue.
 */
package com.orange.phone.settings.widget;

import com.orange.phone.q0.ColorRes;

public class ChoiceItem extends SettingsItem {
    private final String summary2;
    private final ChoiceListener listener;
    private final String[] choices;
    private String value;


    public ChoiceItem(int id, int titleResId, String summary, String[] choices, String value, ChoiceListener listener) {
        this.id = id;
        this.titleResId = titleResId;
        // Kept apart from SettingsItem.summary, so it becomes the dialog message and not the row's
        // summary text.
        this.summary2 = summary;
        this.choices = choices;
        this.textColor = ColorRes.choice_summary_text;
        this.value = value;
        this.listener = listener;
    }

    String getValue() {
        return value;
    }

    public ChoiceListener getListener() {
        return listener;
    }

    public String getSummary() {
        return summary2;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public String[] getChoices() {
        return choices;
    }

    void setValue(String value) {
        this.value = value;
    }
}
