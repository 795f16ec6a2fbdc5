/*
 * Adapts a cursor to a RecyclerView, folding runs of consecutive rows into groups. Each adapter
 * row is a plain row (type 0) for an ungrouped cursor row, a header (type 1) at a group's first
 * row, or, when the group is flagged, one child row (type 2) per grouped cursor row after the
 * header. locatePosition maps an adapter position onto this shape and records header positions so
 * later lookups skip groups already scanned; swapCursor clears every cache and rebuilds the
 * groups. The mapping assumes groups were added in ascending, non-overlapping cursor order.
 */
package com.orange.phone.calllog;

import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Handler;
import android.util.SparseIntArray;

import androidx.recyclerview.widget.RecyclerView;

abstract class GroupedCursorAdapter extends RecyclerView.Adapter {
    private Cursor cursor;
    private ContentObserver contentObserver;
    private DataSetObserver dataSetObserver;
    /**
     * Packed group entries, valid up to groupCount; addGroup's comment gives the bit layout.
     */
    private long[] groups;
    private int groupCount;
    /**
     * Total adapter rows, -1 until getItemCount computes it.
     */
    private int cachedCount;
    private int idColumn;
    /**
     * With cachedOffset and cachedGroup, the furthest header scanned: its adapter position, cursor
     * start and group index; -1 makes locatePosition start from the top.
     */
    private int cachedPosition;
    private int cachedOffset;
    private int cachedGroup;
    /**
     * Adapter position of each scanned header mapped to its group index, keys ascending, used to
     * restart backward lookups.
     */
    private SparseIntArray positionToGroup;
    /**
     * Shared result holder for getItem, getSpan and getItemViewType; each call overwrites the
     * last.
     */
    private RowPosition rowInfo;

    protected abstract void bindCursor(Cursor cursor);

    protected abstract void onDataChanged();

    GroupedCursorAdapter() {
        this.positionToGroup = new SparseIntArray();
        this.rowInfo = new RowPosition();
        // new Handler() binds to the constructing thread's Looper, so the adapter must be built on
        // a thread that has one.
        this.contentObserver = new CallLogContentObserver(this, new Handler());
        this.dataSetObserver = new CallLogDataSetObserver(this);
        resetCache();
    }

    private void resetGroups() {
        this.groupCount = 0;
        this.groups = new long[16];
        Cursor cursor = this.cursor;
        if (cursor != null) {
            bindCursor(cursor);
        }
    }

    private void resetCache() {
        this.cachedCount = -1;
        this.cachedPosition = -1;
        this.cachedOffset = -1;
        this.cachedGroup = -1;
        this.rowInfo.cachedPosition = -1;
        this.positionToGroup.clear();
    }

    /**
     * cursorPosition is the group's first cursor row, span how many cursor rows it covers, flagged
     * whether its children are listed; both numbers must be non-negative and span below 2^31 to
     * fit the packing.
     */
    void addGroup(int cursorPosition, int span, boolean flagged) {
        int index = this.groupCount;
        // A full array grows to growCapacity(length + 128), so 16 slots become 254.
        if (index >= this.groups.length) {
            long[] buffer = new long[growCapacity(this.groups.length + 128)];
            System.arraycopy(this.groups, 0, buffer, 0, this.groupCount);
            this.groups = buffer;
        }
        // Low 32 bits hold the cursor position, bits 32-62 the span, the top bit the flag.
        long encoded = ((long) cursorPosition) | ((long) span << 32);
        if (flagged) {
            encoded |= Long.MIN_VALUE;
        }
        long[] jArr = this.groups;
        int i = this.groupCount;
        this.groupCount = i + 1;
        jArr[i] = encoded;
    }

    public void swapCursor(Cursor cursor) {
        // Passing the current cursor again does nothing; the old cursor is unregistered and
        // closed, so callers must not use it afterwards.
        if (cursor != this.cursor) {
            if (this.cursor != null) {
                this.cursor.unregisterContentObserver(this.contentObserver);
                this.cursor.unregisterDataSetObserver(this.dataSetObserver);
                this.cursor.close();
            }
            this.cursor = cursor;
            // Caches are cleared before bindCursor refills groups, and both happen before
            // observers are attached.
            resetCache();
            resetGroups();
            if (cursor != null) {
                cursor.registerContentObserver(this.contentObserver);
                cursor.registerDataSetObserver(this.dataSetObserver);
                // Throws when the cursor has no _id column; getItemId reads this column.
                this.idColumn = cursor.getColumnIndexOrThrow("_id");
                notifyDataSetChanged();
            }
        }
    }

    Cursor getCursor() {
        return this.cursor;
    }

    Object getItem(int position) {
        if (this.cursor == null) {
            return null;
        }
        // The cursor is left on the row, and the returned object is the cursor itself, or null
        // when the move fails.
        locatePosition(this.rowInfo, position);
        if (this.cursor.moveToPosition(this.rowInfo.cursorPosition)) {
            return this.cursor;
        }
        return null;
    }

    int getSpan(int position) {
        locatePosition(this.rowInfo, position);
        return this.rowInfo.span;
    }

