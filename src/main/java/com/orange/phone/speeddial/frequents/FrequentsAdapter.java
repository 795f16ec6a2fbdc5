/*
 * Feeds the frequents list with up to ten entries read from a suggested-calls cursor, binds each
 * into a FrequentsViewHolder and starts one ContactImageTask per bind for its avatar. It also
 * listens to drag and drop. onDragStart puts the shared placeholder in the dragged entry's slot.
 * onDragEnd puts the entry back and marks it as removedItem, and removeSuggestion, reached through
 * the recycler view's reset, logs and dismisses that entry. While dragging, updateItems ignores
 * new cursors so the indexes saved at drag start stay valid. The context is held weakly, and
 * binding does nothing once it has been cleared.
 */
package com.orange.phone.speeddial.frequents;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.orange.labs.dialler.R;
import com.orange.phone.avatar.AvatarLoader;
import com.orange.phone.analytics.AbstractAnalytics;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.database.SuggestedCallsDbHelper;
import com.orange.phone.list.ContactEntry;
import com.orange.phone.provider.NotFavoritesDbHelper;
import com.orange.phone.speeddial.SpeedDialAdapter;
import com.orange.phone.speeddial.FavoriteCheckListener;
import com.orange.phone.speeddial.DragListener;
import com.orange.phone.speeddial.SpeedDialViewHolder2;
import com.orange.phone.sphere.SphereManager;
import com.orange.phone.sphere.analytics.SphereBundles;
import com.orange.phone.suggestedcalls.SuggestedCallManager;
import com.orange.phone.suggestedcalls.CallReminder;
import com.orange.phone.util.PhoneNumberFormatter;
import com.orange.phone.util.TextDirectionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class FrequentsAdapter extends RecyclerView.Adapter implements DragListener {
    /**
     * Weak, so the adapter does not keep the context alive; bindItem returns early and loadItems
     * skips reading rows once it is cleared.
     */
    private WeakReference<Context> contextRef;
    private ArrayList<ContactEntry> items;
    private ContactEntry draggedItem;
    /**
     * Saved in onDragStart and reused by onDragEnd to restore the entry at the same position; -1
     * until the first drag.
     */
    private int draggedIndex = -1;
    /**
     * Set by onDragEnd and consumed, then cleared, by removeSuggestion.
     */
    private ContactEntry removedItem;
    private boolean dragging;
    private FavoriteCheckListener dragListener;
    /**
     * Package-visible because ContactImageTask reads it when applying an avatar.
     */
    AvatarLoader imageLoader;
    /**
     * True when any entry kept by the last loadItems has a lookup key.
     */
    private boolean anyReminder;

    public FrequentsAdapter(Context context) {
        contextRef = new WeakReference<>(context);
        items = new ArrayList<>();
    }

    @Override
    public FrequentsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) contextRef.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.od_speed_dial_frequents_item, parent, false);
        // The drag listener is captured at creation, so setDragListener only affects holders
        // created afterwards.
        return new FrequentsViewHolder(view, dragListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int item) {
        bindItem((FrequentsViewHolder) viewHolder, item);
    }

    public void bindItem(FrequentsViewHolder holder, int position) {
        Context context = contextRef.get();

        if (context == null)
            return;

        final ContactEntry item = items.get(position);
        holder.itemView.setTag(item);

        // An entry with no name shows its number, formatted for the default locale's country.
        final String itemName = TextUtils.isEmpty(item.name) ? PhoneNumberFormatter.formatNumberForDisplay(item.phoneNumber, Locale.getDefault().getCountry()) : item.name;
        holder.nameView.setText(itemName);

        TextDirectionUtils.setTextDirectionForNumber(holder.nameView, itemName);

        final String itemPhoneType = item.label;
        holder.phoneTypeView.setText(itemPhoneType);

        // Only entries with a suggestion whose type is neither of the two excluded values get the
        // reminder bullet and extra stroke; the else branch clears both so a recycled holder does
        // not keep them.
        if (item.suggestion != null
                && item.suggestion.type != 2019 && item.suggestion.type != 2) {
            Drawable bullet = context.getDrawable(R.drawable.ic_callreminder_small);
            holder.phoneTypeView.setCompoundDrawablesRelativeWithIntrinsicBounds(bullet, null, null, null);
            holder.extraStrokeView.setVisibility(View.VISIBLE);
        } else {
            holder.phoneTypeView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            holder.extraStrokeView.setVisibility(View.INVISIBLE);
        }

        // Placeholders hide the secondary button and the sub-image.
        holder.secondaryButton.setVisibility(item.isPlaceholder ? View.INVISIBLE : View.VISIBLE);
        holder.subImageView.setVisibility(item.isPlaceholder ? View.INVISIBLE : View.VISIBLE);

        // Cancelling the previous task of a recycled holder stops AsyncTask from calling its
        // onPostExecute, so an avatar for an earlier entry cannot land on this row.
        if (holder.avatarTask != null) {
            holder.avatarTask.cancel(true);
        }
        holder.avatarTask = new ContactImageTask(this, context, item, holder).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Override accessibility description to add the contact being called
        if (!TextUtils.isEmpty(item.name)) {
            // The accessibility text names the contact, or the raw number when there is no name.
            holder.imageLayout.setContentDescription(contextRef.get().getString(
                    R.string.recents_callLogItem_callContact_contentDescription, item.name));
        } else {
            holder.imageLayout.setContentDescription(contextRef.get().getString(
                    R.string.recents_callLogItem_callContact_contentDescription, item.phoneNumber));
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Rebuilds the list from scratch. Rewinding to -1 makes the loop start at the first row even
     * if the cursor was read before; the list is cleared and anyReminder reset even when the
     * context is gone.
     */
    private void loadItems(Cursor c) {
        items.clear();
        c.moveToPosition(-1);

        anyReminder = false;
        Context context = contextRef.get();
        if (context != null) {
            int i = 0;
            // Stops at the end of the cursor or after ten kept entries; skipped rows do not count
            // toward the ten.
            while (c.moveToNext() && i < 10) {

                CallReminder call = SuggestedCallsDbHelper.readCall(c);
                ContactEntry item = SuggestedCallManager.getInstance(context).resolveContact(context, call);

                boolean invisible_in_sphere = item.isHidden;
                // For a hidden entry with several spheres and a non-empty number, the flag is
                // replaced by the isAllowedInSphere result for the current sphere id.
                if (invisible_in_sphere && SphereManager.getInstance().hasMultipleSpheres() && !TextUtils.isEmpty(call.number)) {
                    invisible_in_sphere = NotFavoritesDbHelper.getInstance(context).isAllowedInSphere(
                            context,
                            call.number,
                            SphereManager.getInstance().getId2()
                    );
                }

                // Only type-2 rows with the flag set are dropped; any other row is kept and
                // counted.
                boolean do_not_display = (call.type == 2 && invisible_in_sphere);

                if (!do_not_display) {
                    items.add(item);

                    anyReminder = anyReminder || item.hasLookupKey();

                    i++;
                }
            }

            // One full refresh after the whole list is rebuilt.
            notifyDataSetChanged();
        }
    }

    /**
     * Logs the removal with the suggestion type and current sphere, dismisses the call by sourceId
     * for the current sphere, and clears removedItem so later calls do nothing until another drag
     * ends.
     */
    void removeSuggestion() {
        if (removedItem != null) {
            // send analytics when a contact's suggestion is dragged away
            Bundle logBundle = new Bundle();
            logBundle.putInt("type", removedItem.suggestion.type);
            if (contextRef != null) {
                Context context = contextRef.get();
                AbstractAnalytics analytics = Analytics.getInstance();
                SphereBundles.putCurrentSphere(logBundle);
                analytics.trackEvent(context, CoreTag.Event.REMOVE_SUGGESTED, logBundle);
                SuggestedCallsDbHelper.dismissCall(context, removedItem.sourceId,
                        SphereManager.getInstance().getId2());
            }
            removedItem = null;
        }
    }

    private void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    public void setDragListener(FavoriteCheckListener listener) {
        this.dragListener = listener;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList getItems() {
        return items;
    }
    public boolean hasReminders() { return anyReminder; }

    public void setImageLoader(AvatarLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    /**
     * Updates the frequents call reminder items from the given cursor
     * @param newCursor the cursor for the new frequent call reminder items.
     */
    public void updateItems(Cursor newCursor) {
        // Do not change items during drag and drop
        if(!dragging && newCursor != null && !newCursor.isClosed())
            loadItems(newCursor);
    }

    //
    // DragListener
    //

    @Override
    public void onDragStart(int x, int y, SpeedDialViewHolder2 viewHolder) {
        // The flag is set before the entry lookup, so cursor updates stay blocked until onDragEnd
        // even if the entry is not found.
        setDragging(true);

        ContactEntry entry = viewHolder.getContactItem();
        if (entry == null) return;
        // A holder whose entry is not in this list gives -1 and leaves the list unchanged.
        int index = items.indexOf(entry);
        if (index >= 0 && index < items.size()) {
            draggedItem = entry;
            draggedIndex = index;
            items.remove(index);
            items.add(index, ContactEntry.PLACEHOLDER);
            // PLACEHOLDER is one shared instance, so each drag overwrites its sourceId with the
            // dragged entry's.
            ContactEntry.PLACEHOLDER.sourceId = draggedItem.sourceId;
            notifyItemChanged(draggedIndex);
        }
    }

    @Override
    public void onDragOver(int x, int y, SpeedDialViewHolder2 draggedViewHolder, SpeedDialViewHolder2 overViewholder) {
        // don't care
    }

    @Override
    public void onDragEnd(SpeedDialAdapter.SpeedDialType type) {
        setDragging(false);
        if (draggedItem == null) return;
        // Every drag that ends with a dragged entry marks it for removal; the entry is shown again
        // at its old index until removeSuggestion dismisses it.
        removedItem = draggedItem;

        // Relies on the list being unchanged since onDragStart, which the dragging flag ensures by
        // blocking updateItems.
        items.remove(draggedIndex);
        items.add(draggedIndex, draggedItem);
        notifyItemChanged(draggedIndex);
        draggedItem = null;
    }
}
