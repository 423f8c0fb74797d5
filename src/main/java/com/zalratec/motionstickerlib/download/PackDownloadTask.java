/*
 * Downloads one material's zip archive, unpacks it into the material data directory, and reports
 * progress or errors to its listeners. doInBackground does nothing for items already on the
 * device. Otherwise it streams the zip to a temp file, closes the file and the connection, and
 * then calls unpackAndNotify, which treats the presence of icon.png as success and publishes a
 * final full-progress update. Errors reach onError on the background thread. onPostExecute runs on
 * the main thread after every path and removes the task from MaterialManager's running set, so the
 * same id can be started again.
 */
package com.zalratec.motionstickerlib.download;

import android.os.AsyncTask;

import com.zalratec.motionstickerlib.cameraui.pickpanel.ResourceItem;
import com.zalratec.motionstickerlib.util.StoragePaths;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PackDownloadTask extends AsyncTask<Void, Long, Void> {
    public interface DownloadListener {
        public void onProgress(long current, long total);
        public void onError(String code);
    }
    /**
     * Copy-on-write so listeners can be iterated from both the background and the main thread;
     * null entries are skipped.
     */
    private List<DownloadListener> mListeners = new CopyOnWriteArrayList<>();
    private boolean cancelled = false;
    ResourceItem item;
    private String zipPath;
    private HttpURLConnection connection = null;
    private long totalBytes = 0;
    private long readBytes = 0;
    private float sizeMultiplier = 1.0f;

    /**
     * The zip is written to the temp data directory under the item id (id 42 gives <temp
     * dir>42.zip), while unpacking targets <data dir>42.
     */
    public PackDownloadTask(ResourceItem item, DownloadListener listener) {
        this.item = item;
        zipPath = StoragePaths.getTempMsDataDir() + this.item.getId() + ".zip";
        sizeMultiplier = 1.1f;
        mListeners.add(listener);
    }

    private void unpackAndNotify() {
        try {
            // ZipUtils.unzip throws on an unreadable archive, and that lands in the catch blocks
            // below; the zip is deleted only when unzip returns normally.
            ZipUtils.unzip(zipPath, StoragePaths.getMsDataDir() + item.getId());
            if (new File(zipPath).exists()) {
                new File(zipPath).delete();
            }
            // icon.png in the unpacked folder is the success check: when it is present,
            // publishProgress(total, total) reports completion; when it is absent, onError(null)
            // is sent.
            if (new File(StoragePaths.getMsDataDir() + item.getId() + "/icon.png").exists()) {
                publishProgress(totalBytes, totalBytes);
            } else {
                for (DownloadListener listener : mListeners) {
                    if (null != listener) {
                        listener.onError(null);
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            for (DownloadListener listener : mListeners) {
                if (null != listener) {
                    listener.onError(null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            for (DownloadListener listener : mListeners) {
                if (null != listener) {
                    listener.onError(null);
                }
            }
        } catch (OutOfMemoryError e) {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch in order
            // to be reported to listeners.
            e.printStackTrace();
            for (DownloadListener listener : mListeners) {
                if (null != listener) {
                    listener.onError(null);
                }
            }
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Items already on the device skip both download and unpacking; onPostExecute still runs
        // and unregisters the task.
        if (!item.isOnDevice()) { //下载.zip
            FileOutputStream fos = null;
            InputStream is = null;
            try {
                URL url = new URL(item.getZipUrl());
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestProperty("User-Agent", "photo_wonder");
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setReadTimeout(60000);
                connection.setRequestProperty("Accept-Encoding", "identity");
                connection.setRequestMethod("GET");
                // Falls back to the item's declared size when the server sends no length, then
                // raises it by 10%: a 2000-byte size becomes a total of 2200.
                totalBytes = connection.getContentLength();
                if (totalBytes <= 0) {
                    totalBytes = item.getSize();
                }
                totalBytes = (long) (totalBytes * sizeMultiplier);
                int code = connection.getResponseCode();
                // A non-200 status is reported with its code and returns before the file is
                // created, so no unpacking happens.
                if (code != HttpURLConnection.HTTP_OK) {
                    for (DownloadListener listener : mListeners) {
                        if (null != listener) {
                            listener.onError(String.valueOf(code));
                        }
                    }
                    return null;
                }
                is = connection.getInputStream();
                File file = new File(zipPath);
                // Any zip left at this path is deleted and recreated, so writing starts from an
                // empty file.
                if (file.exists()) {
                    file.delete();
                }
                // Creates the temp directory on first use.
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                file.createNewFile();
                fos = new FileOutputStream(file);
                readBytes = 0;
                byte[] buffer = new byte[4096];
                int readFileSize = 0;
                long sum = 0;
                while (!cancelled && ((readFileSize = is.read(buffer)) != -1)) {
                    fos.write(buffer, 0, readFileSize);
                    sum += readFileSize;
                    readBytes = sum;
                    // Progress is published after every chunk of up to 4096 bytes, when the size
                    // is known; the final report after unpacking comes either way.
                    if (totalBytes > 0) {
                        publishProgress(readBytes, totalBytes);
                    }
                }
                is.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                for (DownloadListener listener : mListeners) {
                    if (null != listener) {
                        listener.onError(null);
                    }
                }
                // Returns before unpacking; the finally block still closes both streams and
                // disconnects.
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                for (DownloadListener listener : mListeners) {
                    if (null != listener) {
                        listener.onError(null);
                    }
                }
                return null;
            } finally {
                if (null != fos) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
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
            }
            // the zip is unpacked only after its output stream has been closed
            unpackAndNotify();
        }
        return null;
    }

    @Override
    public void onPostExecute(Void file) {
        onDownloadFinished(file);
    }

    /**
     * Removes the entry registered under the string form of the item id, so startDownload must
     * have been called with that same form as the key.
     */
    public void onDownloadFinished(Void file) {
        MaterialManager.getInstance().removeTask("" + item.getId());
    }

    @Override
    protected void onProgressUpdate(Long... progress) {
        reportProgress(progress);
    }

    /**
     * Reads the (current, total) pair; every publishProgress call in this class passes exactly two
     * values.
     */
    protected void reportProgress(Long... progress) {
        long current = progress[0];
        long total = progress[1];
        for (DownloadListener listener : mListeners) {
            if (null != listener) {
                listener.onProgress(current, total);
            }
        }
    }
}
