/*
 * Reuses the generic message-list screen for DND replies. Each hook supplies DND-specific texts
 * and sends reading, editing and saving of the list to the shared DoNotDisturbManager. The list
 * shown is the manager's own list object, and saving writes that object back to storage. Choosing
 * a message stores it as the selected SMS and finishes with RESULT_OK, returning the text under
 * "returnResult".
 */
package com.orange.phone.settings.dnd;

import android.app.Activity;
import android.content.Intent;

import com.orange.labs.dialler.R;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.analytics.Tag;
import com.orange.phone.messageslist.MessageItem;
import com.orange.phone.messageslist.MessageListActivity;

import java.util.List;

public class DoNotDisturbSMSListActivity extends MessageListActivity {

    @Override
    protected Tag.Activity getTrackingTag() {
        return CoreTag.Activity.SETTINGS_DO_NOT_DISTURB_SMS_LIST;
    }


    /*** See <code>MessageListActivity</code>. ***/

    @Override
    protected String getDefaultText() {
        return getString(R.string.settings_dnd_my_sms_messages_list);
    }

    @Override
    protected String getDialogTitle() {
        return getString(R.string.settings_dnd_my_sms_messages_list_edit_description);
    }

    @Override
    protected String getEmptyItemText() {
        return getString(R.string.settings_dnd_my_sms_messages_list_customSMS);
    }

    @Override
    protected String getSummaryText() {
        // editMode comes from the base class and switches the explanation between editing and
        // picking.
        return (editMode) ?
                getString(R.string.settings_dnd_my_sms_messages_list_edit_explanation) :
                getString(R.string.settings_dnd_my_sms_messages_list_explanation);
    }

    @Override
    protected List getMessages() {
        return DoNotDisturbManager.getInstance(this).getPredefinedResponses();
    }

    @Override
    protected String getSelectedText() {
        return DoNotDisturbManager.getInstance(this).getSelectedSms();
    }

    @Override
    protected void saveMessages() {
        DoNotDisturbManager.getInstance(this).savePredefinedResponses();
    }

    @Override
    protected void updateMessage(MessageItem messageItem, String message) {
        DoNotDisturbManager.getInstance(this).updatePredefinedResponse(messageItem, message);
    }

    @Override
    protected void onMessageSelected(String message) {
        // The selection is stored before finishing, so the settings screen can read it back from
        // the manager rather than from the returned extra.
        DoNotDisturbManager.getInstance(this).setSelectedSms(message);
        Intent returnIntent = new Intent();
        returnIntent.putExtra("returnResult", message);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    @Override
    protected int getMaxItemCount() {
        // Seven matches the number of slots DoNotDisturbManager saves and loads.
        return 7;
    }

    @Override
    protected int getSelectedIconId() {
        return R.drawable.ic_dnd_settings;
    }

    @Override
    protected boolean shouldShowDividers() {
        return false;
    }

}
