/*
 * Represents one message as a mutable bean behind the Message interface: the setters fill its
 * fields and the getters return them unchanged. cancelNotification passes campaignId as the tag
 * and notificationId as the id to NotificationManager.cancel, so both must match the values the
 * notification was posted with.
 */
package com.dorbevex.android.internal.inbox;

import android.app.NotificationManager;
import android.content.Context;

import com.norlenor.NorleNor.Message;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InboxMessage implements Message
{
    
    /**
     * inApp and push are independent flags; nothing here stops both, or neither, from being true.
     */
    private boolean inApp;

    private boolean push;

    private boolean silentPush;

    private boolean read;

    private boolean notificationDismissed;

    /**
     * Defaults to 0 until setNotificationId is called; paired with campaignId as the key that
     * cancelNotification cancels.
     */
    private int notificationId;

    private String body;

    private String category;

    private String deepLinkUrl;

    private String messageId;

    private String layout;

    private String messageType;

    private String title;

    private String url;

    private String campaignId;

    /**
     * Raw Map; setParams replaces the reference as given, without copying and without a null
     * check.
     */
    private Map params;

    private JSONObject rawData;

    private Date receivedDate;

    public InboxMessage()
    {
        // A fresh message therefore returns an empty, non-null map from getParams until setParams
        // replaces it.
        params = new HashMap<String, String>();
    }

    public void setBody(String body)
    {
        this.body = body;
    }

    public void setCampaignId(String campaignId)
    {
        this.campaignId = campaignId;
    }

    public void setCategory(String category)
    {
        this.category = category;
    }

    @Override
    public void cancelNotification(Context context)
    {
        // A null context, or a missing notification service, makes the call a silent no-op.
        if (context != null)
        {
            NotificationManager manager = (NotificationManager)(context.getSystemService(Context.NOTIFICATION_SERVICE));
            if (manager != null)
            {
                // The tag and id must both match; with a null campaignId, only a notification
                // posted without a tag and with this id is removed.
                manager.cancel(campaignId, notificationId);
            }
        }
    }

    public void setDeepLinkUrl(String deepLinkUrl)
    {
        this.deepLinkUrl = deepLinkUrl;
    }

    public void setMessageId(String messageId)
    {
        this.messageId = messageId;
    }

    public void setLayout(String layout)
    {
        this.layout = layout;
    }

    public void setMessageType(String messageType)
    {
        this.messageType = messageType;
    }

    @Override
    public String getBody()
    {
        return body;
    }

    @Override
    public String getCampaignId()
    {
        return campaignId;
    }

    @Override
    public String getCategory()
    {
        return category;
    }

    @Override
    public String getDeepLinkUrl()
    {
        return deepLinkUrl;
    }

    @Override
    public String getId()
    {
        // The interface's id accessor returns the messageId field set by setMessageId.
        return messageId;
    }

    @Override
    public String getLayout()
    {
        return layout;
    }

    @Override
    public String getMessageType()
    {
        return messageType;
    }

    @Override
    public int getNotificationId()
    {
        return notificationId;
    }

    @Override
    public Map getParams()
    {
        // Returns the stored map itself, so a caller's changes to it alter this message's params.
        return params;
    }

    @Override
    public JSONObject getRawData()
    {
        return rawData;
    }

    @Override
    public Date getReceivedDate()
    {
        return receivedDate;
    }

    @Override
    public String getTitle()
    {
        return title;
    }

    @Override
    public String getUrl()
    {
        return url;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    @Override
    public boolean isInApp()
    {
        return inApp;
    }

    @Override
    public boolean isNotificationDismissed()
    {
        return notificationDismissed;
    }

    @Override
    public boolean isPush()
    {
        return push;
    }

    @Override
    public boolean isRead()
    {
        return read;
    }

    @Override
    public boolean isSilentPush()
    {
        return silentPush;
    }

    public void setNotificationId(int notificationId)
    {
        this.notificationId = notificationId;
    }

    public void setNotificationDismissed(boolean notificationDismissed)
    {
        this.notificationDismissed = notificationDismissed;
    }

    public void setPush(boolean push)
    {
        this.push = push;
    }

    public void setRead(boolean read)
    {
        this.read = read;
    }

    public void setSilentPush(boolean silentPush)
    {
        this.silentPush = silentPush;
    }

    public void setParams(Map params)
    {
        // Stored as passed; later changes made through the caller's reference show up in
        // getParams.
        this.params = params;
    }

    public void setRawData(JSONObject rawData)
    {
        this.rawData = rawData;
    }

    public void setReceivedDate(Date receivedDate)
    {
        this.receivedDate = receivedDate;
    }

    public void setInApp(boolean inApp)
    {
        this.inApp = inApp;
    }
}
