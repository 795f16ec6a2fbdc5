/*
 * Holds the leading icon, summary, trailing icon and switch views of one preference row, found by
 * id once when the holder is built; HeaderAdapter looks up the title views again on each bind.
 */
package com.orange.phone.settings.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.orange.phone.q0.IdRes;
import com.orange.phone.widget.SwitchView;

public class ItemViewHolder extends RecyclerView.ViewHolder {
    ImageView iconView;
    TextView  summaryView;
    ImageView trailingIconView;
    SwitchView switchView;

    ItemViewHolder(View itemView) {
        super(itemView);
        iconView = itemView.findViewById(IdRes.item_icon);
        summaryView = itemView.findViewById(IdRes.item_summary);
        trailingIconView = itemView.findViewById(IdRes.item_trailing_icon);
        switchView = itemView.findViewById(IdRes.item_switch);
    }
}
