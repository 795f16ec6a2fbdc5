/*
 * Adapter behind the blocked list. Position 0 is always the header with the block-number,
 * block-country and other-countries controls. It is followed by either a single empty-state row or
 * one row per item. Rows are section labels, country rows, or numbers with a cause caption. A
 * row's remove button opens a confirmation and, once BlockingDialogs reports back, removes the row
 * locally.
 */
package com.orange.phone.settings.block;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.orange.labs.dialler.R;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.blocking.BlockResultListener;
import com.orange.phone.blocking.BlockingDialogs;
import com.orange.phone.dialog.ConfirmListener;
import com.orange.phone.dialog.DialogBuilder;
import com.orange.phone.settings.UserSettingsManager;
import com.orange.phone.util.PhoneNumberFormatter;
import com.orange.phone.util.PhoneRegionUtils;

import java.util.List;
import java.util.Locale;

class BlockedListAdapter extends BlockedAndSpamAdapter {
    /**
     * Header height plus a fixed 100, recorded when the header holder is created and subtracted
     * from the empty view's height. It stays 0 if no header has been created yet.
     */
    private int itemHeaderHeight;

    private View.OnClickListener blockNumberListener;
    private View.OnClickListener blockCountryListener;

    BlockedListAdapter(Context context, List list, View.OnClickListener blockNumberListener,
                       View.OnClickListener blockCountryListener) {
        super(context, list);
        this.blockNumberListener = blockNumberListener;
        this.blockCountryListener = blockCountryListener;
    }

    /**
     * Shifts by one for the header, so adapter position 1 maps to items[0]; position 0 would index
     * -1.
     */
    @Override
    BlockedItem getItem(int position) {
        // the header takes position 0
        return (BlockedItem) items.get((position - 1));
    }

