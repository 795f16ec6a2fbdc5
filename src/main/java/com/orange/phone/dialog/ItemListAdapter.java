/*
 * Adapter that fills a dialog's option list in one of two modes chosen by the constructor. Primary
 * mode shows CheckableItem rows with a radio button or a checkbox. Secondary mode shows String or
 * IconTextItem rows with neither control. getCount, getItem and getView all read whichever list
 * useSecondaryItems selects. Each row gets a SelectionClickListener once, when inflated, and its
 * position is stored under IdRes.itemPosition on every bind.
 */
package com.orange.phone.dialog;

import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.orange.phone.q0.IdRes;
import com.orange.phone.q0.LayoutIds2;
import com.orange.phone.util.TextDirectionUtils;

import java.util.List;

class ItemListAdapter extends BaseAdapter {

    /**
     * List of CheckableItem used in primary mode; getItems and getCheckedPosition read it whatever
     * the mode, and it stays null in secondary mode.
     */
    List items;
    private List secondaryItems;
    boolean checkable = false;
    boolean useSecondaryItems = false;
    /**
     * When non-null, both the radio and checkbox tints are set to this one color for all states;
     * it is always null in secondary mode.
     */
    private final Integer tintColor;
    private boolean accessibilityEnabled = false;
    IndexListener listener;

    /**
     * Primary-mode constructor: items must hold CheckableItem objects, since getView and
     * getCheckedPosition cast them.
     */
    ItemListAdapter(List items, boolean checkable, Integer tintColor, boolean accessibilityEnabled) {
        this.items = items;
        this.checkable = checkable;
        this.tintColor = tintColor;
        this.accessibilityEnabled = accessibilityEnabled;
    }

    @Override
    public int getCount() {
        return (useSecondaryItems ? secondaryItems : items).size();
    }

    @Override
    public Object getItem(int position) {
        return (useSecondaryItems ? secondaryItems : items).get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View line = convertView;
        String label = "";

        // A recycled row already carries its click listener, so the listener is attached only when
        // a new row is inflated.
        if (line == null) {
            line = View.inflate(parent.getContext(), LayoutIds2.listItem, null);
            line.findViewById(IdRes.itemRow).setOnClickListener(new SelectionClickListener(this));
        }

        CompoundButton radio = (CompoundButton) line.findViewById(IdRes.itemRadio);
        CompoundButton checkbox = (CompoundButton) line.findViewById(IdRes.itemCheckbox);
        ImageView uncheckedSpacer = (ImageView) line.findViewById(IdRes.itemImage);
        TextView tittleTextView = (TextView) line.findViewById(IdRes.itemTitle);
        TextView subtitle = (TextView) line.findViewById(IdRes.itemSubtitle);
        ImageView itemIcon = (ImageView) line.findViewById(IdRes.itemIcon);
        TextView detail = (TextView) line.findViewById(IdRes.itemDetail);

        if (tintColor != null) {
            tintButtons(radio, checkbox);
        }
        if (useSecondaryItems) {
            radio.setVisibility(View.GONE);
            checkbox.setVisibility(View.GONE);
            // String rows set only the title. IconTextItem rows also show their icon in the
            // itemImage view, and the subtitle if it is non-null. Any other type leaves label
            // empty, so the title is not set.
            if (secondaryItems.get(position) instanceof String) {
                label = (String) secondaryItems.get(position);
                subtitle.setVisibility(View.GONE);
            } else if (secondaryItems.get(position) instanceof IconTextItem) {
                IconTextItem iconTextItem = (IconTextItem) secondaryItems.get(position);
                label = iconTextItem.title;
                uncheckedSpacer.setVisibility(View.VISIBLE);
                uncheckedSpacer.setImageDrawable(iconTextItem.icon);
                if (iconTextItem.subtitle != null) {
                    subtitle.setVisibility(View.VISIBLE);
                    subtitle.setText(iconTextItem.subtitle);
                } else {
                    subtitle.setVisibility(View.GONE);
                }
            }
        } else {
            CheckableItem item = (CheckableItem) items.get(position);

            // checkable picks the radio button, otherwise the checkbox; the shown control reflects
            // item.checked and the other is hidden.
            if (checkable) {
                radio.setVisibility(View.VISIBLE);
                checkbox.setVisibility(View.GONE);
                radio.setChecked(item.checked);
            } else {
                radio.setVisibility(View.GONE);
                checkbox.setVisibility(View.VISIBLE);
                checkbox.setChecked(item.checked);
            }
            // -1 is the no-icon marker from CheckableItem's constructor.
            if (item.iconResId != -1) {
                itemIcon.setImageResource(item.iconResId);
                itemIcon.setVisibility(View.VISIBLE);
            } else {
                itemIcon.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(item.detail)) {
                detail.setText(item.detail);
                detail.setVisibility(View.VISIBLE);
            } else {
                detail.setVisibility(View.GONE);
            }

            label = item.label;
            if (TextUtils.isEmpty(item.description)) {
                subtitle.setVisibility(View.GONE);
            } else {
                subtitle.setText(item.description);
                subtitle.setVisibility(View.VISIBLE);
            }
        }
        // An empty or null label skips setting the title; with accessibility on, the text
        // direction is also aligned to the label's content.
        if (!TextUtils.isEmpty(label)) {
            tittleTextView.setText(label);
            if (accessibilityEnabled) {
                TextDirectionUtils.setAlignedTextDirection(tittleTextView, label);
            }
        }

        // The position tag lets code holding the row view recover which item it shows.
        line.setTag(IdRes.itemPosition, position);
        return line;
    }

    /**
     * Uses the one tint color for every state of each button passed in.
     */
    private void tintButtons(final CompoundButton... buttons) {
        for (CompoundButton button : buttons) {
            button.setButtonTintList(ColorStateList.valueOf(tintColor));
        }
    }

    public List getItems() {
        return items;
    }

    /**
     * Returns the index of the first checked item, or -1 when none is checked or the list is
     * empty. For example, checked flags false, true, true give 1.
     */
    public int getCheckedPosition() {
        for (int i = 0; i < items.size(); i++) {
            if (((CheckableItem) items.get(i)).checked) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Secondary-mode constructor: rows are Strings or IconTextItems, no controls are shown and
     * tinting is off.
     */
    ItemListAdapter(List secondaryItems, boolean accessibilityEnabled, IndexListener listener) {
        this.secondaryItems = secondaryItems;
        this.useSecondaryItems = true;
        this.listener = listener;
        this.tintColor = null;
        this.accessibilityEnabled = accessibilityEnabled;
    }
}
