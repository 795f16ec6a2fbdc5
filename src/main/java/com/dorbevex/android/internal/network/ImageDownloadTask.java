/*
 * Downloads an image on a background thread and decodes it into a Bitmap, refusing any image whose
 * byte size exceeds maxSize. doInBackground runs downloadBitmap, and onPostExecute hands the
 * result, which may be null, to publishBitmap; subclasses can override publishBitmap to receive it
 * on the main thread. The whole body is read into memory before the size check, so the limit
 * governs decoding, not downloading.
 */
package com.dorbevex.android.internal.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.dorbevex.android.internal.support.DebugLogger;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloadTask extends AsyncTask<Void, Void, Bitmap> {

    private final DebugLogger logger = new DebugLogger(ImageDownloadTask.class);
    private String url;
    private Integer maxSize;

    public ImageDownloadTask(String url, Integer maxSize) {
        this.url = url;
        this.maxSize = maxSize;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {

        return downloadBitmap();
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        publishBitmap(result);
    }

    protected Bitmap downloadBitmap() {
        Bitmap imageBitmap = null;
        InputStream inputStream = null;
        HttpURLConnection connection = null;

        try {

            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());

            // Any status other than 200 leaves the result null without reading the body.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) { // Expecting HTTP OK

                inputStream = connection.getInputStream();

                byte[] imgBuffData = com.google.android.gms.common.util.IOUtils.readInputStreamFully(inputStream);

                int imageSize = imgBuffData.length;

                // maxSize is unboxed here, so a null limit throws, is caught below and yields
                // null. Example: a 600000-byte image with maxSize 500000 is logged and not
                // decoded.
                if (imageSize > maxSize) {
                    logger.debug("Image size is greater than the allowed specifications. Actual Image Size  : " + imageSize +
                            "B , Maximum Allowed Size : " + maxSize + "B .");
                } else {
                    logger.debug("Image size :" + imageSize + " B .");
                    imageBitmap = BitmapFactory.decodeByteArray(imgBuffData, 0, imgBuffData.length);
                }

            }


        } catch (Exception e) {
            logger.debug("Error downloading image from " + url);
            e.printStackTrace();
        } finally {
            // The stream and the connection are released whether decoding succeeded, failed or was
            // skipped.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return imageBitmap;
    }

    protected void publishBitmap(Bitmap bitmap) {
        super.onPostExecute(bitmap);
    }
}
