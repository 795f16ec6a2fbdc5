/*
 * Handles taps on message rows. Outside edit mode, a tap on a stored message hands its text to the
 * activity. Otherwise a text dialog opens, either to edit that message or, from the trailing add
 * row, to append a new one. The row's position and text come from the view holder that is stored
 * as the view's tag.
 */
package com.orange.phone.messageslist;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import com.orange.phone.dialog.DialogBuilder;

class MessageItemClickListener implements View.OnClickListener {

    final MessageListAdapter adapter;

    MessageItemClickListener(MessageListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        MessageViewHolder holder = (MessageViewHolder) v.getTag();
        final int position = holder.position;
        final String text = holder.text;
        // The add row sits at index messages.size(), so it always opens the dialog, even outside
        // edit mode; for example, with 3 messages, position 3 is the add row.
        if (!adapter.activity.editMode && (position != adapter.messages.size())) {
            adapter.activity.onMessageSelected(text);
        } else {
            // here we add or modify a new message only if required
            DialogBuilder dialogBuilder = new DialogBuilder(adapter.activity);
            dialogBuilder.setTitle(adapter.activity.getDialogTitle());
            dialogBuilder.setInputText(TextUtils.isEmpty(text) ? "" : text, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE,
                    inputText -> {
                        // The size is read when the dialog returns its input, so a position below
                        // it means an existing message.
                        int currentSize = adapter.messages.size();
                        // if not adding a new message
                        if (position < currentSize) {
                            adapter.activity.updateMessage((MessageItem) adapter.messages.get(position), inputText);
                        }
                        // case of selecting the "add a new message" (+ item) then saving a new content and adding this content as a new message
                        else if (!TextUtils.isEmpty(inputText)) {
                            // The new item's rank equals the current size, which places it last;
                            // empty input on the add row adds nothing.
                            MessageItem item = new MessageItem(currentSize, inputText);
                            adapter.messages.add(currentSize, item);
                        }
                        adapter.notifyDataSetChanged();
                    },
                    null);

            dialogBuilder.setMaxLength(300);
            // OK also asks the activity to persist all messages, while cancel only closes the
            // dialog.
            dialogBuilder.setPositiveButton(android.R.string.ok, adapter.activity::saveMessages);
            dialogBuilder.setNegativeButton(android.R.string.cancel, null);
            dialogBuilder.create().show();
        }
    }
}