    /**
     * Blocked rows need no extra binding here; onBindViewHolder sets the cause caption itself.
     */
    @Override
    void bindItemView(View itemView, BlockedItem item) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater =
                (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // view types: 2 = header, 1 = empty view, 0 = item
        if (viewType == 2) {
            View itemView = inflateView(layoutInflater, R.layout.blocked_list_activity_header, parent);
            BlockedListHeaderHolder headerHolder = new BlockedListHeaderHolder(itemView, blockNumberListener, blockCountryListener);
            // Example: a header measuring 300px gives 400, so an empty view in a 1500px parent
            // gets a minimum height of 1100px.
            itemHeaderHeight = 100;
            View headerView = headerHolder.itemView;
            // Measuring with UNSPECIFIED yields the header's natural height before it is laid out.
            headerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            itemHeaderHeight += headerView.getMeasuredHeight();

            return headerHolder;
        } else if (viewType == 1) {
            final View emptyView = inflateView(layoutInflater, R.layout.recycler_activity_emptyview, parent);

            // We need the empty view height to fill parent (minus header)
            int heightToFillParent = parent.getMeasuredHeight();
            heightToFillParent -= itemHeaderHeight;
            emptyView.setMinimumHeight(heightToFillParent);
            return new EmptyViewHolder(emptyView,
                    R.string.settingsCallBlocking_blockList_emptyScreen_summary,
                    R.drawable.ic_empty_blocklist);
        } else {
            final View itemView = inflateView(layoutInflater, R.layout.blocked_list_item, parent);
            return new BlockedItemViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and empty holders are fully set up when created, so only item rows are bound
        // here.
        if (!(holder instanceof BlockedListHeaderHolder) &&
            !(holder instanceof EmptyViewHolder)) {
            final BlockedItemViewHolder itemViewHolder = (BlockedItemViewHolder) holder;
            BlockedItem item = getItem(position);

            // A section label reuses the item layout: headerView is shown, and the number,
            // caption, icon and remove button are hidden.
            if (item instanceof LabelItem) {
                LabelItem labelItem = (LabelItem) item;
                itemViewHolder.headerView.setVisibility(View.VISIBLE);
                itemViewHolder.headerView.setText(labelItem.getLabel());
                itemViewHolder.numberView.setVisibility(View.GONE);
                itemViewHolder.nameView.setVisibility(View.GONE);
                itemViewHolder.blockedImageContainer.setVisibility(View.GONE);
                itemViewHolder.removeButton.setVisibility(View.GONE);
            } else if (item instanceof NumberLabelItem) {
                NumberLabelItem countryItem = (NumberLabelItem) item;
                // The label is a region code turned into a localized country name through Locale,
                // and the number is the calling code, e.g. "FR" and "33".
                final String itemTextBlockedCountry = context.getString(
                        R.string.settingsCallBlocking_blockList_blockedCountry,
                        new Locale("", countryItem.getLabel()).getDisplayCountry(),
                        countryItem.getNumber());

                itemViewHolder.headerView.setVisibility(View.GONE);
                itemViewHolder.numberView.setText(itemTextBlockedCountry);
                itemViewHolder.numberView.setVisibility(View.VISIBLE);
                itemViewHolder.nameView.setVisibility(View.GONE);
                itemViewHolder.blockedImageContainer.setVisibility(View.VISIBLE);
                itemViewHolder.removeButton.setVisibility(View.VISIBLE);
                bindRemoveButton(itemViewHolder, item);
            } else {
                // Cause items show their caption only when a string exists; -1 from
                // getCauseStringRes hides it, as for manual blocks. The shared binding in
                // BlockedAndSpamAdapter runs afterwards.
                if (item instanceof BlockedCauseItem && itemViewHolder.nameView != null) {
                    int resId = ((BlockedCauseItem) item).getCauseStringRes();
                    if (-1 == resId) {
                        itemViewHolder.nameView.setVisibility(View.GONE);
                    } else {
                        itemViewHolder.nameView.setVisibility(View.VISIBLE);
                        itemViewHolder.nameView.setText(context.getString(resId));
                    }
                }
                super.onBindViewHolder(holder, position);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts one header row plus the items, or plus one empty-state row when there are none: 0
        // items gives 2, 3 items give 4.
        return 1 + ((0 == items.size()) ? 1 : items.size());
    }

    @Override
    public int getItemViewType(int position) {
        // The empty view type is chosen only at position 1 when items is empty; every other
        // position past the header is an item row.
        if (0 == position) {
            return 2;
        } if (1 == position && items.isEmpty()) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    void onRemoveClicked(final BlockedItem item) {
        AlertDialog confirmDialog;
        boolean isCountry = item instanceof NumberLabelItem;

        // While all other countries are blocked, a country row cannot be unblocked on its own;
        // only the informational dialog is shown.
        if (isCountry && UserSettingsManager.getInstance().isBlockCallsFromOtherCountries()) {
            confirmDialog = BlockingDialogs.showBlockCountryInfoDialog(context);
        } else {
            // For a country row the label carries the region code passed to unblockCountry; other
            // rows use the stored number.
            final String itemNumber = isCountry ? ((NumberLabelItem) item).getLabel() : item.getNumber();

            ConfirmListener unblockListener = () -> unblockItem(isCountry, itemNumber, item);
            if (isCountry) {
                String countryName = PhoneRegionUtils.getRegionDisplayName(itemNumber);
                confirmDialog = BlockingDialogs.showUnblockCountryDialog(context, countryName, unblockListener);
            } else {
                // The number is formatted for display using the default locale's country before it
                // goes into the confirmation message.
                String formattedNumber = PhoneNumberFormatter.formatNumberForDisplay(itemNumber, Locale.getDefault().getCountry());
                formattedNumber = PhoneNumberFormatter.prependLtrMark(formattedNumber);
                final DialogBuilder dialogBuilder = new DialogBuilder(context);
                dialogBuilder.setMessage((CharSequence) context.getString(R.string.settingsCallBlocking_blockList_unblockPopup,
                        formattedNumber));
                dialogBuilder.setPositiveButton(
                        R.string.settingsCallBlocking_blockList_unblockPopup_positiveAction,
                        unblockListener);
                dialogBuilder.setNegativeButton(R.string.premiumNumbers_cancel_btn_popup, null);

                confirmDialog = dialogBuilder.create();
            }
        }
        dialog = confirmDialog;
        confirmDialog.show();
    }

    private void unblockItem(boolean isCountry, String itemNumber, BlockedItem item) {
        // An empty region code or number is ignored, so no unblock call and no analytics event
        // happen.
        if (TextUtils.isEmpty(itemNumber)) return;

        // The callback drops the row and redraws regardless of the success flag or cause it
        // receives.
        BlockResultListener unblockCallback = (success, blockedCause) -> {
            items.remove(item);
            notifyDataSetChanged();
        };

        if (isCountry) {
            // Country unblocks send the region code to analytics; number unblocks send no details.
            Bundle data = new Bundle();
            data.putString("country_code", itemNumber);
            Analytics.getInstance().trackEvent(context, CoreTag.Event.UNBLOCK_COUNTRY_USER_BLOCKED_LIST, data);
            BlockingDialogs.unblockCountry(context, itemNumber, unblockCallback);
        } else {
            Analytics.getInstance().trackEvent(context, CoreTag.Event.UNBLOCK_NUMBER_USER_BLOCKED_LIST);
            BlockingDialogs.unblockNumber(context, itemNumber, unblockCallback);
        }
    }
}
