/*
 * Adapter for the report list. It shows one row per reported number with an icon for its main spam
 * category, or a single empty-state row when the list is empty. Removing a row withdraws the
 * user's spam report through SpamApi and drops the row locally.
 */
package com.orange.phone.settings.block;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.orange.labs.dialler.R;
import com.orange.phone.multiservice.MultiServiceAccount;
import com.orange.phone.multiservice.NumberInfoManager;
import com.orange.phone.spam.SpamApi;
import com.orange.phone.spam.SpamResources;
import com.orange.phone.util.SimInfo;

import java.util.List;

class SpammedListAdapter extends BlockedAndSpamAdapter {

    SpammedListAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    protected void bindItemView(View itemView, BlockedItem item) {
        ImageView spamStatusIcon = itemView.findViewById(R.id.spammedItem_spamStatusIcon);

        // The icon appears only for items flagged as spam whose category has an icon; missing spam
        // info or a -1 resource hides it.
        if (item.getSpamInfo() != null && item.getSpamInfo().isSpam) {
            int resId = SpamResources.getCategoryIcon(item.getSpamInfo().mainSpamType);
            if (-1 != resId) {
                spamStatusIcon.setVisibility(View.VISIBLE);
                spamStatusIcon.setImageResource(resId);
            } else {
                spamStatusIcon.setVisibility(View.GONE);
            }
        } else {
            spamStatusIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater =
                (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // view types: 1 = empty view, 0 = item
        if (viewType == 1) {
            final View emptyView = inflateView(layoutInflater, R.layout.recycler_activity_emptyview, parent);
            EmptyViewHolder viewHolder = new EmptyViewHolder(emptyView,
                    R.string.settingsControlCalls_communityReport_communityList_emptyScreen_summary,
                    R.drawable.ic_empty_reportlist);
            //let the emptyView to fill remaining space
            emptyView.setMinimumHeight(parent.getMeasuredHeight());
            return viewHolder;
        } else {
            final View itemView = inflateView(layoutInflater, R.layout.spammed_list_item, parent);
            return new BlockedItemViewHolder(itemView);
        }
    }

    @Override
    BlockedItem getItem(int position) {
        // Positions map directly to items, since there is no header row.
        return (BlockedItem) items.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 of an empty list is the empty view; 0 items gives a count of 1 with that
        // single empty row.
        if (0 == position && items.isEmpty()) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        int itemCount = items.size();
        if (0 == itemCount) {
            itemCount = 1;
        }
        return itemCount;

    }

    @Override
    protected void onRemoveClicked(final BlockedItem item) {
        String number = item.getNumber();
        if (!TextUtils.isEmpty(number)) {
            // The report is withdrawn for the normalized number using the preferred SIM, tagged
            // with "FROM_BLACKLIST".
            MultiServiceAccount msaToRemove = NumberInfoManager.getInstance(context).getNormalizedNumber(number);
            SimInfo preferredSim = new SimInfo(context);

            SpamApi.removeSpamReview(context, msaToRemove, preferredSim, "FROM_BLACKLIST");
        }

        // The row is removed locally right away, even when the number is empty and no report was
        // withdrawn.
        items.remove(item);
        notifyDataSetChanged();
    }

}