    private void locatePosition(RowPosition info, int position) {
        if (info.cachedPosition == position) {
            return;
        }
        int i;
        int countPosition;
        int limit;
        // Three starts: with no cache, scan from group 0; past the furthest header, resume at that
        // header; otherwise, restart at the nearest recorded header at or before position.
        if (this.cachedPosition == -1) {
            i = 0;
            countPosition = 0;
            limit = 0;
        } else if (position > this.cachedPosition) {
            i = this.cachedGroup;
            countPosition = this.cachedPosition;
            limit = this.cachedOffset;
        } else {
            i = 0;
            countPosition = 0;
            limit = 0;
            int best = this.positionToGroup.indexOfKey(position);
            if (best < 0) {
                // A miss returns ~insertionPoint, so ~best - 1 is the last key below position; -1
                // means no recorded header precedes it and the scan starts at zero.
                best = (~best) - 1;
                if (best >= this.positionToGroup.size()) {
                    best--;
                }
            }
            if (best >= 0) {
                countPosition = this.positionToGroup.keyAt(best);
                i = this.positionToGroup.valueAt(best);
                // limit equals the header's cursor start, so the first loop pass adds nothing to
                // countPosition.
                limit = (int) (this.groups[i] & 4294967295L);
            }
        }
        // countPosition is the adapter position of the current group's header and limit the cursor
        // row after the previous group; plain rows between them advance both one to one.
        while (i < this.groupCount) {
            long group = this.groups[i];
            int groupStart = (int) (4294967295L & group);
            countPosition += groupStart - limit;
            // Only groups beyond the furthest scanned one are recorded, so keys reach the
            // SparseIntArray in ascending order.
            if (i > this.cachedGroup) {
                this.positionToGroup.append(countPosition, i);
                this.cachedPosition = countPosition;
                this.cachedOffset = groupStart;
                this.cachedGroup = i;
            }
            if (position < countPosition) {
                info.type = 0;
                // Counts back from the header. Example: a flagged group at row 2 spanning 3 and an
                // unflagged one at row 7 spanning 2 put the second header at position 8, so
                // position 7 maps to cursor row 6.
                info.cursorPosition = groupStart - (countPosition - position);
                info.span = 1;
                return;
            }
            boolean flagged;
            if ((Long.MIN_VALUE & group) != 0) {
                flagged = true;
            } else {
                flagged = false;
            }
            int span = (int) ((0x7fffffff00000000L & group) >> 32);
            if (position == countPosition) {
                info.type = 1;
                info.groupIndex = i;
                info.flagged = flagged;
                info.span = span;
                info.cursorPosition = groupStart;
                return;
            } else if (flagged) {
                // Children fill positions countPosition + 1 to countPosition + span and map to
                // cursor rows from groupStart, so the first child shares the header's cursor row.
                if (position < span + (countPosition + 1)) {
                    info.type = 2;
                    info.cursorPosition = (groupStart + (position - countPosition)) - 1;
                    return;
                }
                countPosition += span + 1;
            } else {
                // A collapsed group takes only its header position.
                countPosition++;
            }
            limit = groupStart + span;
            i++;
        }
        // Past the last group, positions map one to one onto the cursor rows after it.
        info.type = 0;
        info.cursorPosition = limit + (position - countPosition);
        info.span = 1;
    }

    /**
     * Example: 144 becomes roundCapacity(1152) = 2036, then 254 slots.
     */
    private int growCapacity(int length) {
        return roundCapacity(length * 8) / 8;
    }

    @Override
    public int getItemCount() {
        if (this.cursor == null) {
            return 0;
        }
        // Cached until resetCache runs.
        if (this.cachedCount != -1) {
            return this.cachedCount;
        }
        // Each group adds the plain rows before it plus span + 1 rows when flagged or 1 when not,
        // and rows after the last group are added at the end; with 10 cursor rows and the two
        // groups above, 2 + 4 + 2 + 1 + 1 = 10.
        int count = 0;
        int position = 0;
        for (int i = 0; i < this.groupCount; i++) {
            long group = this.groups[i];
            int pos = (int) (4294967295L & group);
            int span = (int) ((0x7fffffff00000000L & group) >> 32);
            count = count + (pos - position);
            if ((Long.MIN_VALUE & group) != 0) {
                count += span + 1;
            } else {
                count++;
            }
            position = pos + span;
        }
        count += this.cursor.getCount() - position;
        this.cachedCount = count;
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        locatePosition(this.rowInfo, position);
        return this.rowInfo.type;
    }

    @Override
    public long getItemId(int position) {
        if (getItem(position) != null) {
            // getItem left the cursor on the row, so the id is read from it; -1 when there is no
            // row.
            return this.cursor.getLong(this.idColumn);
        }
        return -1;
    }

    /**
     * Returns the smallest (1 << i) - 12, for i from 4 upward, that is at least size, so 1152
     * gives 2036.
     */
    private int roundCapacity(int size) {
        for (int i = 4; i < 32; i++) {
            int limit = (1 << i) - 12;
            if (size <= limit) {
                return limit;
            }
        }
        return size;
    }
}
