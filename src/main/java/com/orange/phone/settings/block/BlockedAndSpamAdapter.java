/*
 * Base RecyclerView adapter for a list of blocked or spam numbers. Subclasses supply the items,
 * extra per-row binding and what removal does, while this class fills in a name and a number for
 * each row. For each row it binds, it looks up a contact for the number, then falls back to a
 * formatted display name and then to a spam-status text. It also tags the row view with the
 * contact URI and the shown number, so one shared click listener can open the right contact card.
 * The country ISO is read once at construction and reused for every lookup.
 */
package com.orange.phone.settings.block;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import lib.contacts.common.util.CountryIsoUtil;

import com.orange.labs.dialler.R;
import com.orange.phone.calllog.CallLogQuery;
import com.orange.phone.contact.ContactInfo;
import com.orange.phone.contactcache.ContactInfoCache;
import com.orange.phone.multiservice.MultiServiceAccount;
import com.orange.phone.multiservice.NumberInfoManager;
import com.orange.phone.settings.multiservice.MultiServiceConfig;
import com.orange.phone.spam.SpamResources;
import com.orange.phone.spam.SpamStatus;
import com.orange.phone.util.ContactPhoneUtils;
import com.orange.phone.util.PhoneNumberFormatter;
import com.orange.phone.util.TextDirectionUtils;

import java.util.List;

abstract class BlockedAndSpamAdapter extends RecyclerView.Adapter {

    Context context;
    List items;
    private CallLogQuery callLogQuery;
    private ContactInfoCache contactLookup;
    /**
     * Country ISO read once in the constructor and passed to every contact lookup, so all rows are
     * resolved against the same region.
     */
    private String region;
    /**
     * One listener is shared by all rows; it holds no per-row state and reads what to open from
     * the tags set in onBindViewHolder.
     */
    private View.OnClickListener itemClickListener = new BlockedItemClickListener(this);
    /**
     * Package-visible so other classes in the package can assign it; dismissDialog closes it only
     * when it is non-null.
     */
    AlertDialog dialog;

    BlockedAndSpamAdapter(Context context, List items) {
        this.context = context;
        this.items = items;

        region = CountryIsoUtil.getCurrentCountryIso(context);
        // callLogQuery must exist before the cache is built, because the cache is constructed with
        // it.
        this.callLogQuery = new CallLogQuery(context, region);
        // The cache is handed this adapter's notifyDataSetChanged as a callback, which rebinds
        // every visible row when invoked.
        this.contactLookup = new ContactInfoCache(callLogQuery, this::notifyDataSetChanged);
    }

