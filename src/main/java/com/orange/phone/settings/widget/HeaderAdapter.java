/*
 * Binds a list of SettingsItem objects to rows inflated from one layout, for a RecyclerView owned
 * by OD_HeaderPreferenceActivity. For each position, bindItem sets the title view, summary, icons,
 * switch and enabled state from the item's subtype and fields. It also stores the item as the
 * row's tag, which the activity's itemClickListener reads back on click. Each bind ends with the
 * activity's onItemBound hook, so subclasses can adjust a row after the defaults are applied.
 */
package com.orange.phone.settings.widget;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.orange.phone.q0.ColorRes;
import com.orange.phone.q0.IdRes;
import com.orange.phone.q0.LayoutIds2;

import java.util.List;

/**
 * Adapter for the settings items of an {@link OD_HeaderPreferenceActivity}.
 */
class HeaderAdapter extends RecyclerView.Adapter {
    final OD_HeaderPreferenceActivity activity;
    /**
     * The same list that populateList filled and passed to onListReady; later changes to it show
     * only after refreshAdapter or a new populateList.
     */
    List items;

    HeaderAdapter(OD_HeaderPreferenceActivity activity, List items) {
        super();
        this.activity = activity;
        this.items = items;

        setHasStableIds(true);
    }

    public void bindItem(ItemViewHolder holder, int position) {
        SettingsItem item = (SettingsItem) items.get(position);
        View view = holder.itemView;
        view.setTag(item);

        // A ChoiceItem's current value is the default summary; it is replaced below only when
        // summaryResId or summary is set, and the ChoiceItem constructor sets neither.
        String summary = null;
        if (item instanceof ChoiceItem) {
            summary = ((ChoiceItem) item).getValue();
        }

        if (item instanceof IconItem) {
            holder.iconView.setImageResource(((IconItem) item).iconResId2);
            holder.iconView.setVisibility(View.VISIBLE);
        } else {
            holder.iconView.setVisibility(View.GONE);
        }

        // -1 is the unset default, so only items given an id change the view id; the long is
        // narrowed to int here.
        if (item.id != -1) {
            view.setId((int) item.id);
        }

        view.setEnabled(true);
        TextView titleView;
        // Exactly one of the three title views is chosen and the other two are hidden, since a
        // recycled row may have shown any of them.
        if (item instanceof SectionHeaderItem) {
            titleView = view.findViewById(IdRes.section_title);
            view.findViewById(IdRes.item_title).setVisibility(View.GONE);
            view.findViewById(IdRes.item_title_alt).setVisibility(View.GONE);
            view.setEnabled(false);
        } else if (!item.altLayout) {
            titleView = view.findViewById(IdRes.item_title);
            view.findViewById(IdRes.section_title).setVisibility(View.GONE);
            view.findViewById(IdRes.item_title_alt).setVisibility(View.GONE);
        } else {
            titleView = view.findViewById(IdRes.item_title_alt);
            view.findViewById(IdRes.section_title).setVisibility(View.GONE);
            view.findViewById(IdRes.item_title).setVisibility(View.GONE);
        }
        // A string resource wins over literal title text; with neither, the chosen title view is
        // hidden.
        if (item.titleResId != 0) {
            titleView.setText(activity.getString(item.titleResId));
            titleView.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(item.title)) {
            titleView.setText(item.title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        if (item.summaryResId != 0) {
            summary = activity.getString(item.summaryResId);
        } else if (!TextUtils.isEmpty(item.summary)) {
            summary = item.summary.toString();
        }
        if (!TextUtils.isEmpty(summary)) {
            holder.summaryView.setText(summary);
            holder.summaryView.setVisibility(View.VISIBLE);
            // -1 means no colour was set and gives the default summary colour; ChoiceItem sets its
            // own colour in its constructor.
            if (item.textColor != -1) {
                holder.summaryView.setTextColor(activity.getColor(item.textColor));
            } else {
                holder.summaryView.setTextColor(activity.getColor(ColorRes.summary_text));
            }
        } else {
            holder.summaryView.setVisibility(View.GONE);
        }

        if (item.iconResId != -1) {
            holder.trailingIconView.setImageResource(item.iconResId);
            holder.trailingIconView.setVisibility(View.VISIBLE);
        } else {
            holder.trailingIconView.setVisibility(View.GONE);
        }

        // Bind setting to switch view. Note that binding has to take place *before*
        // adding the View item's listener.
        if (item instanceof SwitchItem) {
            SwitchItem sw = (SwitchItem) item;

            holder.switchView.setVisibility(View.VISIBLE);
            // Removing the listener first keeps any checked-state change made while binding the
            // recycled switch from reaching switchListener and calling onItemClick.
            holder.switchView.setOnCheckedChangeListener(null);
            holder.switchView.bindSetting(sw.getSetting());
            // Boxed as a Long, the type switchListener casts the tag back to.
            holder.switchView.setTag(item.id);
            holder.switchView.setOnCheckedChangeListener(activity.switchListener);
        } else {
            holder.switchView.setVisibility(View.GONE);
            holder.switchView.setTag(null);
        }

        // Disabled rows fade to 40% opacity and get no click listener from here.
        if (item.disabled) {
            view.setAlpha(0.4f);
            view.setEnabled(false);
        } else {
            view.setAlpha(1.0f);
            view.setEnabled(true);
            view.setOnClickListener(activity.itemClickListener);
        }
        activity.onItemBound(item.id, holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        return new ItemViewHolder(inflater.inflate(LayoutIds2.preference_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return ((SettingsItem) items.get(position)).id;
    }
}
