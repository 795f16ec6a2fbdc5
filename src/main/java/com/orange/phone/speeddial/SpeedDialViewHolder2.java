package com.orange.phone.speeddial;

import android.view.View;

import androidx.recyclerview.widget.C0;

import com.orange.phone.list.ContactEntry;
import com.orange.phone.speeddial.SpeedDialItemViewHolder.ItemType;

/**
 * Item holder that keeps the item type it was created with.
 */
public class SpeedDialViewHolder2 extends C0 {

    private ItemType itemType;

    protected SpeedDialViewHolder2(View itemView, ItemType itemType) {
        super(itemView);
        this.itemType = itemType;
    }

    /**
     * Reads the contact entry stored in the view tag; it fails if the tag holds another type.
     */
    public ContactEntry getContactItem() {
        return (ContactEntry)b_3.getTag();
    }

    public ItemType getItemType() {
        return itemType;
    }
}
