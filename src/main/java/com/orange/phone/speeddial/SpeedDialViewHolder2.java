/*
 * View holder that records whether it shows a favorite or a frequent and reads its contact entry
 * from the item view's tag, so that tag must be a ContactEntry or null, or getContactItem throws
 * ClassCastException.
 */
package com.orange.phone.speeddial;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.orange.phone.list.ContactEntry;

public class SpeedDialViewHolder2 extends RecyclerView.ViewHolder {

    public enum ItemType {
        Frequent, Favorite
    }

    private ItemType itemType;

    protected SpeedDialViewHolder2(View itemView, ItemType itemType) {
        super(itemView);
        this.itemType = itemType;
    }

    public ContactEntry getContactItem() {
        return (ContactEntry)itemView.getTag();
    }

    public ItemType getItemType() {
        return itemType;
    }
}
