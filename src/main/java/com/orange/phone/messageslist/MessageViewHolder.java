/*
 * Caches the row's text, delete icon, selection icon and divider views, and stores itself as the
 * root view's tag. The click listener reads from it the position and text that the adapter writes
 * on each bind.
 */
package com.orange.phone.messageslist;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.orange.labs.dialler.R;

public class MessageViewHolder extends RecyclerView.ViewHolder {

    public View rootView;
    public TextView textView;
    ImageView deleteView;
    ImageView pictureView;
    public View dividerView;

    /**
     * Position from the last bind; it equals the message count on the add row.
     */
    int position;
    /**
     * Empty on the add row, otherwise the bound message's text.
     */
    String text;


    MessageViewHolder(View rootView, View.OnClickListener clickListener) {
        super(rootView);
        this.rootView = rootView;
        textView = this.rootView.findViewById(R.id.text);
        deleteView = this.rootView.findViewById(R.id.delete_message);
        pictureView = this.rootView.findViewById(R.id.selected_message_picture);
        dividerView = this.rootView.findViewById(R.id.message_item_divider);
        this.rootView.setTag(this);
        this.rootView.setOnClickListener(clickListener);
    }
}
