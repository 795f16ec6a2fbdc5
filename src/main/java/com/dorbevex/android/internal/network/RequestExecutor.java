/*
 * Sends HttpRequest objects with retries and turns each HTTP exchange into a Response. send loops
 * up to the configured retry count, calling sendRequest, which opens the connection and reads the
 * status. It then either parses a JSON body or, for template requests, saves the body to a file in
 * the external cache. A missing status or a status from 400 to 599 counts as a failure and leads
 * to a growing sleep before the next attempt. send returns null when no attempt succeeds or a wait
 * is interrupted.
 */
package com.dorbevex.android.internal.network;

import android.content.Context;

import com.dorbevex.android.internal.Configuration;
import com.dorbevex.android.internal.support.DebugLogger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RequestExecutor {

    private static final DebugLogger logger = new DebugLogger(RequestExecutor.class);
    private final Context context;
    /**
     * Read once when the class loads. A value of 0 or less means send makes no attempt and returns
     * null.
     */
    private static final int maxRetries = Configuration.getMaxRetries();
    private File downloadDir = null;

    public RequestExecutor(Context context) {
        this.context = context;
    }

    /**
     * Returns a Response in every path. A failed open or any exception gives the default status
     * -1, which send treats as a failure and retries.
     */
    private Response sendRequest(HttpRequest request) {
        HttpURLConnection urlConnection = request.openConnection();
        Response response;
        JSONObject bdy;
        if (urlConnection == null) {
            response = new Response();
            logger.error("Error occurred connecting to server.");
        } else {
            try {
                urlConnection.connect();
                int status = urlConnection.getResponseCode();

                // Error statuses and 304 keep their code but carry no body, so the response stream
                // is not read for them.
                if ((status >= 400 && status < 600) || status == 304) {
                    response = new JsonResponse(status, null);
                } else {

                    // Template requests stream the body to a file named after the campaign
                    // identifier, and all others are parsed as JSON.
                    if(request instanceof InAppTemplateRequest)
                    {
                        File file = downloadFile(((InAppTemplateRequest) request).getCampaign().getIdentifier(), urlConnection);
                        response = new FileResponse(status, file);
                    }
                    else {
                        bdy = readJson(urlConnection);
                        // readJson returns null only on a read error; that becomes status -1, so
                        // send retries.
                        response = bdy == null ? new Response() : new JsonResponse(status, bdy);
                    }

                }
            } catch (Exception e) {
                response = new Response();
                logger.errorWithThrowable("Error occurred connecting to server.", e);
            }
        }

        // Disconnect comes last because both the JSON read and the file download need the open
        // connection.
        if (urlConnection != null) {
            urlConnection.disconnect();
        }

        return response;
    }

    /**
     * Loop to set requests to server and return response if necessary
     */
    public Response send(HttpRequest request) {

        // Each pass logs the request, sends it and either returns a successful response or sleeps
        // before the next pass.
        for (int i = 0; i < maxRetries; i++) {
            // Print logs
            URL url = request.getUrl();
            logger.debug("[" + url + "] Launch request " + i);
            if (request.getMethod().equals(HTTPMethod.POST)) {
                JSONObject json = request.getPayload().getJson();
                if (json != null) {
                    String uipad;
                    try {
                        uipad = json.toString(2);
                    } catch (JSONException e) {
                        uipad = json.toString();
                    }
                    logger.debug("[" + url + "] Payload to send :\n" + uipad);
                }
            }

            // launch request
            Response response = sendRequest(request);
            // load status
            int status = response.getStatusCode();
            logger.debug("[" + url + "] HTTP code status : " + status);
            // Success means a real status outside 400..599, including 1xx to 3xx codes.
            if (status != -1 && (status < 400 || status >= 600)) {
                // get string response as JSon object
                Object object = response.getBody();
                // A null body ends the loop, so send returns null instead of the response. This
                // happens for a 304, which sendRequest stores without a body, and for a
                // FileResponse whose download failed.
                if (object != null) {
                    String uipad;
                    try {
                        // A body that is not a JSONObject, such as a downloaded File, falls
                        // through to the catch and is logged with toString.
                        if (object instanceof JSONObject) {
                            uipad = ((JSONObject) object).toString(2);
                        } else {
                            throw new JSONException("Response is not a JSON object");
                        }

                    } catch (JSONException e) {
                        uipad = object.toString();
                    }
                    logger.debug("[" + request.getUrl() + "] Response received :\n" + uipad);
                } else {
                    logger.debug("[" + request.getUrl() + "] No response received");
                    break;
                }
                return response;
            }

            // The request is finished with an error
            int nextRetry = i + 1;
            int seconds = 5000 * nextRetry; // milliseconds
            seconds = nextRetry * seconds;

            // Adjust seconds with min and max values
            seconds = Math.min(seconds, 5 * 60000); // max is 5 minutes

            logger.debug("[" + request.getUrl() + "] Request attempt n°" + i + " failed. Will retry in "
                    + ((seconds * 1.0) / 1000.0) + " seconds");
            // sleep thread during a specific waiting time
            try {
                // An interrupt ends the retries at once, and send returns null.
                Thread.sleep((long) seconds);
            } catch (InterruptedException e) {
                logger.errorWithThrowable("Exception while waiting for next retry", e);
                break;
            }
        }
        // the request has failed
        return null;
    }

    /**
     * Read server response and returns it as JSON object
     *
     * @param httpUrlConnection httpUrlConnection used to read response
     * @return result as JSON object
     */
    private JSONObject readJson(HttpURLConnection httpUrlConnection) {

        // create the StringBuilder which will contain data received from server
        StringBuilder result = new StringBuilder(1024);
        BufferedInputStream responseStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            // get input and save into a StringBuilder while it isn't empty
            responseStream = new BufferedInputStream(httpUrlConnection.getInputStream());

            inputStreamReader = new InputStreamReader(responseStream);
            bufferedReader = new BufferedReader(inputStreamReader);
            // Lines are decoded with the platform default charset and appended without separators.
            String readLine = bufferedReader.readLine();
            while (readLine != null) {
                result.append(readLine);
                readLine = bufferedReader.readLine();
            }
        } catch (IOException e) {
            if (e instanceof SocketTimeoutException) {
                logger.errorWithThrowable(
                        "Timeout raised from reading the result of the following request "
                                + httpUrlConnection.getURL(), e);
            } else {
                logger.errorWithThrowable("I/O error exception occurred.", e);
            }
            // A read error returns null before parsing, and the finally block still closes the
            // readers.
            return null;
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
                if (responseStream != null) {
                    responseStream.close();
                }
            } catch (Exception fre) {
                logger.error(fre.toString());
            }
        }

        // store the response string into a JSONObject
        JSONObject jsonResponse;
        try {
            // Lines are joined without separators, which does not affect JSON parsing. An empty or
            // invalid body gives an empty JSONObject; a read error returned null above.
            jsonResponse = new JSONObject(new JSONTokener(result.toString()));
        } catch (JSONException e) {
            logger.errorWithThrowable("Failed to parse the server response for the following request "
                    + httpUrlConnection.getURL(), e);
            jsonResponse = new JSONObject();
        }

        return jsonResponse;

    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved before the prefix
     * test, and an I/O error while resolving counts as outside.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            // The trailing separator keeps a sibling such as "DownloadsNorleNorX" from
            // passing as inside the directory.
            String dirPath = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Saves the response body under the download directory as a file named by the raw campaign
     * identifier. It returns that file, or null when the directory or the copy fails.
     */
    private File downloadFile(String identifier, HttpURLConnection httpUrlConnection) {
        int count;
        boolean result = false;
        // The directory is resolved once per executor and kept in the field, but the isDirectory
        // check below runs on every call.
        if (downloadDir == null) {
            downloadDir = new File(context.getExternalCacheDir(), "DownloadsNorleNor");

            logger.debug("InApp template download directory : " + downloadDir.getAbsolutePath());

            if (!downloadDir.exists()) {
                result = downloadDir.mkdirs();

                if (!result) {
                    logger.error("Couldn't create InApp template directory. InApp template campaigns will not be displayed");
                    return null;
                }
            }

        }
        if (!downloadDir.isDirectory()) {
            return null;
        }

        File destFile;

        destFile = new File(downloadDir, identifier);

        // Example: the identifier "../x" resolves to a file beside the download directory rather
        // than inside it, so it is rejected.
        if (!isInsideDirectory(downloadDir, destFile)) {
            logger.error("Invalid InApp template file name : " + identifier);
            return null;
        }

        logger.debug("File destination : " + destFile.getAbsolutePath());

        try {
            // createNewFile returns false for an existing file, so a file left by an earlier
            // download is neither overwritten nor re-read.
            result = destFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }
        if (result) {
            InputStream is = null;
            FileOutputStream fos = null;

            try {
                is = httpUrlConnection.getInputStream();

                fos = new FileOutputStream(destFile);

                byte[] buf = new byte[64 * 1024];

                // Copies in 64 KiB chunks until read returns -1.
                while ((count = is.read(buf)) > 0) {
                    fos.write(buf, 0, count);
                }
                fos.close();
                is.close();

                logger.debug("Downloaded campaign file with success.");

            } catch (Exception e) {
                e.printStackTrace();
                logger.debug("Error in downloading campaign file:"+e.getMessage());
                // The partial file is removed so that a later attempt can create it again and
                // download it afresh.
                if(destFile.exists()){
                    destFile.delete();
                }
                return null;
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (Exception fre) {
                    logger.error(fre.toString());
                }
            }
        } else {
            // an already existing file is still returned
            logger.error("Error in creating the file to the following destination : " +
                     destFile.getAbsolutePath() + ". File already exists.");
        }

        return destFile;
    }
}
