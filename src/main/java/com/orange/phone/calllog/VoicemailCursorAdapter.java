/*
 * Extends CallLogAdapter for voicemail rows: it inflates the voicemail row layout, wires each
 * holder's menu and callback buttons, and tracks the single open row by both row id and holder.
 * Both are kept because holders are recycled. bindRow restores the open state whenever the row
 * with expandedRowId is bound to any holder, and drops the holder reference once that holder is
 * rebound to another row. Opening always goes through expand, which closes the previous row first;
 * in delete mode taps go to the base adapter.
 */
package com.orange.phone.calllog;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.orange.labs.dialler.R;
import com.orange.phone.DialtactsActivity;
import com.orange.phone.util.ActivityHelper;
import com.orange.phone.util.ShareHelper;
import com.orange.phone.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The voicemail list: the call log adapter over voicemail calls, whose rows open in place to play
 * the message and show its transcription and actions. One row is open at a time.
 */
public class VoicemailCursorAdapter extends CallLogAdapter {
    private final Activity activity;
    /** Row id of the open row, -1 when all rows are closed. */
    private long expandedRowId = -1;
    /**
     * The holder now showing the open row, or null when that row is off screen or no row is open;
     * collapseOpenItem uses it to release playback.
     */
    private VoicemailRowViewHolder expandedHolder;

    VoicemailCursorAdapter(Activity activity, CallLogLoaderListener listener, CallLogQuery contactInfoLoader, CallLogFragment callLogView) {
        super(activity, listener, contactInfoLoader, callLogView);
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.voicemail_list_item, group, false);
        VoicemailRowViewHolder holder = new VoicemailRowViewHolder(activity, view);
        // The tags let the shared click handlers recover the holder from whichever view was
        // clicked.
        holder.rootView.setTag(holder);
        holder.primaryActionView.setTag(holder);
        holder.moreMenuButton.setTag(holder);
        holder.callbackButton.setTag(holder);
        holder.moreMenuButton.setOnClickListener(v -> holder.optionsMenu.show());
        holder.callbackButton.setOnClickListener(v -> showCallDetails(holder));
        holder.optionsMenu.setOnMenuItemClickListener(item -> onOptionSelected(holder, item.getItemId()));
        return holder;
    }

    @Override
    void bindRow(VoicemailInfo info, VoicemailRowBase rowVm, WeakReference contextWref) {
        // The base bind runs first; if info is null or is not the entry the holder now has, the
        // voicemail part is skipped.
        super.bindRow(info, rowVm, contextWref);
        if (info == null || rowVm.getEntry() != info) {
            return;
        }
        VoicemailRowViewHolder holder = (VoicemailRowViewHolder) rowVm;
        // Example: open row 17 scrolls away and its holder is rebound to row 20; expanded is
        // false, so the holder reference is dropped, but expandedRowId stays 17 and the row opens
        // again when it is next bound.
        boolean expanded = rowVm.rowId == expandedRowId;
        if (expanded) {
            expandedHolder = holder;
        } else if (expandedHolder == holder) {
            expandedHolder = null;
        }
        holder.setExpandedState(expanded);
        holder.bindVoicemail(expanded, false);
    }

    /**
     * Outside delete mode a tap opens the row, or closes it when it is the open one.
     */
    @Override
    void onItemClick(View v) {
        if (isInDeleteMode()) {
            super.onItemClick(v);
            return;
        }
        VoicemailRowViewHolder holder = (VoicemailRowViewHolder) v.getTag();
        if (holder.isExpanded()) {
            collapseOpenItem();
        } else {
            expand(holder, false);
        }
    }

    /**
     * The row's play button opens it and starts the message.
     */
    @Override
    void onCallIconClick(View v) {
        VoicemailRowViewHolder holder = (VoicemailRowViewHolder) v.getTag();
        // Play on a row that is already open does nothing here.
        if (!holder.isExpanded()) {
            expand(holder, true);
        }
    }

    private void expand(VoicemailRowViewHolder holder, boolean autoPlay) {
        // Closing first releases the previous open row's player before the new row opens.
        collapseOpenItem();
        expandedRowId = holder.rowId;
        expandedHolder = holder;
        holder.expandActions(autoPlay);
    }

    /**
     * Closes the open row and stops its playback.
     */
    void collapseOpenItem() {
        if (expandedHolder != null) {
            VoicemailRowViewHolder holder = expandedHolder;
            expandedHolder = null;
            // The player is released even when the holder no longer shows as expanded.
            holder.releasePlayer();
            if (holder.isExpanded()) {
                holder.collapseActions();
            }
        }
        // Reset even when no holder was held, which also closes an open row that is off screen.
        expandedRowId = -1;
    }

    private boolean onOptionSelected(VoicemailRowViewHolder holder, int itemId) {
        VoicemailInfo entry = holder.getEntry();
        // A holder with no bound entry handles no menu item.
        if (entry == null) {
            return false;
        }
        if (itemId == R.id.voicemail_options_sms) {
            ActivityHelper.startActivitySafe(activity, StringUtils.getSmsIntent((CharSequence) entry.number));
            return true;
        }
        if (itemId == R.id.voicemail_options_show) {
            openContact(activity, entry);
            return true;
        }
        if (itemId == R.id.voicemail_options_share) {
            ShareHelper.shareVoicemail(activity, entry);
            return true;
        }
        // Returning false for an unknown id leaves the item unhandled.
        return false;
    }

    @Override
    void updateActionBarCount() {
        ((DialtactsActivity) this.context).showVoicemailsDeletedSnackbar(this, pendingDeleteIds.size());
    }

    /**
     * The ids of every voicemail in the call log, for select-all.
     */
    @Override
    List queryCallLogIds() {
        List ids = new ArrayList();
        // Without read permission the list is empty, so select-all selects nothing.
        if (context.checkSelfPermission("android.permission.READ_CALL_LOG") != 0) {
            return ids;
        }
        ContentResolver contentResolver = context.getContentResolver();
        // CONTENT_URI_WITH_VOICEMAIL is needed because the plain uri leaves voicemail rows out.
        try (Cursor cursor = contentResolver.query(CallLog.Calls.CONTENT_URI_WITH_VOICEMAIL, new String[]{CallLog.Calls._ID},
                CallLog.Calls.TYPE + " = ?", new String[]{Integer.toString(CallLog.Calls.VOICEMAIL_TYPE)}, null)) {
            // A null cursor gives an empty list.
            while (cursor != null && cursor.moveToNext()) {
                ids.add(Long.valueOf(cursor.getLong(0)));
            }
        } catch (RuntimeException e) {
            // the call log could not be read; the ids read so far are returned
        }
        return ids;
    }
}
