package com.dorbevex.android.internal.inbox;

import com.dorbevex.android.internal.database.LocalDatabase;

import java.util.List;

/**
 * Class responsible for the messages filtering.
 */
public class MessageFilter
{
    /**
     * {@code LocalDatabase} instance to store the filters.
     */
    private final LocalDatabase store;

    /**
     * Boolean to know if we are filtering the notifications.
     */
    private final boolean notificationFilterEnabled;

    /**
     * Boolean to know if we are filtering the in-app messages.
     */
    private final boolean inAppFilterEnabled;

    /**
     * Creates a filter instance
     * 
     * @param store the filter local database
     * @param notificationFilterEnabled tells if the filtering is enabled for notifications
     * @param inAppFilterEnabled tells if the filtering is enabled for in-app messages
     */
    public MessageFilter(LocalDatabase store, boolean notificationFilterEnabled, boolean inAppFilterEnabled)
    {
        this.store = store;
        this.notificationFilterEnabled = notificationFilterEnabled;
        this.inAppFilterEnabled = inAppFilterEnabled;
    }

    /**
     * Getter for the in-app message filters list
     * 
     * @return the in-app message filters
     */
    public List getInAppFilters()
    {
        // Filters are stored as push message rows under this type key, so the key must stay the
        // same as the one passed to addToFilter in filter().
        return store.getPushMessagesByType("filter_in_app");
    }

    /**
     * Getter for the notification filters list
     * 
     * @return the notification filters
     */
    public List getNotificationFilters()
    {
        return store.getPushMessagesByType("filter_notification");
    }

    /**
     * Removes the filters related 
     * to the passed message identifiers.
     * 
     * @param messageIds message identifiers
     */
    public void removeFilters(String... messageIds)
    {
        // A null or empty identifier list returns right away without touching the store.
        if (messageIds == null || messageIds.length == 0)
        {
            return;
        }
        // -1 and 0 are the two state values this class writes; removeFilters uses -1 and
        // addFilters uses 0 for the same rows.
        store.updatePushMessagesState(-1, messageIds);
    }

    /**
     * Getter for a message with the passed identifier
     * 
     * @param messageId the message identifier
     * @return an InboxMessage instance
     */
    public InboxMessage getMessage(String messageId)
    {
        return store.getPushMessage(messageId);
    }

    /**
     * Adds filters for the passed
     * message identifiers.
     * 
     * @param messageIds message identifiers
     */
    public void addFilters(String... messageIds)
    {
        if (messageIds == null || messageIds.length == 0)
        {
            return;
        }

        store.updatePushMessagesState(0, messageIds);
    }

    /**
     * Removes the messages with the passed identifiers.
     * 
     * @param campaignIds message identifiers
     */
    public void clearFilters(String... campaignIds)
    {
        if (campaignIds == null || campaignIds.length == 0)
        {
            return;
        }

        // These rows are deleted outright, while removeFilters and addFilters only change their
        // state.
        store.deletePushMessages(campaignIds);
    }

    /**
     * Filters the passed 
     * message content 
     * 
     * @param message the message to be filtered
     */
    public void filter(InboxMessage message)
    {
        // The else makes the two filters exclusive: a message flagged as both push and in-app goes
        // only to the notification filter when that filter is enabled.
        if (notificationFilterEnabled && message.isPush())
        {
            store.insertPushMessage(message, "filter_notification");
        }
        else if (inAppFilterEnabled && message.isInApp())
        {
            store.insertPushMessage(message, "filter_in_app");
        }
    }
}
