/*
 * Holds one shared set of timing values (cache validity, relevance windows, timeouts and delays),
 * each read once through the inherited readLong/readInteger with a built-in default when nothing
 * is stored. init must run before getInstance returns anything but null. Values are cached in
 * fields at construction, so later changes to stored values are not seen by this instance. Spam
 * report validity is the only value that can be changed afterwards: setSpamReportValidity updates
 * both the cached field and the stored value.
 */
package com.orange.phone.settings;

import android.content.Context;

import com.orange.phone.multiservice.LayoutIds;

public class DialerTimers extends PreferenceStore
{
    private static DialerTimers sInstance;
    private       long          reverseDirectoryCacheValidity;
    private       long          reverseDirectoryRelevantTime;
    private       long          spamCacheValidity;
    private       long          spamRelevantTime;
    private       long          premiumCacheValidity;
    private       long          premiumRelevantTime;

    /**
     * Field initializers run after super(context) and before the constructor body, so these two
     * reads happen then. Their defaults are 0 and 7000 ms.
     */
    private int forceEndCallTimeout = readInteger( "ForceEndCallTimeoutValue", 0 );

    private int queryTaskBeforeCallTimeout;
    private int serverTimeout = readInteger("ServerTimeout", 7 * 1000);

    private long spamDoneByUserRelevantTime;
    private long spamReportValidity;
    private long delayBetweenAnswerAndHangUp;

    private DialerTimers( Context context )
    {
        super( context );

        // 61 days in milliseconds
        long twoMonths = 61L * 24 * 60 * 60 * 1000;

        // The default here comes from an integer resource and is widened to long. The other
        // defaults are computed constants.
        this.reverseDirectoryCacheValidity = readLong("ReverseDirectoryDbCacheValidity", context.getResources().getInteger(LayoutIds.DIALOG_LAYOUT));
        // twoMonths depends on the 61L literal: 61*24*60*60*1000 = 5,270,400,000, which is past
        // the int maximum of about 2.1 billion and would wrap in int arithmetic.
        this.reverseDirectoryRelevantTime = readLong("ReverseDirectoryRelevantTimeForUser", twoMonths);
        // 24*60*60*1000 = 86,400,000 ms, one day. It fits in int and is widened to long by
        // readLong.
        this.spamCacheValidity = readLong("SpamDbCacheValidity", 24 * 60 * 60 * 1000);
        this.spamRelevantTime = readLong("SpamRelevantTimeForUser", twoMonths);
        this.premiumCacheValidity = readLong("PremiumDbCacheValidity", 24 * 60 * 60 * 1000);
        this.premiumRelevantTime = readLong("PremiumNumberRelevantTimeForUser", twoMonths);
        this.queryTaskBeforeCallTimeout = readInteger("QueryTaskBeforeCallTimeout", 2000);
        this.spamDoneByUserRelevantTime = readLong("SpamDoneByUserRelevantTimeForUser", twoMonths);
        this.spamReportValidity = readLong("SpamReportValidity", twoMonths);

        this.delayBetweenAnswerAndHangUp = readLong( "DelayBetweenAnswerAndHangUp", 1000 );

    }

    public static DialerTimers getInstance()
    {
        // Returns null until init has been called.
        return sInstance;
    }

    /**
     * Synchronized so that concurrent first calls build only one instance. Later calls ignore
     * their context.
     */
    public static synchronized void init( Context context )
    {
        if ( sInstance == null )
        {
            sInstance = new DialerTimers( context );
        }
    }

    /**
     * Writes through to the store so a later construction reads the new value instead of the
     * two-month default.
     */
    public void setSpamReportValidity( long newValue )
    {
        this.spamReportValidity = newValue;
        this.writeLong( "SpamReportValidity", newValue );
    }

    @Override
    protected String getPrefsName()
    {
        return "TheDiallerTimers";
    }



    public int getForceEndCallTimeout()
    {
        return forceEndCallTimeout;
    }

    public int getQueryTaskBeforeCallTimeout()
    {
        return queryTaskBeforeCallTimeout;
    }

    public long getPremiumRefreshTime()
    {
        return premiumCacheValidity;
    }

    public long getPremiumRelevantTime()
    {
        return premiumRelevantTime;
    }

    public long getReverseDirectoryRefreshTime()
    {
        return reverseDirectoryCacheValidity;
    }

    public long getReverseDirectoryRelevantTime()
    {
        return reverseDirectoryRelevantTime;
    }

    public int getServerTimeout()
    {
        return serverTimeout;
    }

    public long getSpamRefreshTime()
    {
        return spamCacheValidity;
    }

    public long getSpamDoneByUserRelevantTime()
    {
        return spamDoneByUserRelevantTime;
    }

    public long getSpamRelevantTime()
    {
        return spamRelevantTime;
    }

    public long getSpamReportValidity()
    {
        return spamReportValidity;
    }

    public long getDelayBetweenAnswerAndHangUp()
    {
        return delayBetweenAnswerAndHangUp;
    }
}
