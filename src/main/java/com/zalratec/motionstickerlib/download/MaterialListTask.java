/*
 * Fetches the material list over HTTP on a background thread and hands the response body to
 * registered listeners. doInBackground builds the URL from the string returned by
 * MotionStickerManager's getCacheDir. It reads the body into memory in 4096-byte chunks and
 * publishes progress after each chunk. AsyncTask then delivers that progress through
 * onProgressUpdate, and the final string through onPostExecute, on the main thread. Errors are
 * reported with onError directly from the background thread, after which doInBackground returns
 * null, so listeners then also receive onSuccess(null).
 */
package com.zalratec.motionstickerlib.download;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.zalratec.motionstickerlib.MotionStickerManager;
import com.zalratec.motionstickerlib.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MaterialListTask extends AsyncTask<Void, Long, String> {
    public interface ListFetchListener {
        public void onProgress(long current, long total);
        public void onError(String code);
        public void onSuccess(String result);
    }
    /**
     * Copy-on-write iteration works on a snapshot, so listeners can be walked from the background
     * thread (onError) and from the main thread (onProgress, onSuccess); null entries are skipped
     * by every loop.
     */
    private List<ListFetchListener> mListeners = new CopyOnWriteArrayList<>();
    private boolean cancelled = false;
    private HttpURLConnection connection = null;
    private long totalBytes = 0;
    private long readBytes = 0;
    private float sizeMultiplier = 1.0f;

    public MaterialListTask(ListFetchListener listener) {
        // Reported totals are raised by 10%: a 1000-byte body is published with a total of 1100,
        // so current stays below total even after the last chunk.
        sizeMultiplier = 1.1f;
        mListeners.add(listener);
    }

    @Override
    protected String doInBackground(Void... params) {
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            String basePath = MotionStickerManager.getInstance().getCacheDir();
            // An empty prefix is turned into MalformedURLException so that it follows the same
            // onError(null) path as any other bad URL.
            if (TextUtils.isEmpty(basePath)) {
                throw new MalformedURLException("Base url not set");
            }
            URL url = new URL(basePath + "material-list?type=2");
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("User-Agent", "play_camera");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setReadTimeout(60000);
            connection.setRequestProperty("Accept-Encoding", "identity");
            connection.setRequestMethod("GET");
            // getContentLength gives -1 when the server sends no length; the published total is
            // then (long)(-1 * 1.1), which truncates to -1.
            totalBytes = connection.getContentLength();
            int code = connection.getResponseCode();
            // Any status other than 200 is reported as its numeric code in string form, for
            // example "404"; a null code is kept for client-side failures.
            if (code != HttpURLConnection.HTTP_OK) {
                for (ListFetchListener listener : mListeners) {
                    if (null != listener) {
                        listener.onError(String.valueOf(code));
                    }
                }
                return null;
            }
            is = connection.getInputStream();
            readBytes = 0;
            byte[] buffer = new byte[4096];
            int readFileSize = 0;
            long sum = 0;
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Reading stops at end of stream or once cancelled is set; each chunk is appended to
            // the in-memory body and added to the running sum before progress is published.
            while (!cancelled && ((readFileSize = is.read(buffer)) != -1)) {
                body.write(buffer, 0, readFileSize);
                Logger.debug("HttpRequestTask", "read file size " + readFileSize + "sum " + sum + "total " + totalBytes);
                sum += readFileSize;
                readBytes = sum;
                publishProgress(readBytes, (long) (totalBytes * sizeMultiplier));
            }
            is.close();
            // Decoded once as a whole, so no character is split between chunks.
            return body.toString("UTF-8");
        } catch (MalformedURLException e) {
            e.printStackTrace();
            for (ListFetchListener listener : mListeners) {
                if (null != listener) {
                    listener.onError(null);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            for (ListFetchListener listener : mListeners) {
                if (null != listener) {
                    listener.onError(null);
                }
            }
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != connection) {
                connection.disconnect();
            }
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Runs on the main thread with a null result after any failure, so listeners must handle
     * onSuccess(null) as well as the earlier onError.
     */
    @Override
    public void onPostExecute(String result) {
        notifyResult(result);
    }

    public void notifyResult(String result) {
        for (ListFetchListener listener : mListeners) {
            if (null != listener) {
                listener.onSuccess(result);
            }
        }
    }

    @Override
    protected void onProgressUpdate(Long... progress) {
        reportProgress(progress);
    }

    /**
     * Reads the (current, total) pair published from doInBackground, which always passes exactly
     * two values.
     */
    protected void reportProgress(Long... progress) {
        long current = progress[0];
        long total = progress[1];
        for (ListFetchListener listener : mListeners) {
            if (null != listener) {
                listener.onProgress(current, total);
            }
        }
    }
}
