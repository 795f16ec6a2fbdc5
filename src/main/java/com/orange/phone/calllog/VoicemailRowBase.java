/*
 * Holds the views of one call log row and the entry currently bound to it. The constructor looks
 * up every child view once and reads the photo size. bindEntry replaces the entry and resets the
 * cached display number and name, which updateDisplayNumber and updateCallbackButton later read
 * and may change. Those update methods dereference the bound entry, so a successful bindEntry must
 * come before them. loadPhoto hands the badge to the shared AvatarLoader at the fixed photo size.
 */
package com.orange.phone.calllog;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.orange.labs.dialler.R;
import com.orange.phone.avatar.AvatarLoader;
import com.orange.phone.avatar.AvatarOptions;
import com.orange.phone.avatar.ContactAvatar;
import com.orange.phone.blocking.BlockingDialogs;
import com.orange.phone.util.ContactPhoneUtils;

/**
 * An entry in the call log list. This class is used for binding a view to the
 * underlying data.
 */
public class VoicemailRowBase extends RecyclerView.ViewHolder {
    private final Context context;

    final CallLogRowViews rowViews;
    final TextView dayGroupHeader;
    private VoicemailInfo callLogEntry;
    final ImageView callButton;
    final View primaryLayoutActionButton;
    private final ImageView blockedView;
    final View primaryActionView;
    final QuickContactBadge photoBadge;
    // The view that shows the call log list selections.
    final ImageView selectedImage;

    // The view that contains call log row UI.
    final View rootView;
    /**
     * Starts as the entry's formatted number and may be replaced by the unknown-number label in
     * updateDisplayNumber; getNumber returns it as it currently stands.
     */
    private String displayNumber;
    CharSequence dayGroupHeaderText;
    long rowId;
    long[] callIds;

    AsyncTask bindTask;
    private CharSequence displayName;
    private final int photoSize;

    VoicemailRowBase(Context context, View rowView) {
        super(rowView);
        this.context = context;
        photoBadge = rowView.findViewById(R.id.quick_contact_photo);
        primaryActionView = rowView.findViewById(R.id.primary_action_view);
        rowViews = CallLogRowViews.fromView(rowView);
        rootView = rowView.findViewById(R.id.call_log_row);
        dayGroupHeader = rowView.findViewById(R.id.call_log_day_group_label);
        callButton = rowView.findViewById(R.id.primary_action_button);
        primaryLayoutActionButton = rowView.findViewById(R.id.primary_layout_action_button);
        blockedView = rowView.findViewById(R.id.blocked_view);
        selectedImage = rowView.findViewById(R.id.selected_image);

        Resources resources = context.getResources();
        // Read once per row and reused for every photo load.
        photoSize = resources.getDimensionPixelSize(R.dimen.contact_photo_size);

        rowViews.primaryTextView.setElegantTextHeight(false);
        rowViews.secondaryTextView.setElegantTextHeight(false);
        // Makes the quick contact badge favour phone number data.
        photoBadge.setPrioritizedMimeType(Phone.CONTENT_ITEM_TYPE);
    }

    private void updateBlockedVisibility() {
        if ((callLogEntry).blocked) {
            blockedView.setVisibility(View.VISIBLE);
        } else {
            blockedView.setVisibility(View.GONE);
        }
    }

    void updateDisplayNumber() {
        // The unknown label is used when the number is empty, the entry hides its number, the
        // numbers differ, or the presentation marks the number as unknown; the blocked icon is
        // then hidden. Otherwise the blocked icon is refreshed only when
        // BlockingDialogs.shouldPromptBlock allows it, and is left as it was when not.
        boolean numbersEqual = ContactPhoneUtils.isEmptyOrEqual(displayNumber, callLogEntry.number);
        if (TextUtils.isEmpty(displayNumber)
                || (callLogEntry).numberHidden
                || !numbersEqual
                || CallLogLabelHelper.isUnknownNumber(context, callLogEntry.numberPresentation, displayNumber)) {
            displayNumber = context.getString(R.string.generic_phoneNumber_unknown_label);
            blockedView.setVisibility(View.GONE);
        } else if (BlockingDialogs.shouldPromptBlock(context)) {
            updateBlockedVisibility();
        }
    }

    public String getNumber() {
        return displayNumber;
    }

    VoicemailInfo getEntry() {
        return callLogEntry;
    }

    void updateCallbackButton() {
        // The callback button is shown only when this check passes, and its description uses the
        // name captured by bindEntry; otherwise the whole action layout is hidden.
        if (ContactPhoneUtils.isEmptyOrEqual(displayNumber, callLogEntry.number)) {
            callButton.setContentDescription(TextUtils.expandTemplate(context.getString(R.string.recents_callLogItem_call_contentDescription), displayName));
            callButton.setImageResource(R.drawable.ic_quick_callback);
            primaryLayoutActionButton.setVisibility(View.VISIBLE);
        } else {
            primaryLayoutActionButton.setVisibility(View.GONE);
        }
    }

    /**
     * Bind to a new data entry. If nothing changes, this is a no-op.
     *
     * @param callLogEntry call log entry
     * @return true if the data entry actually changed.
     *
     */
    boolean bindEntry(VoicemailInfo callLogEntry) {
        // An equal entry keeps the current cached display values, including an unknown label set
        // earlier, and the false result tells the caller nothing changed.
        if (callLogEntry.equals(this.callLogEntry)) {
            return false;
        }
        this.callLogEntry = callLogEntry;
        // A null formatted number leaves displayNumber null, which updateDisplayNumber then turns
        // into the unknown label.
        displayNumber = (callLogEntry.formattedNumber != null) ? callLogEntry.formattedNumber.toString() : null;
        displayName = callLogEntry.getDisplayName();
        return true;
    }

    /**
     * Loads the contact photo into the badge.
     */
    void loadPhoto(long contactId, Uri photoUri, ContactAvatar contactAvatar) {
        // Clears any overlay left from an earlier bind before the new avatar loads, because
        // RecyclerView reuses rows.
        photoBadge.setOverlay(null);
        photoBadge.setVisibility(View.VISIBLE);
        AvatarOptions avatarOptions = new AvatarOptions(true, photoSize);
        AvatarLoader.getInstance(context).loadAvatar(photoBadge, photoUri, contactId, contactAvatar, avatarOptions);
    }

}
