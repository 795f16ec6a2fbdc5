/*
 * Toggles a trust badge element between collapsed and expanded on click. The icon's tag holds the
 * state, "more" meaning collapsed and "less" expanded, so the tag must be set before the first
 * click. Each click first reports the tap to the badge manager's event listener, then swaps the
 * icon, expands or collapses the views through the view helper and updates the title's spoken
 * description.
 */
package com.orange.essentials.otb.ui.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.orange.essentials.otb.Drawables;
import com.orange.essentials.otb.Strings;
import com.orange.essentials.otb.event.EventType;
import com.orange.essentials.otb.manager.TrustBadgeManager;
import com.orange.essentials.otb.model.TrustBadgeElement;

class TrustBadgeClickListener implements View.OnClickListener {
    final ViewHelper helper;
    final TrustBadgeElement element;
    final ImageView icon;
    final Context context;
    final TextView summaryView;
    final View detailView;
    final TextView titleView;

    TrustBadgeClickListener(ViewHelper viewHelper, TrustBadgeElement trustBadgeElement,
                            ImageView imageView, Context context, TextView textView,
                            View view, TextView textView2) {
        this.helper = viewHelper;
        this.element = trustBadgeElement;
        this.icon = imageView;
        this.context = context;
        this.summaryView = textView;
        this.detailView = view;
        this.titleView = textView2;
    }

    @Override
    public void onClick(View v) {
        TrustBadgeManager.INSTANCE.getEventListener().onEvent(EventType.TRUSTBADGE_ELEMENT_TAPPED, this.element);
        // Any tag other than "more" takes the collapse path.
        if (this.icon.getTag().equals("more")) {
            this.icon.setImageDrawable(this.context.getResources().getDrawable(Drawables.collapse_icon));
            this.icon.setTag("less");
            this.helper.expand(this.summaryView, this.detailView);
            // The description is rebuilt from the title text each time, so a title "Camera"
            // becomes "Camera" plus two spaces plus the expanded string.
            this.titleView.setContentDescription(this.titleView.getText() + "  " + this.context.getString(Strings.expanded));
            return;
        }
        this.icon.setImageDrawable(this.context.getResources().getDrawable(Drawables.expand_icon));
        this.icon.setTag("more");
        this.helper.collapse(this.summaryView);
        this.titleView.setContentDescription(this.titleView.getText() + "  " + this.context.getString(Strings.collapsed));
    }
}
