/*
 * Configures the shared message-list editor for quick responses. It supplies its strings,
 * analytics tag and dividers, and routes reading, editing and saving of the list to the
 * QuickResponseManager singleton. It reports no selected text and an icon id of -1, ignores
 * selection, and caps the list at seven entries.
 */
package com.orange.phone.settings.quickresp;

import com.orange.labs.dialler.R;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.analytics.Tag;
import com.orange.phone.messageslist.MessageItem;
import com.orange.phone.messageslist.MessageListActivity;

import java.util.List;

/**
 * An activity to edit the list of quick responses (= message items)
 */
public class QuickResponseActivity extends MessageListActivity {


    @Override
    protected Tag.Activity getTrackingTag() {
        return CoreTag.Activity.SETTINGS_QUICK_RESPONSE;
    }

    @Override
    protected String getDefaultText() {
        return getString(R.string.settings_quickResponses_title);
    }

    @Override
    protected String getDialogTitle() {
        return getString(R.string.settings_quickResponses_edit_dailog_title);
    }

    @Override
    protected String getEmptyItemText(){
        return getString(R.string.receiveCallScreen_quickResponse_customSMS);
    }

    @Override
    protected String getSummaryText() {
        return getString(R.string.settings_quickResponses_summary);
    }

    @Override
    protected boolean shouldShowDividers() {
        return true;
    }

    @Override
    protected List getMessages() {
        return QuickResponseManager.getInstance(this).getResponses();
    }

    @Override
    protected void saveMessages() {
        QuickResponseManager.getInstance(this).save();
    }

    @Override
    protected String getSelectedText() {
        return null;
    }

    @Override
    protected int getSelectedIconId() {
        return -1;
    }

    @Override
    protected void updateMessage(MessageItem message, String newText) {
        QuickResponseManager.getInstance(this).updateResponse(message, newText);
    }

    @Override
    protected void onMessageSelected(String Text) {
    }

    @Override
    protected int getMaxItemCount() {
        return 7;
    }
}
