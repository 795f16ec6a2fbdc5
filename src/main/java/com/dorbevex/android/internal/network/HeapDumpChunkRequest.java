/*
 * Builds a PUT that uploads one file as a raw octet-stream body. App and device identity, a date,
 * a checksum and the file name travel in the query string.
 */
package com.dorbevex.android.internal.network;

import com.norlenor.NorleNor.ApiMode;
import com.dorbevex.android.internal.Configuration;
import com.dorbevex.android.internal.support.DateFormatter;
import com.dorbevex.android.internal.support.DebugLogger;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

public class HeapDumpChunkRequest extends HttpRequest
{
    private static final DebugLogger logger = new DebugLogger(HeapDumpChunkRequest.class);
    /**
     * file must not be null, because its name is read while building the URL for the super call.
     */
    public HeapDumpChunkRequest(ApiMode mode, URL subUrl,  Date date, String md5, File file)
    {
        super(HTTPMethod.PUT, buildUrl(subUrl, date, md5, file.getName()), new RequestHeaders(mode).setContentType("application/octet-stream"), new RequestBody(file));
    }

    /**
     * On a malformed URL the error is logged and null is returned.
     */
    private static URL buildUrl(URL subUrl, Date date, String md5, String fileName)
    {
        try
        {
            String formattedDate = DateFormatter.format(date);
            if (formattedDate != null)
            {
                // A literal plus in a query string is read as a space, so each '+' in the
                // formatted date is sent as %2B. A null formatted date is appended as the text
                // "null".
                formattedDate = formattedDate.replace("+", "%2B");
            }
            return new URL(subUrl + "?FAID=" + Configuration.getApiKey() + "&sdkPlatform=" + Configuration.getSdkPlatform() + "&bundleId=" + Configuration.getPackageName() + "&deviceId=" + Configuration.getDeviceId() + "&date=" + formattedDate + "&checksum=" + md5 + "&filename=" + fileName);
        }
        catch (MalformedURLException e)
        {
            logger.errorWithThrowable("Unable to build HeapDumpChunk url", e);
        }
        return null;
    }
}
