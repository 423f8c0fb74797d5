/*
 * Keeps downloaded images in a disk LRU cache under the app's files directory, keyed by the MD5
 * hex of the URL. getCachedBitmap and prefetchImage both look up that key; on a miss they hand
 * downloadToCache to the shared TaskExecutor pool and return at once. As a result, the first
 * request for a URL yields null and a later request finds the file. Whichever public method runs
 * first opens the cache. downloadToCache writes through a cache editor that is committed only
 * after a complete download.
 */
package com.daldato.lazyswipe.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageCache {
    private Context mContext;
    /**
     * Null until initCache opens it; every public method checks for null and opens it before use.
     */
    private DiskLruCache diskCache = null;

    public ImageCache(Context context) {
        mContext = context;
    }

    /**
     * Returns the decoded image on a hit, or null on a miss, on an I/O error or on data that
     * cannot be decoded; a miss starts a background download instead of waiting for it.
     */
    public Bitmap getCachedBitmap(final String url) {
        Bitmap bitmap = null;
        try {
            if (DebugLog.DEBUG) {
                DebugLog.d("ImageCache", "start load image cache or download, url:" + url);
            }

            if (diskCache == null) {
                initCache();
            }

            String key = hashKeyForDisk(url);
            DiskLruCache.Snapshot snapshot = diskCache.get(key);

            if (snapshot == null) {
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        downloadToCache(url);
                    }
                });
            } else {
                if (DebugLog.DEBUG) {
                    DebugLog.d("ImageCache", "get the cache");
                }
                // Index 0 is the only value slot, because the cache is opened with one value per
                // entry.
                bitmap = BitmapFactory.decodeStream(snapshot
                        .getInputStream(0));
                snapshot.close();
            }

        } catch (IOException e) {
            if (DebugLog.DEBUG) {
                DebugLog.e("ImageCache", "io:", e);
            }
        }

        return bitmap;
    }

    /**
     * Runs the same lookup as getCachedBitmap without decoding, so its only effect is to queue a
     * download when the entry is missing.
     */
    public void prefetchImage(final String url) {
        try {
            if (DebugLog.DEBUG) {
                DebugLog.d("ImageCache", "start download if no cache, url:" + url);
            }
            if (diskCache == null) {
                initCache();
            }

            String key = hashKeyForDisk(url);
            DiskLruCache.Snapshot snapshot = diskCache.get(key);

            if (snapshot == null) {
                if (DebugLog.DEBUG) {
                    DebugLog.d("ImageCache", "no cache and download, url:" + url);
                }
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        downloadToCache(url);
                    }
                });
            } else {
                // The snapshot is opened only to test whether the entry exists, so it is closed
                // straight away.
                snapshot.close();
            }
        } catch (IOException e) {
            if (DebugLog.DEBUG) {
                DebugLog.e("ImageCache", "io:", e);
            }
        }
    }

    /**
     * Runs on a pool thread when queued by the other methods, but a direct call blocks for the
     * whole download.
     */
    public void downloadToCache(String url) {
        try {
            if (DebugLog.DEBUG) {
                DebugLog.d("ImageCache", "start download url:" + url);
            }

            if (diskCache == null) {
                initCache();
            }

            String key = hashKeyForDisk(url);

            // edit returns null while another editor holds the same key, so a concurrent download
            // of the same URL is skipped rather than repeated.
            DiskLruCache.Editor editor = diskCache.edit(key);
            if (editor != null) {
                if (DebugLog.DEBUG) {
                    DebugLog.d("ImageCache", "get editor success");
                }

                long t1 = SystemClock.elapsedRealtime();
                // The download writes straight into the entry's stream; on failure the editor is
                // aborted, so no partial file becomes readable under the key.
                if (downloadTo(url, editor.newOutputStream(0))) {
                    try {
                        editor.commit();
                    } catch (Exception e) {
                        // Report the failed commit and skip the flush
                        JSONObject json = new JSONObject();
                        try {
                            // ds_errd is the time in milliseconds from the start of the download
                            // to the failed commit.
                            json.put("ds_errd", SystemClock.elapsedRealtime() - t1);
                            json.put("ds_errm", DebugLog.getStackTraceString(e));
                            StatsReporter.reportEvent(mContext.getApplicationContext(), "ds_err", json);
                            return;
                        } catch (JSONException je) {
                            return;
                        }
                    }
                } else {
                    editor.abort();
                }
            }

            // Records committed or aborted edits in the cache journal on disk; it is also reached
            // when no editor was available.
            diskCache.flush();

        } catch (IOException e) {
            if (DebugLog.DEBUG) {
                DebugLog.e("ImageCache", "io:", e);
            }
        }
    }

    private void initCache() throws IOException {
        final String CACHE_NAME = "slot_icons";
        File dir = getCacheDir(mContext, CACHE_NAME);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // valueCount 1 matches the single stream index 0 used throughout; changing appVersion
        // makes DiskLruCache discard existing entries on open.
        int appVersion = 1;
        int valueCount = 1;
        // 10 * 1024 * 1024 = 10,485,760 bytes; once entries exceed this, the least recently used
        // ones are evicted.
        long maxSize = 10 * 1024 * 1024;
        diskCache = DiskLruCache.open(dir, appVersion,
                valueCount, maxSize);
        if (DebugLog.DEBUG) {
            DebugLog.d("ImageCache", "init cache success");
        }
    }

    private File getCacheDir(Context context, String uniqueName) {
        String cachePath = context.getFilesDir().getPath();
        if (DebugLog.DEBUG) {
            DebugLog.d("ImageCache", "cache dir is : " + cachePath);
        }
        return new File(cachePath + File.separator + uniqueName);
    }

    /**
     * Copies the response body byte by byte through 8192-byte buffers and returns true only if the
     * whole stream was read; it closes os in every case, so the caller must not write to that
     * stream afterwards.
     */
    private boolean downloadTo(String url, OutputStream os) {
        HttpURLConnection conn = null;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();

            bis = new BufferedInputStream(conn.getInputStream(), 8192);
            bos = new BufferedOutputStream(os, 8192);

            int b;
            while ((b = bis.read()) != -1) {
                bos.write(b);
            }
            if (DebugLog.DEBUG) {
                DebugLog.d("ImageCache", "download success, url:" + url);
            }
            return true;
        } catch (IOException e) {
            if (DebugLog.DEBUG) {
                DebugLog.e("ImageCache", "io:", e);
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }

            try {
                // Closing the buffered wrapper flushes its remaining bytes and closes os; if the
                // wrapper was never created, os is closed directly.
                if (bos != null) {
                    bos.close();
                } else {
                    os.close();
                }
                if (bis != null) {
                    bis.close();
                }
            } catch (IOException e) {
                if (DebugLog.DEBUG) {
                    DebugLog.e("ImageCache", "io:", e);
                }
            }
        }

        if (DebugLog.DEBUG) {
            DebugLog.d("ImageCache", "download failed, url:" + url);
        }
        return false;
    }

    /**
     * MD5 gives 16 bytes, so keys are 32 lowercase hex characters; if MD5 is unavailable, the
     * decimal String.hashCode is used instead, which can be negative and can match for different
     * URLs.
     */
    private String hashKeyForDisk(String url) {
        String key;
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(url.getBytes());
            key = bytesToHexString(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            if (DebugLog.DEBUG) {
                DebugLog.e("ImageCache", "Algorithm:", e);
            }
            key = String.valueOf(url.hashCode());
        }
        if (DebugLog.DEBUG) {
            DebugLog.d("ImageCache", "get md5 key:" + key);
        }
        return key;
    }

    private String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF maps a negative byte into 0..255, so -1 becomes 255 and then "ff";
            // a one-digit result such as 10 -> "a" is padded to "0a", so each byte takes two
            // characters.
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }
}
