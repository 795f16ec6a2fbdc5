/*
 * Builds a GET for heap dump data identified by app, platform and device, optionally narrowed by a
 * date.
 */
package com.dorbevex.android.internal.network;

import com.norlenor.NorleNor.ApiMode;
import com.dorbevex.android.internal.Configuration;
import com.dorbevex.android.internal.support.DateFormatter;
import com.dorbevex.android.internal.support.DebugLogger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

public class HeapDumpRequest extends HttpRequest
{
    private static final DebugLogger logger = new DebugLogger(HeapDumpRequest.class);
    HeapDumpRequest(ApiMode mode, URL subUrl, Date date)
    {
        // A GET carries no body, so null is passed.
        super(mode, HTTPMethod.GET, buildUrl(subUrl, date), null);
    }

    private static URL buildUrl(URL url, Date date)
    {
        try
        {
            String lastDumpParams = "";
            String baseUrl = url + "?FAID=" + Configuration.getApiKey() + "&sdkPlatform=" + Configuration.getSdkPlatform() + "&bundleId=" + Configuration.getPackageName() + "&deviceId=" + Configuration.getDeviceId();
            // The date parameter is added only when both the date and its formatted text are
            // non-null, so a null date gives a URL with just the four identity parameters.
            if (date != null)
            {
                String dateStr = DateFormatter.format(date);
                if (dateStr != null)
                {
                    // Escaping '+' as %2B keeps the date text intact in the query, in the same way
                    // as HeapDumpChunkRequest.
                    lastDumpParams += "&date=" + dateStr.replace("+", "%2B");
                }
            }

            return new URL(baseUrl + lastDumpParams);
        }
        catch (MalformedURLException e)
        {
            logger.errorWithThrowable("Unable to build HeapDump url", e);
        }
        return null;
    }
}
