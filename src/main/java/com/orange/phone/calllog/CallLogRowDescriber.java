/*
 * Fills one call log row's views and builds its accessibility descriptions. bind passes view
 * binding to CallLogEntryBinder, then gives the photo badge a description built from the display
 * name. The primary action area gets the text that buildDescription assembles from the binder's
 * number and date texts. Whether accounts are shown is decided at construction from the current
 * sphere's account count.
 */
package com.orange.phone.calllog;

import android.content.res.Resources;
import android.provider.CallLog.Calls;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.orange.labs.dialler.R;
import com.orange.phone.sphere.SphereManager;

class CallLogRowDescriber {
    private final CallLogEntryBinder binder;
    private final Resources resources;
    /**
     * True when the current sphere has more than one account; computed at construction and passed
     * unchanged to every bind, with no recomputation in this class.
     */
    boolean hasMultipleAccounts;

    public CallLogRowDescriber(CallLogEntryBinder binder, Resources resources) {
        this.binder = binder;
        this.resources = resources;
        hasMultipleAccounts = SphereManager.getInstance().getCurrentSphere().getAccounts().size() > 1;
    }

    private CharSequence getViewContactDescription(VoicemailInfo entry) {
        return resources.getString(R.string.recents_callLogItem_viewContact_contentDescription, entry.getDisplayName());
    }

    public void bind(VoicemailRowBase row, VoicemailInfo entry) {

        binder.bindViews(row.rowViews, entry, hasMultipleAccounts);

        row.photoBadge.setContentDescription(getViewContactDescription(entry));
        row.primaryActionView.setContentDescription(buildDescription(entry));
    }

    /**
     * The first type stands for the whole group. An empty array is treated as missed, which also
     * picks the missed template in getCallTypeStringRes.
     */
    private int getCallType(int[] types) {
        int type;
        if (types.length > 0) {
            type = types[0];
        } else {
            type = Calls.MISSED_TYPE;
        }
        return type;
    }

    private CharSequence buildDescription(VoicemailInfo entry) {
        final int type = getCallType(entry.callTypes);
        final boolean isVoicemail = type == Calls.VOICEMAIL_TYPE;

        final CharSequence callDescription = entry.getDisplayName();

        CharSequence numberDescription = binder.getNumberDescription(entry);

        final CharSequence dateDescription = binder.getDateDescription(entry);

        // Pieces are appended in a fixed order: voicemail prefix, call count, video marker, then
        // the templated main text, with no separators added here.
        SpannableStringBuilder sb = new SpannableStringBuilder();

        if (isVoicemail) {
            sb.append(resources.getString(R.string.voicemails_entry_contentDescription));
        }

        // Only groups of two or more calls get the count; for example, three calls add the count
        // string formatted with 3.
        if (entry.callTypes.length > 1) {
            sb.append(resources.getString(com.orange.labs.dialler.R.string.recents_callLogItem_numberOfCalls_contentDescription, entry.callTypes.length));
        }

        // Only the video bit of callFeatures is checked; other feature bits have no effect here.
        if ((entry.callFeatures & Calls.FEATURES_VIDEO) == Calls.FEATURES_VIDEO) {
            sb.append(resources.getString(R.string.description_video_call));
        }

        int stringId = getCallTypeStringRes(entry.callTypes);

        final CharSequence accountLabel;
        // A null account label gives an empty fourth template argument instead of the account
        // phrase.
        if (entry.accountLabel == null) {
            accountLabel = "";
        } else {
            accountLabel = TextUtils.expandTemplate(resources.getString(R.string.recents_callLogItem_phoneAccount_contentDescription), entry.accountLabel);
        }

        // The template receives, as ^1 to ^4, the display name, the number description (empty when
        // null), the date description and the account phrase.
        final CharSequence expandedText = TextUtils.expandTemplate(resources.getString(stringId), callDescription, (numberDescription == null) ? "" : numberDescription, dateDescription, accountLabel);
        sb.append(expandedText);

        return sb;
    }

    /**
     * Voicemail shares the missed-call template, and any unlisted type falls back to the outgoing
     * one, so a real string id is returned in every case.
     */
    private int getCallTypeStringRes(int[] types) {
        int type = getCallType(types);
        int stringRes = 0;
        switch (type) {
            case Calls.OUTGOING_TYPE:
                stringRes = R.string.recents_callLogItem_outgoingCalls_contentDescription;
                break;
            case Calls.INCOMING_TYPE:
                stringRes = R.string.recents_callLogItem_incomingCalls_contentDescription;
                break;
            case Calls.MISSED_TYPE:
                stringRes = R.string.recents_callLogItem_missedCalls_contentDescription;
                break;
            case Calls.VOICEMAIL_TYPE:
                stringRes = R.string.recents_callLogItem_missedCalls_contentDescription;
                break;
            default:
                stringRes = R.string.recents_callLogItem_outgoingCalls_contentDescription;
                break;
        }
        return stringRes;
    }
}
