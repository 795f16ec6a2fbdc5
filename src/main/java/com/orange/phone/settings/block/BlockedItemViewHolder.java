/*
 * Holds the views of one blocked or spam row, looked up once by ID so that binding does not search
 * the view tree again.
 */
package com.orange.phone.settings.block;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.orange.labs.dialler.R;

class BlockedItemViewHolder extends RecyclerView.ViewHolder {

    View itemView;
    TextView numberView;
    TextView nameView;
    /**
     * Any of these is null when the inflated layout lacks that ID; the adapter null-checks the
     * header, image container, remove button and name view when resetting or filling them.
     */
    View blockedImageContainer;
    ImageView removeButton;
    TextView headerView;

    BlockedItemViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        this.numberView = this.itemView.findViewById(R.id.blockedAndSpamItem_number);
        this.nameView = this.itemView.findViewById(R.id.blockedAndSpamItem_name);
        this.blockedImageContainer = this.itemView.findViewById(R.id.blockedAndSpamItem_blockedImageContainer);
        this.removeButton = this.itemView.findViewById(R.id.blockedAndSpamItem_removeBtn);
        this.headerView = this.itemView.findViewById(R.id.blockedAndSpamItem_header);

        //store the viewHolder into the viewHolder.itemView
        this.itemView.setTag(this);
    }
}
