package com.orange.phone;

import android.database.Cursor;
import android.provider.BaseColumns;

import androidx.recyclerview.widget.RecyclerView;

/**
 * This implementation of RecyclerView.Adapter is backed by a cursor and follows the same behavior
 * as {@link android.widget.CursorAdapter}. What differs is that RecyclerView requires the
 * ViewHolder pattern so we have to bind views via ViewHolder.itemView instead of the actual View.
 */
public abstract class CursorRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private boolean dataValid;
    private int rowIdColumn;
    private Cursor cursor;

    public CursorRecyclerAdapter(Cursor cursor) {
        // Stable ids must be set before any observer attaches, so this is done ahead of the first
        // cursor.
        setHasStableIds(true);
        changeCursor(cursor);
    }

    public abstract void bindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor);

    @Override
    public long getItemId(int position) {
        if (!dataValid) {
            throw new IllegalStateException("Cannot lookup item id");
        } else {
            if (!this.cursor.moveToPosition(position)) {
                throw new IllegalStateException(
                        "Could not move cursor to position " + position);
            }
            // rowIdColumn is the row-id column of the current cursor.
            return this.cursor.getLong(rowIdColumn);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!dataValid) {
            throw new IllegalStateException("Cannot bind view holder");
        } else {
            if (!this.cursor.moveToPosition(position)) {
                throw new IllegalStateException(
                        "Could not move cursor to position " + position);
            }
            this.bindViewHolder(holder, this.cursor);
        }
    }

    /**
     * Change the underlying cursor to a new cursor.
     */
    public void changeCursor(Cursor cursor) {
        // Passing the same cursor again does nothing. The old cursor is replaced but not closed.
        if (cursor != this.cursor) {
            if (cursor != null) {
                this.cursor = cursor;
                rowIdColumn = cursor.getColumnIndexOrThrow(BaseColumns._ID);
                dataValid = true;
                // notify the observers about the new cursor
                notifyDataSetChanged();
            } else {
                // The removal is announced while the old count is still readable, before the
                // cursor is cleared.
                notifyItemRangeRemoved(0, getItemCount());
                this.cursor = null;
                rowIdColumn = -1;
                dataValid = false;
            }
        }
    }

    @Override
    public int getItemCount() {
        if (dataValid) {
            return this.cursor.getCount();
        } else {
            return 0;
        }
    }
}