    /**
     * Returns null when there is no inflater. The view takes its layout params from the list it
     * is inflated for, without being attached to it.
     */
    View inflateView(final LayoutInflater layoutInflater, int layoutId, ViewGroup parent) {
        if (layoutInflater == null) {
            return null;
        }
        return layoutInflater.inflate(layoutId, parent, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Empty-state rows carry no item, so nothing is bound; every other holder is cast to
        // BlockedItemViewHolder.
        if (viewHolder instanceof EmptyViewHolder)
            return;

        BlockedItemViewHolder holder = (BlockedItemViewHolder) viewHolder;
        BlockedItem blockedItem = getItem(position);

        /* Reset views to avoid wrong views rendering */
        if (holder.headerView != null)
            holder.headerView.setVisibility(View.GONE);
        // bindItemView runs later in this method, so it can still override these defaults for its
        // own rows.
        if (holder.blockedImageContainer != null)
            holder.blockedImageContainer.setVisibility(View.VISIBLE);
        if (holder.removeButton != null)
            holder.removeButton.setVisibility(View.VISIBLE);

        //Process contact info
        String number = blockedItem.getNumber();
        ContactInfo contactInfo = callLogQuery.findContact(number, region);
        ContactInfo contact = ContactInfo.EMPTY;
        // Non-dialable numbers keep ContactInfo.EMPTY and fall through to the display-name and
        // spam fallbacks; for dialable ones, a found contact is resolved through the cache.
        if (ContactPhoneUtils.isDialableNumber(number, 1)) {
            if (contactInfo == null) {
                // Contact not found: query it
                contact = callLogQuery.queryContact(number, region);
            } else {
                contact = contactLookup.getContactInfo(number, region, contactInfo);
            }
        }

        String displayedName = contact.getName();
        // Without a contact name, the lookup tag is cleared so a click opens the card by number,
        // then a formatted display name is tried, then a spam label.
        if (TextUtils.isEmpty(displayedName)) {
            holder.itemView.setTag(R.id.block_list_contactLookup_key, null);
            displayedName = PhoneNumberFormatter.getDisplayName(context, number);
            if (TextUtils.isEmpty(displayedName)) {
                NumberInfoManager numberInfoManager = NumberInfoManager.getInstance(context);
                MultiServiceAccount normalizedNumber = numberInfoManager.getNormalizedNumber(number);
                SpamStatus spamInfo = numberInfoManager.getSpamStatus(normalizedNumber);
                // A spam label is used only when a status exists, the antispam service is enabled
                // and the number is flagged; an empty category name leaves displayedName empty.
                if ((spamInfo != null) && MultiServiceConfig.getInstance().antispamService.isEnabled() && spamInfo.isSpam) {
                    String spamText = SpamResources.getCategoryName(context, spamInfo);
                    if (!TextUtils.isEmpty(spamText)) {
                        displayedName = SpamResources.getSpamStatusText(context, spamInfo);
                    }
                }
            }
        } else {
            // A named contact is opened by its URI when the row is clicked.
            holder.itemView.setTag(R.id.block_list_contactLookup_key, contact.contactUri);
        }

        // A contact's account name replaces the raw number when it is non-empty; otherwise the
        // number is shown as given.
        String shownNumber = TextUtils.isEmpty(contact.accountName) ? number : contact.accountName;
        holder.numberView.setText(shownNumber);
        TextDirectionUtils.setAlignedTextDirection(holder.numberView, shownNumber);

        // Layouts without a name view skip this; an empty name hides the view so a recycled row
        // shows no stale text.
        if (holder.nameView != null) {
            if (!TextUtils.isEmpty(displayedName)) {
                TextDirectionUtils.setAlignedTextDirection(holder.nameView, displayedName);
                holder.nameView.setText(displayedName);
                holder.nameView.setVisibility(View.VISIBLE);
            } else
                holder.nameView.setVisibility(View.GONE);
        }

        // Subclass binding runs after name and number are filled, and before the click tags and
        // the remove button are set.
        bindItemView(holder.itemView, blockedItem);

        // BlockedItemClickListener reads this tag when no contact URI is tagged.
        holder.itemView.setTag(R.id.block_list_phoneNumber_key, shownNumber);
        holder.itemView.setOnClickListener(itemClickListener);

        bindRemoveButton(holder, blockedItem);
    }

    @Override
    public long getItemId(int position) {
        // Item IDs are positions, so an ID follows a row only while the list order is unchanged.
        return position;
    }

    void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Maps an adapter position to the item shown there; called once per bind.
     */
    abstract BlockedItem getItem(int position);

    abstract void bindItemView(View itemView, BlockedItem blockedItem);

    void bindRemoveButton(BlockedItemViewHolder holder, BlockedItem blockedItem) {
        holder.removeButton.setTag(blockedItem);
        // The item is read back from the button's tag at click time and handed to the subclass's
        // onRemoveClicked.
        holder.removeButton.setOnClickListener(view -> {
            BlockedItem blockedItem1 = (BlockedItem) view.getTag();
            onRemoveClicked(blockedItem1);
        });
    }

    abstract void onRemoveClicked(BlockedItem blockedItem);
}
