package com.dorbevex.android.internal.inbox;

/**
 * Turns an already parsed push payload into the message object the rest of the library works with.
 */
public interface FollowPushAdapter
{
    /**
     * Creates an InboxMessage instance
     * 
     * @return InboxMessage
     */
    InboxMessage createFollowMessage();
}
