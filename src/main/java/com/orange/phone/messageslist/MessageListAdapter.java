/*
 * Binds the subclass's message list to rows and adds one trailing add row until the activity's
 * maximum count is reached. Each bind writes the row's position and text into its
 * MessageViewHolder so the shared click listener can act on them. A row whose text matches the
 * activity's selected text is highlighted with a tinted icon and takes no clicks. Deleting calls
 * the activity's update hook with null, then refreshes the whole list.
 */
package com.orange.phone.messageslist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.orange.labs.dialler.R;

import java.util.List;

import support.ui.text.style.font.FontResolver;

public class MessageListAdapter extends RecyclerView.Adapter {

    List messages;
    MessageListActivity activity;

    MessageListAdapter(List messages, MessageListActivity messageListActivity) {
        super();
        this.messages = messages;
        this.activity = messageListActivity;
    }

    /**
     * One listener instance serves every row; it reads the holder stored in each row's tag.
     */
    private View.OnClickListener clickListener = new MessageItemClickListener(this);

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater vi = (LayoutInflater) activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = null;
        if (vi != null) {
            view = vi.inflate(R.layout.message_list_item, viewGroup, false);
        }
        return new MessageViewHolder(view, clickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindItem((MessageViewHolder) holder, i);
    }

    public void bindItem(MessageViewHolder item, final int position) {
        item.position = position;
        // Set again on each bind, because a recycled holder may have had its listener cleared
        // while it showed the selected row.
        item.rootView.setOnClickListener(clickListener);
        final Context context = activity;
        int messageCount = messages.size();
        // if on a line with a message
        if (position < messageCount) {
            final MessageItem message = (MessageItem) messages.get(position);
            String messageText = message.getText();
            item.textView.setText(messageText);
            item.text = messageText;
            item.textView.setTextAppearance(R.style.Text04);
            item.textView.setTextColor(context.getColor(R.color.cfont_02));
            item.textView.setTypeface(FontResolver.resolveTypeface(context, R.style.Text04));

            // Selection is matched by text, so every message with equal text is highlighted and
            // becomes unclickable.
            if(!TextUtils.isEmpty(messageText) && messageText.equals(activity.getSelectedText())) {
                item.deleteView.setVisibility(View.GONE);
                item.rootView.setOnClickListener(null);
                int selectedIconId = activity.getSelectedIconId();
                // -1 means the subclass offers no icon for the selected row.
                if (selectedIconId != -1) {
                    Drawable icon = activity.getDrawable(selectedIconId);
                    if (icon != null) {
                        // mutate() keeps the tint from changing other users of the same drawable.
                        icon.mutate();
                        icon.setTint(context.getColor(R.color.cbg_unread_dot));
                        item.pictureView.setImageDrawable(icon);
                        item.pictureView.setVisibility(View.VISIBLE);
                    }
                }
                item.textView.setTextColor(context.getColor(R.color.cfont_08));
            }
            // we display a delete icon if we are in the edit mode
            else if(activity.editMode) {
                item.pictureView.setVisibility(View.GONE);
                // The delete handler reads the message back from this tag.
                item.deleteView.setTag(message);
                item.deleteView.setVisibility(View.VISIBLE);
                item.deleteView.setOnClickListener(v -> {
                    MessageItem m = (MessageItem) v.getTag();
                    activity.updateMessage(m, null);
                    notifyDataSetChanged();
                });
            } else {
                item.pictureView.setVisibility(View.GONE);
                item.deleteView.setVisibility(View.GONE);
            }

        }
        // "add a new message" (+ item)
        else {
            item.textView.setText(activity.getEmptyItemText());
            // Empty text marks the add row, so the click listener's dialog opens blank.
            item.text = "";
            item.textView.setTextAppearance(R.style.Text10);
            item.textView.setTypeface(FontResolver.resolveTypeface(item.textView.getContext(), R.style.Text10));
            item.textView.setTextColor(context.getColor(R.color.cfont_02));
            item.deleteView.setVisibility(View.GONE);
            item.pictureView.setVisibility(View.GONE);
        }

        // The last row never shows a divider; other rows follow the activity's setting.
        if (position == getItemCount() -1) {
            item.dividerView.setVisibility(View.GONE);
        } else {
            item.dividerView.setVisibility(activity.shouldShowDividers() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids come from message hash codes; the add row uses the hash of its label.
        return position < messages.size() ? messages.get(position).hashCode() : activity.getEmptyItemText().hashCode();
    }

    @Override
    public int getItemCount() {
        int maxSize = activity.getMaxItemCount();
        int messageCount = messages.size();
        // Only an exact match with the maximum removes the add row: with a maximum of 5, 3
        // messages give 4 rows, and 5 messages give 5 rows.
        return messageCount == maxSize ? maxSize : messageCount + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }
}
