/*
 * Keeps one process-wide list of quick-response MessageItems. The list is loaded from the user's
 * saved responses once they have been modified, or otherwise from the default string array, and is
 * written back through UserSettingsManager. updateResponse finds items by using their rank as a
 * list index.
 */
package com.orange.phone.settings.quickresp;

import android.content.Context;
import android.text.TextUtils;

import com.orange.labs.dialler.R;
import com.orange.phone.messageslist.MessageItem;
import com.orange.phone.settings.UserSettingsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * An helper class to load/save the quick responses
 */
public class QuickResponseManager {

    private static QuickResponseManager instance;

    private List responses = new ArrayList();

    /**
     * Built with the application context, so the singleton holds no reference to the calling
     * activity.
     */
    public static QuickResponseManager getInstance(Context context) {
        if (instance == null) {
            instance = new QuickResponseManager(context.getApplicationContext());
        }
        return instance;
    }

    private QuickResponseManager(Context context) {
        load(context);
    }

    public List getResponses() {
        return responses;
    }

    public void load(final Context context) {
        if (UserSettingsManager.getInstance().isQuickResponsesModified()) {
            responses = UserSettingsManager.getInstance().getQuickResponses();
        } else {
            String[] defaultResponses = context.getResources().getStringArray(
                    R.array.default_quick_response);
            responses = new ArrayList(defaultResponses.length);
            for (int i = 0; i < defaultResponses.length; i++) {
                String responseString = defaultResponses[i];
                // Empty default strings are skipped, but each kept item takes its rank from its
                // index in the resource array.
                if (!responseString.isEmpty()) {
                    responses.add(new MessageItem(i, defaultResponses[i]));
                }
            }
        }
    }

    void save() {
        UserSettingsManager.getInstance().saveQuickResponses(responses);
    }

    /**
     * Empty text deletes the item at its rank and renumbers the items after it. For example,
     * removing rank 1 from three items leaves two, and the former rank 2 becomes 1. Non-empty text
     * replaces the text of the item at that rank. Both paths save the list.
     */
    void updateResponse(final MessageItem item, String text) {
        if (TextUtils.isEmpty(text)) {
            int rank = item.getRank();
            responses.remove(item.getRank());
            //all item following this one should update their rank
            for (int i = rank; i < responses.size(); i++) {
                MessageItem followingItem = (MessageItem) responses.get(i);
                followingItem.setRank(i);
            }
        } else {
            ((MessageItem) responses.get(item.getRank())).setText(text);
        }
        save();
    }
}
