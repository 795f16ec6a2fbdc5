package com.orange.phone.themes.activity;

import android.content.Context;
import android.os.AsyncTask;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.orange.phone.settings.DialerTimers;
import com.orange.phone.themes.ThemeUtils;
import com.orange.phone.util.NetworkUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

// Handles the bulk of the downloading process.
public class ThemeDownloadTask extends AsyncTask {

    private static final String TAG = ThemeDownloadTask.class.getSimpleName();

    private int themeId;
    private ProgressListener listener;
    private String url;

    ThemeDownloadTask(String urlToDownloadFrom, int themeId, ProgressListener parent) {
        this.url = urlToDownloadFrom;
        this.themeId = themeId;
        this.listener = parent;
    }

    // Performs the following :
    // Establishes a connection and overwrites the local zip file;
    // Creates the necessary directories;
    // Downloads the zip file while publishing progress to the UI;
    // Extracts the zip in an assets directory;
    // And finally closes any open connections and stream.
    protected Integer downloadTheme(Context... context) {
        // Result codes returned by downloadTheme: 0 unzip succeeded, 1 directory creation or unzip
        // failed, 3 no network, 4 I/O error during the transfer.
        FileOutputStream fos = null;
        HttpsURLConnection connection = null;
        File themeDir;

        // Only context[0] is read; the caller must pass at least one Context to execute, or this
        // throws.
        if(!NetworkUtils.isNetworkConnected(context[0])) {
            // No network connection
            return 3;
        }

        // Creating theme destination folder
        String themeDirectory = ThemeUtils.getThemesRoot(context[0]) + themeId;
        themeDir = new File(themeDirectory);

        // Creating the theme's directory
        if (!themeDir.exists()) {
            boolean ret = themeDir.mkdirs();
            if(!ret) {
                // Failure
                return 1;
            }
        }

        // Saving downloaded files
        File zipPath = ThemeUtils.getZipFile(context[0], themeId);
        // The zip's parent directories are created so the FileOutputStream below can open the
        // file; a failed mkdirs here is not checked and surfaces as an IOException (code 4).
        if(!zipPath.isDirectory()) {
            zipPath.getParentFile().mkdirs();
        }

        try {
            URL url = new URL(this.url);
            // The cast assumes an https URL; a plain http URL yields a non-HTTPS connection and a
            // ClassCastException that the IOException handler does not catch.
            connection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

            connection.setReadTimeout(DialerTimers.getInstance().getServerTimeout());
            connection.setDoOutput(false);
            connection.setDoInput(true);
            connection.setUseCaches(false);

            InputStream is = new BufferedInputStream(connection.getInputStream());
            // getContentLength is -1 when the server sends no length, which makes percent
            // negative, so no progress is published until the end of the loop.
            float contentLength = connection.getContentLength();
            fos = new FileOutputStream(zipPath);
            byte data[] = new byte[512];
            int count;
            float total = 0;
            float percent = 0;
            float lastSignificantPercent = 0;

            while ((count = is.read(data)) != -1) {
                fos.write(data, 0, count);
                total += count;
                percent = (total / contentLength) * 100;

                // Progress is published only after at least a one percent step, e.g. 1.4% then
                // 2.5%, so the UI thread is not flooded with one update per 512-byte read.
                if(percent - lastSignificantPercent >= 1 || percent >= 100) {
                    publishProgress(new Float[]{percent});
                    lastSignificantPercent = percent;
                }
            }

            fos.flush();
            is.close();
        } catch (IOException e) {
            // Transfer error
            return 4;
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();

            // Removes the theme directory again only if it is still empty, so a failed transfer
            // leaves no empty folder behind; listFiles returns null if the path is not a readable
            // directory.
            if(themeDir.listFiles() != null && themeDir.listFiles().length == 0)
                themeDir.delete();
        }

        String target = "Unzipping : " + ThemeUtils.getZipFile(context[0], themeId) + " at location : ";

        String outputFolder = themeDirectory;
        target += outputFolder;

        // Unzipping runs even after the finally block, reading the zip just written into the same
        // theme directory.
        if( ThemeUtils.unzipFile(ThemeUtils.getZipFile(context[0], themeId), outputFolder)) {
            // Success
            return 0;
        }
        return 1;
    }

    @Override
    protected Object doInBackground(Object[] context) {
        // The AsyncTask is raw, so parameters arrive as Object[] and must actually be Context
        // instances for this cast.
        return downloadTheme((Context[]) context);
    }

    @Override
    protected void onPostExecute(Object result) {
        reportResult((Integer)result);
    }

    @Override
    protected void onProgressUpdate(Object[] progress) {
        reportProgress((Float[])progress);
    }

    // Notify the current ProgressListener of the current status of the download
    // operation by any means it sees fit.
    protected void reportProgress(Float... progress) {
        // Listener may be null or replaced via setListener while the task runs; updates are
        // dropped while none is set.
        if (listener != null) {
            listener.onProgress(progress[0]);
        }
    }

    protected void reportResult(Integer result) {
        if(listener != null) {
            listener.onProgress(result.intValue());
        }
    }

    /**
     * Sets the {@link ProgressListener} to be notified of progress by reporting
     * when they occur. Reported progress percentages can be used to update a
     * {@link ProgressBar} for instance.
     *
     * @param listener
     */
    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    public int getThemeId() {
        return themeId;
    }
}
